/*
 * Serves one fixed instance of HP_CIMXMLCommunicationMechanism in the interop namespace,
 * describing the CIM-XML communication mechanism of the CIMOM on the management station. The
 * object path and the instance share the key table from getKeys. Its SystemName and
 * SystemCreationClassName equal the Name and CreationClassName keys from
 * HP_CIMOMManagementStation.getKeys, which ties this mechanism to that station instance.
 * getInstance looks the class up through m_cimomHandle, so initialize must have run first. Errors
 * are printed and swallowed, so callers receive a null entry or a null instance rather than a
 * CIMException.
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
import org.ralraria.wbemcmd.cimom.CIMServer;

public class HP_CIMXMLCommunicationMechanism  extends HPInstanceProvider {

    /** CIMOM field that represents the CIMXMLCommunicationMechanism CIM Class */
    final static String CIM_CLASS_NAME = "HP_CIMXMLCommunicationMechanism";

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
        Vector cxcmVec = new Vector();
        // Generate and return the COP of this class
        try
        {
            CIMObjectPath cxcmCOP = getCIMObjectPath(m_cimomHandle);
            cxcmVec.addElement(cxcmCOP);
        }
        catch(Exception e)
        {
            System.out.println("Caught exception while enumerating instancenames for " + CIM_CLASS_NAME);
            System.out.println(e.getMessage());
        }

        return cxcmVec;
    }

     /**
      * Reads the class definition from the interop namespace through m_cimomHandle; any failure,
      * including a handle not yet set by initialize, yields null.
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
     * cop is ignored because only one instance exists. If the class lookup fails, getCIMInstance
     * returns null, which is returned as is.
     */
    public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException {
        CIMInstance ci = getCIMInstance(getInvolvedCIMClass());
        // A null class makes getCIMInstance return null, so this check keeps localElements from
        // being called on null.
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
            // The namespace is set explicitly so the path matches the interop namespace that
            // getInvolvedCIMClass uses.
            cop.setNameSpace(Constants.INTEROP_NAMESPACE);
            // keys() and elements() of the same unmodified Hashtable walk its entries in the same
            // order, so each of the four key names is paired with its own value.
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
            // A null cimClass throws here and is caught below, which leaves ci null.
            ci = cimClass.newInstance();
            // Key properties come from the same table as the object path, so the instance and the
            // name that enumInstances returns agree on all four keys.
            Hashtable ht = getKeys();
            for(keys = ht.keys(),elements = ht.elements(); keys.hasMoreElements(); )
                ci.setProperty((String)keys.nextElement(), (CIMValue)elements.nextElement());

            cimValBuff = new   CIMValue( Constants.CIMOM_MGMT_STATION_IPADDRESS + ".XMLCommunicationMechanism");
            ci.setProperty("ElementName", cimValBuff);

            // A scalar uint16 with the value 2, so it is paired with data type 3 rather than the
            // array type 23 used further down.
            UnsignedInt16 communicationMechanismBuff = new UnsignedInt16(2);
            // 3: uint16
            CIMDataType cimDataTypeBuff = new CIMDataType(3);
            cimValBuff = new CIMValue(communicationMechanismBuff, cimDataTypeBuff);
            ci.setProperty("CommunicationMechanism", cimValBuff);

            // The version is read from the static CIMServer.m_XMLVERSION each time an instance is
            // built, so it follows whatever value that field holds at the time.
            cimValBuff = new CIMValue(CIMServer.m_XMLVERSION);
            ci.setProperty("Version", cimValBuff);

            cimValBuff = new CIMValue(new Boolean(false));
            ci.setProperty("CIMValidated", cimValBuff);

            // Eight uint16 values, 2 through 9, which are converted to a Vector and stored with
            // the array data type 23, the same way as OperationalStatus.
            UnsignedInt16[] funcProfiles = new UnsignedInt16[]{new UnsignedInt16(2), new UnsignedInt16(3),new UnsignedInt16(4),new UnsignedInt16(5),new UnsignedInt16(6),new UnsignedInt16(7),new UnsignedInt16(8),new UnsignedInt16(9)};
            Vector funcProfilesVec = Constants.convertArrayToVector(funcProfiles);
            // 23: uint16 array
            cimDataTypeBuff = new CIMDataType(23);
            cimValBuff = new CIMValue(funcProfilesVec, cimDataTypeBuff);
            ci.setProperty("FunctionalProfilesSupported", cimValBuff);

            cimValBuff = new CIMValue(new Boolean(false));
            ci.setProperty("MultipleOperationsSupported", cimValBuff);

            cimValBuff = new CIMValue("None");
            ci.setProperty("OtherCommunicationMechanismDescription", cimValBuff);

            UnsignedInt16[] operationalStatus = new UnsignedInt16[]{new UnsignedInt16(2), new UnsignedInt16(11)};
            Vector opStatusVec = Constants.convertArrayToVector(operationalStatus);
            cimDataTypeBuff = new CIMDataType(23);
            cimValBuff = new CIMValue(opStatusVec, cimDataTypeBuff);
            ci.setProperty("OperationalStatus", cimValBuff);

            // The only string array in this instance, so it uses data type 29 instead of 23.
            String[] statusDesc = new String[]{"Running"};
            Vector statusDescVec = Constants.convertArrayToVector(statusDesc);
            // 29: string array
            cimDataTypeBuff = new CIMDataType(29);
            cimValBuff = new CIMValue(statusDescVec, cimDataTypeBuff);
            ci.setProperty("StatusDescriptions", cimValBuff);

            // A one-element array still goes through a Vector and data type 23, because the
            // property is an array and not a scalar.
            UnsignedInt16[] authMechSupported = new UnsignedInt16[]{new UnsignedInt16(3)};
            Vector authMechVec = Constants.convertArrayToVector(authMechSupported);
            cimDataTypeBuff = new CIMDataType(23);
            cimValBuff = new CIMValue(authMechVec, cimDataTypeBuff);
            ci.setProperty("AuthenticationMechanismsSupported", cimValBuff);

            cimValBuff = new CIMValue("Represents the communication protocol supported by the CIMOM running on Management Station " + Constants.CIMOM_MGMT_STATION_IPADDRESS);
            ci.setProperty("Description", cimValBuff);

            cimValBuff = new CIMValue("Communication Protocol Supported by CIMOM running on " + Constants.CIMOM_MGMT_STATION_IPADDRESS);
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
        Hashtable keys = new Hashtable();
        CIMValue cv = new CIMValue("XMLCommunicationMechanism");
        keys.put("Name", cv);
        // SystemName uses the same IP address constant that HP_CIMOMManagementStation uses as its
        // Name key.
        cv = new CIMValue(Constants.CIMOM_MGMT_STATION_IPADDRESS);
        keys.put("SystemName", cv);
        keys.put("CreationClassName", new CIMValue(CIM_CLASS_NAME));
        // This literal must stay equal to HP_CIMOMManagementStation.CIM_CLASS_NAME; otherwise the
        // keys no longer point at the station instance.
        keys.put("SystemCreationClassName", new CIMValue("HP_CIMOMManagementStation"));
        return keys;
    }
}
