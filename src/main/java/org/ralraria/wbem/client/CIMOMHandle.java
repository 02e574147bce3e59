package org.ralraria.wbem.client;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;

/**
 * The CIM operations a client or provider calls on a CIM Object Manager.
 */
public interface CIMOMHandle {

    /**
     * @return the class named by the path, or null when it does not exist
     */
    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException;

    /**
     * @return the instance named by the path, or null when it does not exist
     */
    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException;

    /**
     * @return the instance names (CIMObjectPath) of the class in the path
     */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException;

    /**
     * @return the CIMInstance objects of the class in the path
     */
    public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
                                          boolean includeQualifiers, boolean includeClassOrigin,
                                          String[] propertyList) throws CIMException;

    /**
     * @return the names (CIMObjectPath) of the subclasses of the class in the path
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException;

    /**
     * @return the CIMClass objects of the subclasses of the class in the path
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly)
        throws CIMException;

    /**
     * @return the CIMQualifierType objects of the namespace
     */
    public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException;

    /**
     * @return the declaration named by the path's object name, or null
     */
    public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException;

    /**
     * Takes the instance path and one property name; unlike getClass and getInstance, no null
     * result is documented here.
     */
    public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException;

    /**
     * Calls an extrinsic method; outParams is filled with CIMProperty objects.
     */
    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
                                 Vector outParams) throws CIMException;

    public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException;

    public void setInstance(CIMObjectPath path, CIMInstance ci) throws CIMException;

    /**
     * @return the CIMObjectPath of the associated objects, or null
     */
    public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
                                       String role, String resultRole) throws CIMException;

    /**
     * @return the associated CIMInstance objects, or null
     */
    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
                                   String role, String resultRole, boolean includeQualifiers,
                                   boolean includeClassOrigin, String[] propertyList)
        throws CIMException;

    public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException;

    public void deleteClass(CIMObjectPath path) throws CIMException;

    /**
     * Returns a CIMObjectPath rather than the instance, so the caller reads the new instance's
     * name from the result.
     */
    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException;

    public void deleteInstance(CIMObjectPath path) throws CIMException;

    public void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
        throws CIMException;

    /**
     * The declaration in qt is what getQualifierType and enumQualifierTypes later return for the
     * namespace in the path.
     */
    public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException;

    public void deleteQualifierType(CIMObjectPath path) throws CIMException;

    /**
     * @return the CIMObjectPath of the association instances that refer to the path, or null
     */
    public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
        throws CIMException;

    /**
     * @return the association CIMInstance objects that refer to the path, or null
     */
    public Enumeration references(CIMObjectPath path, String resultClass, String role,
                                  boolean includeQualifiers, boolean includeClassOrigin,
                                  String[] propertyList) throws CIMException;

    /**
     * @return the CIMInstance objects that match the query
     */
    public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage)
        throws CIMException;
}
