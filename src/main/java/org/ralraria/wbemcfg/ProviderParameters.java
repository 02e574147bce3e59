/*
 * Holds one provider's class name, its polling interval and a table of named string parameters
 * parsed from a string such as "key=value;key=value".
 */
package org.ralraria.wbemcfg;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ProviderParameters {

	static final String PARAM_SEPARATOR = ";";
	static final String KEYVALUE_SEPARATOR = "=";

	String className = null;
	int interval = -1;
	/**
	 * Starts empty; setParameters(String) adds entries to it, while setParameters(Hashtable)
	 * replaces it.
	 */
	Hashtable parameters = new Hashtable();

	ProviderParameters (String className, String parametersString, int interval){
		setClassName(className);
		setParameters(parametersString);
		setInterval(interval);
	}

	public String getClassName(){
		return className;
	}
	public Hashtable getParameters(){
		return parameters;
	}
	public void setClassName(String className){
		this.className = className;
	}
	public void setParameters(Hashtable parameters){
		this.parameters = parameters;
	}
	public void setInterval (int interval){
		this.interval = interval;
	}
	/**
	 * @return the interval, or -1 if it is not set
	 */
	public int getInterval (){
		return interval;
	}

	/**
	 * Splits on ";", then cuts each piece at its first "=": "a=1;b=x=y;c;=2" stores a as "1" and b
	 * as "x=y", and skips "c" (no "=") and "=2" (blank key). Keys and values are not trimmed, a
	 * repeated key keeps its last value, and null or blank input leaves the table unchanged.
	 */
	public void setParameters(String parametersString){
		if(parametersString == null || parametersString.trim().length() == 0){
			return;
		}
		StringTokenizer tokens =
			new StringTokenizer(parametersString, PARAM_SEPARATOR);

		String key = null, value = null;
		String token = null;
		int separatorIndex = -1;
		
		while (tokens.hasMoreElements()){
			token = tokens.nextToken();
			separatorIndex = token.indexOf(KEYVALUE_SEPARATOR);
			if(separatorIndex >=0){
				key = token.substring(0, separatorIndex);
				value = token.substring(separatorIndex + 1);
				if(key.trim().length() > 0){
					parameters.put(key, value);
				}
			}
		}
	}
}
