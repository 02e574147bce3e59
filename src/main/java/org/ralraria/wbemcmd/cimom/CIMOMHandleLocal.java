package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * The in-process handle of the server for one namespace, over the repository shared by every
 * handle.
 */
public class CIMOMHandleLocal implements CIMOMHandle {

    /**
     * the namespace of this handle
     */
    private String nameSpace;

    private CIMOMRepository repository;

    /**
     * @exception CIMException CIM_ERR_INVALID_NAMESPACE when the namespace does not exist
     */
    public CIMOMHandleLocal(CIMNameSpace ns) throws CIMException {
        repository = CIMOMRepository.getRepository();
        nameSpace = ns.getNameSpace();
        if (!repository.nameSpaceExists(nameSpace))
            throw new CIMException(CIMException.CIM_ERR_INVALID_NAMESPACE, nameSpace);
    }

    /**
     * @return the object name of the path, or null when it names nothing
     */
    private static String objectName(CIMObjectPath path) {
        String name = (path == null) ? null : path.getObjectName();
        if (name == null || name.length() == 0 || name.equals(CIMObjectPath.NOT_SET))
            return null;
        return name;
    }

    /**
     * @return the class, or null when it does not exist
     */
    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        return repository.getClass(nameSpace, objectName(path));
    }

    /**
     * @return the CIMObjectPath of each subclass of the class of the path, or of each top-level
     * class when the path names no class; all descendants when deep
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException {
        Enumeration classes = repository.enumClass(nameSpace, objectName(path), deep);
        SimpleEnum se = new SimpleEnum();
        while (classes.hasMoreElements()) {
            CIMObjectPath cop =
                new CIMObjectPath(((CIMClass)classes.nextElement()).getName(), nameSpace);
            se.addElement(cop);
        }
        return se;
    }

    /**
     * @return the CIMClass objects enumClass(path, deep) names; localOnly is applied when they
     * are written out
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly)
        throws CIMException {
        return repository.enumClass(nameSpace, objectName(path), deep);
    }

    public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        repository.createClass(nameSpace, cc);
    }

    public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        repository.setClass(nameSpace, cc);
    }

    /**
     * Deletes the class and its subclasses.
     */
    public void deleteClass(CIMObjectPath path) throws CIMException {
        repository.deleteClass(nameSpace, objectName(path));
    }

    public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
        return repository.enumQualifierTypes(nameSpace);
    }

    /**
     * @return the qualifier type named by the path, or null when it does not exist
     */
    public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
        return repository.getQualifierType(nameSpace, objectName(path));
    }

    /**
     * Creates or replaces the qualifier type.
     */
    public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        repository.setQualifierType(nameSpace, qt);
    }

    public void deleteQualifierType(CIMObjectPath path) throws CIMException {
        repository.deleteQualifierType(nameSpace, objectName(path));
    }

    // Instances: enumerating the instances of a class that does not exist must answer
    // CIM_ERR_INVALID_CLASS, as getClass gives null for it (XMLEnumerateInstances relies on it).

    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
                                          boolean includeQualifiers, boolean includeClassOrigin,
                                          String[] propertyList) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public void setInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public void deleteInstance(CIMObjectPath path) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
        throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
                                       String role, String resultRole) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
                                   String role, String resultRole, boolean includeQualifiers,
                                   boolean includeClassOrigin, String[] propertyList)
        throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
        throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public Enumeration references(CIMObjectPath path, String resultClass, String role,
                                  boolean includeQualifiers, boolean includeClassOrigin,
                                  String[] propertyList) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
                                 Vector outParams) throws CIMException {
        throw new UnsupportedOperationException("pending: providers");
    }

    public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage)
        throws CIMException {
        throw new UnsupportedOperationException("pending: query");
    }
}
