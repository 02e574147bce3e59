package org.ralraria.wbemcmd.xml;

/**
 * One named argument of a request. argMode decides whether the value is plain text to wrap in
 * VALUE tags or XML already in its final form.
 */
class Param
{
	/* Code to identify arguments that are values or instances of a class */
	/* ie. value arrays, embedded values, instance arrays, embedded instances */
	static final int		VALUENOTSET = 0;
	static final int		VALUESET	= 1;
	String argName;
	String argValue;
	int   argMode;

	Param (String argname, int  mode, String value)
	{
		argName = argname;
		argValue = value;
		argMode = mode;
	}

	Param(String argname, String value)
	{
		argName = argname;
		argValue = value;
		argMode = VALUENOTSET;
	}

	Param(String argname, boolean value)
	{
		argName = argname;
		if( value )
		{
			// Booleans are sent as the upper-case strings TRUE and FALSE.
			argValue = "TRUE";
		}
		else
		{
			argValue = "FALSE";
		}
		argMode = VALUENOTSET;
	}
	String getArgName()
	{
		return(argName);
	}
	String getArgValue()
	{
		if( argValue != null )
		{
			if( argMode == VALUENOTSET )
			{
				/* Get result in <VALUE> </VALUE> ie name="Param">Value </parameter> */
				return("<VALUE>" + argValue + "</VALUE>");
			}
			else
			{
			/* There is a value expected and it is of the form specified by the caller
			   ie. <IPARAMVALUE NAME="Param"><INSTANCEPATH>....</INSTANCEPATH></IPARAMVALUE>
			 */
				return(argValue);
			}
		}
		else
		{
			// A null value produces an empty string, so no VALUE element is written.
			return("");
		}
	}
}
