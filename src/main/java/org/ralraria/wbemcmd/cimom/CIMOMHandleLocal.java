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

/**
 * The in-process handle of the server for one namespace, over the repository shared by every
 * handle.
 */
public class CIMOMHandleLocal implements CIMOMHandle {

    public CIMOMHandleLocal(CIMNameSpace ns) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly)
        throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public void deleteClass(CIMObjectPath path) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

    public void deleteQualifierType(CIMObjectPath path) throws CIMException {
        throw new UnsupportedOperationException("pending: server");
    }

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
