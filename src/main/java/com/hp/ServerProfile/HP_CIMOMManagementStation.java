/*
 * Serves one fixed instance of HP_CIMOMManagementStation in the interop namespace, describing the
 * CIMOM on the management station identified by Constants.CIMOM_MGMT_STATION_IPADDRESS. The object
 * path and the instance are both built from the key table that getKeys returns, so an enumerated
 * name and a fetched instance carry the same Name and CreationClassName values. getInstance looks
 * the class up through m_cimomHandle, so initialize must have run before it is called. Failures
 * are printed to standard output instead of being thrown, so callers receive a null entry or a
 * null instance rather than a CIMException.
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

public class HP_CIMOMManagementStation  extends HPInstanceProvider {

    /** CIMOM field that represents the CIMOMManagementStation CIM Class */
    final static String CIM_CLASS_NAME = "HP_CIMOMManagementStation";

    /** CIMOMHandle object for this provider. Used to access other providers */
    CIMOMHandle m_cimomHandle = null;

    static{
        // Runs once, when the class is loaded, before initialize is called.
        System.out.println(CIM_CLASS_NAME + " InstanceProvider : Provider loaded...");
    }

    /**
     * Initiate the provider
     * @param ch    handle to the CIMOM.
     * @throws CIMException
     */
    public void initialize(CIMOMHandle ch) throws CIMException {
        System.out.println(CIM_CLASS_NAME + ".initialize");
        m_cimomHandle = ch;
    }


    /**
     * Returns the name of the single instance; cop, deep and cimClass do not change the result.
     * getCIMObjectPath catches its own errors, so the list holds exactly one entry, which is null
     * if the path could not be built.
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass) throws CIMException{
        System.out.println(CIM_CLASS_NAME + ".enumInstances ");
        Vector cmsVec = new Vector();
        // Generate and return the COP of this class
        try
        {
            CIMObjectPath cmsCOP = getCIMObjectPath(m_cimomHandle);
            cmsVec.addElement(cmsCOP);
        }
        catch(Exception e)
        {
            System.out.println("Caught exception while enumerating instancenames for " + CIM_CLASS_NAME);
            System.out.println(e.getMessage());
        }

        return cmsVec;
    }

    /**
     * Fetches the class definition from the CIMOM through m_cimomHandle, so initialize must have
     * run first; any failure yields null instead of an exception.
     */
    public CIMClass getInvolvedCIMClass()
    {
        try{
           return  m_cimomHandle.getClass(new CIMObjectPath( CIM_CLASS_NAME,Constants.INTEROP_NAMESPACE),false);
        }
        catch(Exception ex){
            return null;
        }
    }

    /**
     * Builds the instance from the class the caller passes; propertyList is not used here. Because
     * getCIMInstance catches its own errors, the list holds one entry, which is null if the class
     * could not produce an instance.
     */
    public Vector enumInstances(CIMClass cimClass, String[] propertyList) throws CIMException{
        System.out.println(CIM_CLASS_NAME + ".enumInstances ");
        Vector rpVec = new Vector();
        // Generate and return the list of CIMInstances for this class
        try
        {
            CIMInstance ci = getCIMInstance(cimClass);
            rpVec.add(ci);
        }
        catch(Exception e)
        {
            System.out.println("Caught exception while enumerating instances for " + CIM_CLASS_NAME);
            System.out.println(e.getMessage());
        }

        return rpVec;
    }

    /**
     * cop is ignored because only one instance exists. A null result from getCIMInstance is
     * returned as is.
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException{
      CIMInstance ci = getCIMInstance(getInvolvedCIMClass());
        // A failed class lookup passes null into getCIMInstance, which fails inside its try block
        // and returns null, so this check keeps localElements from being called on null.
        if (localOnly && ci != null) {
            ci = ci.localElements();
        }
      return ci;
    }

    /** Helper method to do the COP, CIMInstance construction. To make it convinient there are 2 methods
     * to return each of these
     */

    public static CIMObjectPath getCIMObjectPath(CIMOMHandle ch)
    {
        CIMObjectPath cop = null;
        Hashtable ht = getKeys();
        try
        {
            cop = new CIMObjectPath(CIM_CLASS_NAME);
            // The namespace is set explicitly so the path points into the interop namespace, the
            // same one getInvolvedCIMClass reads the class from.
            cop.setNameSpace(Constants.INTEROP_NAMESPACE);
            // keys() and elements() of the same unmodified Hashtable walk its entries in the same
            // order, so each key is paired with its own value; here that adds Name and
            // CreationClassName.
            for(Enumeration e1 = ht.keys(),e2 = ht.elements(); e1.hasMoreElements();)
                cop.addKey((String)e1.nextElement(), (CIMValue)e2.nextElement());
        }
        catch(Exception e)
        {
            System.out.println("Caught exception while getting COP for "+CIM_CLASS_NAME);
            System.out.println(e.getMessage());
        }
        return cop;
    }

    public static CIMInstance getCIMInstance(CIMClass cimClass)
    {
        CIMInstance ci = null;
        CIMValue cimValBuff = null;
        Enumeration keys= null;
        Enumeration elements = null;
         try
        {
            // A null cimClass throws at this point and is caught below, which leaves ci null.
            ci = cimClass.newInstance();
            // Key properties are set from the same table getCIMObjectPath uses, so this instance's
            // keys match the path that enumInstances returns.
            Hashtable ht = getKeys();
            for(keys = ht.keys(),elements = ht.elements(); keys.hasMoreElements(); )
                ci.setProperty((String)keys.nextElement(), (CIMValue)elements.nextElement());

            cimValBuff = new   CIMValue("CIMOMManagementStation." + Constants.CIMOM_MGMT_STATION_IPADDRESS);
            ci.setProperty("ElementName", cimValBuff);

            // Two uint16 values; Constants.convertArrayToVector turns them into the Vector that
            // CIMValue is built from, together with data type 23.
            UnsignedInt16[] operationalStatus = new UnsignedInt16[]{new UnsignedInt16(2), new UnsignedInt16(11)};
            Vector opStatusVec = Constants.convertArrayToVector(operationalStatus);
            // 23: uint16 array
            CIMDataType cimDataTypeBuff = new CIMDataType(23);
            cimValBuff = new CIMValue(opStatusVec, cimDataTypeBuff);
            ci.setProperty("OperationalStatus", cimValBuff);

            cimValBuff = new CIMValue("IP");
            ci.setProperty("NameFormat", cimValBuff);

            UnsignedInt16[] dedicated = new UnsignedInt16[]{new UnsignedInt16(3), new UnsignedInt16(14)};
            Vector dedicatedVec = Constants.convertArrayToVector(dedicated);
            cimDataTypeBuff = new CIMDataType(23);
            cimValBuff = new CIMValue(dedicatedVec, cimDataTypeBuff);
            ci.setProperty("Dedicated", cimValBuff);

            cimValBuff = new CIMValue("Represents the CIMOM running on Management Station " + Constants.CIMOM_MGMT_STATION_IPADDRESS);
            ci.setProperty("Description", cimValBuff);

            cimValBuff = new CIMValue("CIMOM running on Management Station " + Constants.CIMOM_MGMT_STATION_IPADDRESS);
            ci.setProperty("Caption", cimValBuff);

        }

        catch(Exception e)
        {
            System.out.println("Caught exception while getting CIMInstance for " +CIM_CLASS_NAME);
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // If a later setProperty throws, the remaining properties are skipped but the partly
        // filled instance is still returned.
        return ci;
    }

    public static Hashtable getKeys()
    {
        // Name holds the management station IP address constant and CreationClassName holds the
        // class name; together they make up the instance's key.
        Hashtable keys = new Hashtable();
        CIMValue cv = new CIMValue(Constants.CIMOM_MGMT_STATION_IPADDRESS);
        keys.put("Name", cv);
        keys.put("CreationClassName", new CIMValue(CIM_CLASS_NAME));
        return keys;
    }
}
