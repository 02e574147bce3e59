/*
 * Serves the single instance that describes the object manager itself. getKeys builds four key
 * values, with a Name that is a service URL whose scheme follows the SSL setting. The static
 * getCIMObjectPath and getCIMInstance turn these keys into a path or a filled instance, and
 * because they are static, other providers can get the object manager path without an instance of
 * this class. initialize stores the handle that getInvolvedCIMClass needs, so getInstance only
 * yields an instance after it has run.
 */
package com.hp.ServerProfile;

import com.hp.wbem.provider.HPInstanceProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt16;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMServer;

public class HP_ObjectManager extends HPInstanceProvider
{

    static
    {
        // Runs once when the class is loaded, before any instance exists.
        System.out.println("HP_ObjectManager InstanceProvider : Provider loaded...");
    }
    static final String CIM_CLASS_NAME = "HP_ObjectManager";
    /**
     * Static, and reported as the CimomVersion property.
     */
    static String m_cimomVersion = "1.0.2";
	CIMOMHandle m_cimomHandle = null;

    /**
     * Prepare instance provider to process requests
     */
    public void initialize(CIMOMHandle ch)
        throws CIMException
    {

		System.out.println(CIM_CLASS_NAME + ".initialize");
		m_cimomHandle = ch;
    }

    /**
     * Enumerate instance names
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass)
        throws CIMException
    {

		System.out.println(CIM_CLASS_NAME + ".enumInstances ");
		Vector omVec = new Vector();
		
		try
		{
			// One path is returned; failures inside getCIMObjectPath are logged there, so this
			// catch only sees ones from getKeys, leaving the vector empty.
			CIMObjectPath omCOP = getCIMObjectPath(m_cimomHandle);
			omVec.addElement(omCOP);
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while enumerating instancenames for " +
						CIM_CLASS_NAME);
			System.out.println(e.getMessage());
		}
		
        return omVec;
    }
	
	public CIMClass getInvolvedCIMClass()
	{
		try
		{
			// Returns null on any failure, including a call before initialize has stored the
			// handle.
			return(m_cimomHandle.getClass(new CIMObjectPath(CIM_CLASS_NAME, 
												Constants.INTEROP_NAMESPACE), false));
		} catch(Exception ex)
		  {
			return(null);  
		  }
	}

    /**
     * Enumerate instances
     */
    public Vector enumInstances(CIMClass cimClass, String [] propertyList)
        throws CIMException
    {

		System.out.println(CIM_CLASS_NAME + ".enumInstances ");
		Vector rpVec = new Vector();
		
		try
		{
		    CIMInstance ci = getCIMInstance(cimClass);
		    rpVec.add(ci);
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while enumerating instances for " + 
						CIM_CLASS_NAME);
			System.out.println(e.getMessage());
		}
		
        return rpVec;
    }

    /**
     * Get instance
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
        throws CIMException
    {
	    // A call before initialize passes null here, so getCIMInstance logs the failure and null
	    // is returned.
	    CIMInstance ci = getCIMInstance(getInvolvedCIMClass());
	    if (localOnly && ci != null)
    	{
	    	ci = ci.localElements();
    	}
    	return ci;
    }


	public static CIMObjectPath getCIMObjectPath(CIMOMHandle ch)
	{
		CIMObjectPath cop = null;
		// Called outside the try, so a failure in getKeys reaches the caller.
		Hashtable ht = getKeys();
		try
		{
			cop = new CIMObjectPath(CIM_CLASS_NAME);
			cop.setNameSpace(Constants.INTEROP_NAMESPACE);
			Enumeration keys = ht.keys();
			Enumeration elements = ht.elements();
			while (keys.hasMoreElements())
			{
			 cop.addKey((String)keys.nextElement(), 
						(CIMValue)elements.nextElement());
			}
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while getting COP for " + 
								CIM_CLASS_NAME);
			System.out.println(e.getMessage());
		}
		return(cop);
	}

	public static CIMInstance getCIMInstance(CIMClass cimClass)
	{
		CIMInstance ci = null;
		Enumeration keys = null;
		Enumeration elements = null;
		try
		{
		    // Keys are set first, then ElementName from CIMServer.m_CIMOMNAME, OperationalStatus,
		    // version, Description, Caption, StatusDescriptions and Started; a failure stops at
		    // that step, and the instance filled so far, or null if newInstance failed, is
		    // returned.
		    ci = cimClass.newInstance();
		    Hashtable ht = getKeys();
			keys = ht.keys();
			elements = ht.elements();
			while (keys.hasMoreElements())
			{
			 ci.setProperty((String)keys.nextElement(), 
						(CIMValue)elements.nextElement());
			}
			CIMValue cimValBuff = new CIMValue(CIMServer.m_CIMOMNAME);
			ci.setProperty("ElementName", cimValBuff); 
			
			// Both status values go into one array-typed value, in the order given.
			UnsignedInt16[] operationalStatus = 	{	new UnsignedInt16(2),	
														new UnsignedInt16(11) 	};														
			
			Vector opStatusVec = Constants.convertArrayToVector(operationalStatus);
			// data type 23: uint16 array
			CIMDataType cimDataTypeBuff = new CIMDataType(23);
			cimValBuff = new CIMValue(opStatusVec, cimDataTypeBuff);
			ci.setProperty("OperationalStatus", cimValBuff); 			
			
			cimValBuff = new CIMValue(m_cimomVersion);
			ci.setProperty("CimomVersion", cimValBuff);
			
			cimValBuff = new CIMValue("CIM Object Manager for WBEM-based HP providers");
			ci.setProperty("Description", cimValBuff);
			
			cimValBuff = new CIMValue("CIM Object Manager for WBEM-based HP providers");
			ci.setProperty("Caption", cimValBuff);
			
			String[] statusDesc = { "OK" };
			Vector statusDescVec = Constants.convertArrayToVector(statusDesc);
                // data type 29: string array
                cimDataTypeBuff = 
                    new CIMDataType(29);
                cimValBuff = new CIMValue(statusDescVec, cimDataTypeBuff);
                ci.setProperty("StatusDescriptions", cimValBuff);
			    
			cimValBuff = new CIMValue(new Boolean(true));
			ci.setProperty("Started", cimValBuff);
		    			    
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while getting CIMInstance for "
									+ CIM_CLASS_NAME);
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return(ci);
	}



	public static Hashtable getKeys()
	{
		Hashtable keys = new Hashtable();
		CIMValue cv;
		
		if (GlobalConfig.sslenabled)
		{
				// WBEM/HTTPS
				cv = new CIMValue("service:wbem:https://" + 
								Constants.CIMOM_MGMT_STATION_IPADDRESS + 
								":" + CIMServer.getActivePort());
		}
		else
		{
				// WBEM/HTTP
				cv = new CIMValue("service:wbem:http://" + 
								Constants.CIMOM_MGMT_STATION_IPADDRESS + 
								":" + CIMServer.getActivePort());
		
		}

		keys.put("Name", cv);
		// Unlike Name, SystemName is the bare station address with no scheme or port.
		cv = new CIMValue(Constants.CIMOM_MGMT_STATION_IPADDRESS);		
		keys.put("SystemName", cv);
		keys.put("CreationClassName", new CIMValue(CIM_CLASS_NAME));
		keys.put("SystemCreationClassName", 
				new CIMValue("HP_CIMOMManagementStation")); 
		return(keys);
	}

}
