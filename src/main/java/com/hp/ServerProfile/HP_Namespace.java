/*
 * Serves one CIM instance describing a namespace, built from fields and configuration; a subclass
 * chooses the class name and namespace through the constructor or the setters, and may add
 * properties by overriding setOtherProperties. initialize must run first, since
 * getInvolvedCIMClass, and so getInstance, read the handle it stores. getKeys supplies the key
 * values both to getCIMObjectPath, which returns the name path in the interop namespace, and to
 * getCIMInstance, so a name and an instance of the same object carry equal keys.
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

public abstract class HP_Namespace extends HPInstanceProvider
{
    
	/**
	 * Used as the instance class name, the CreationClassName key and in each log line; null until
	 * the two-argument constructor or setCIMClassName sets it.
	 */
	String CIM_CLASS_NAME = null;
	String m_namespace = null;
	CIMOMHandle m_cimomHandle = null;

   /**
    * Leaves class name and namespace null, so a subclass using it must set both before any
    * request.
    */
   public HP_Namespace()
   {
	   
   }

   
   public HP_Namespace(String cimClassName, String namespace)
   {
	   CIM_CLASS_NAME = cimClassName;
	   m_namespace = namespace;
   }

   public void setNamespace(String namespace)
   {
	   m_namespace = namespace;
   }
   
   public void setCIMClassName(String cimClassName)
   {
	   CIM_CLASS_NAME = cimClassName;
   }   
   
   
   /**
     * Prepare instance provider to process requests
     */
   public void initialize (CIMOMHandle ch)
      throws CIMException
   {
		System.out.println(CIM_CLASS_NAME + ".initialize");
		m_cimomHandle = ch;
   }

    /**
     * Enumerate instance names
     */
   public Vector enumInstances (CIMObjectPath cop, boolean deep, CIMClass cimClass)
      throws CIMException
   {

		System.out.println(CIM_CLASS_NAME + ".enumInstances ");
		Vector nsVec = new Vector();
		
		try
		{
			// getCIMObjectPath logs its own failures, so this catch only sees ones from getKeys,
			// and the vector is then returned empty.
			CIMObjectPath nsCOP = getCIMObjectPath(m_cimomHandle);
			nsVec.addElement(nsCOP);
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while enumerating instancenames for " +
						CIM_CLASS_NAME);
			System.out.println(e.getMessage());
		}
		
        return nsVec;
   }
   
   public CIMClass getInvolvedCIMClass()
   {
		try
		{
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
   public Vector enumInstances (CIMClass cimClass, String [] propertyList)
      throws CIMException
   {

		System.out.println(CIM_CLASS_NAME + ".enumInstances ");
		Vector rpVec = new Vector();
		
		try
		{
		    // getCIMInstance absorbs its own failures and returns null or a partly filled
		    // instance, which is added as is.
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
   public CIMInstance getInstance (CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
      throws CIMException
   {
	    // The class passed in is ignored and fetched again from the interop namespace; if that
	    // lookup fails, getCIMInstance gets null, logs the failure and returns null, which is
	    // returned as is.
	    CIMInstance ci = getCIMInstance(getInvolvedCIMClass());
	    if (localOnly && ci != null)
    	{
	    	ci = ci.localElements();
    	}
    	return ci;
   }
   

	public CIMObjectPath getCIMObjectPath(CIMOMHandle ch)
	{
		CIMObjectPath cop = null;
		Hashtable ht = getKeys();
		try
		{
			// If the constructor fails, null is returned; a later failure returns the path with
			// the keys added so far.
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
	
	
	public CIMInstance getCIMInstance(CIMClass cimClass)
	{
		CIMInstance ci = null;
		Enumeration keys = null;
		Enumeration elements = null;
		try
		{
		    // The hook runs after the standard properties, so a subclass can add properties or
		    // replace any set here.
		    ci = cimClass.newInstance();
		    Hashtable ht = getKeys();
			keys = ht.keys();
			elements = ht.elements();
			while (keys.hasMoreElements())
			{
			 ci.setProperty((String)keys.nextElement(), 
						(CIMValue)elements.nextElement());
			}

			// data type 3: uint16
			CIMDataType cimDataTypeBuff = new CIMDataType(3);
			UnsignedInt16 classInfo = new UnsignedInt16(GlobalConfig.classInfo);
			CIMValue cimValBuff = new CIMValue(classInfo, cimDataTypeBuff);
			ci.setProperty("ClassInfo", cimValBuff);
			
			// With a namespace of root/interop, Description becomes 'Represents the root/interop
			// namespace' and Caption 'root/interop namespace'.
			cimValBuff = 
			    new CIMValue("Represents the " + m_namespace + " namespace");
			ci.setProperty("Description", cimValBuff);
			
			cimValBuff = new CIMValue(m_namespace + " namespace");
			ci.setProperty("Caption", cimValBuff);			

			setOtherProperties(ci);
			    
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



	public Hashtable getKeys()
	{
		// Builds six keys afresh on each call: Name from the namespace, SystemName from the
		// station address, CreationClassName from this class name, two fixed class names, and
		// ObjectManagerName as the address, a colon and the active port, so port 5989 gives the
		// address followed by ':5989'.
		Hashtable keys = new Hashtable();
		CIMValue cv = new CIMValue(m_namespace);
		keys.put("Name", cv);
		cv = new CIMValue(Constants.CIMOM_MGMT_STATION_IPADDRESS);		
		keys.put("SystemName", cv);
		keys.put("CreationClassName", new CIMValue(CIM_CLASS_NAME));
		keys.put("SystemCreationClassName", 
				new CIMValue("HP_CIMOMManagementStation")); 
		cv = new CIMValue("HP_ObjectManager");
		keys.put("ObjectManagerCreationClassName", cv);
		cv = new CIMValue(Constants.CIMOM_MGMT_STATION_IPADDRESS + ":" +
								CIMServer.getActivePort());
		keys.put("ObjectManagerName", cv);
		return(keys);
	}    
	
	
	/**
	 * Called inside the try block of getCIMInstance, so a runtime exception here is logged there
	 * and the instance, with its other properties already set, is still returned.
	 */
	public void setOtherProperties(CIMInstance ci)
	{
		
	}    
}
