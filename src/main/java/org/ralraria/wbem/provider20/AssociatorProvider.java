package org.ralraria.wbem.provider20;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.provider.CIMProvider;

/**
 * Provider of association traversal for its association class.
 */
public interface AssociatorProvider extends CIMProvider
{
    /**
     * @return the CIMInstance objects associated with pathName through assocName
     */
    public Vector associators(CIMObjectPath assocName, CIMObjectPath pathName,
                              String resultClass, String role, String resultRole,
                              boolean includeQualifiers, boolean includeClassOrigin,
                              String[] propertyList)
	throws CIMException;

    /**
     * @return the CIMObjectPath of the objects associated with pathName through assocName
     */
    public Vector associatorNames(CIMObjectPath assocName, CIMObjectPath pathName,
                                  String resultClass, String role, String resultRole)
	throws CIMException;

    /**
     * @return the association CIMInstance objects that refer to pathName
     */
    public Vector references(CIMObjectPath assocName, CIMObjectPath pathName, String role,
                             boolean includeQualifiers, boolean includeClassOrigin,
                             String[] propertyList)
	throws CIMException;

    /**
     * @return the CIMObjectPath of the association instances that refer to pathName
     */
    public Vector referenceNames(CIMObjectPath assocName, CIMObjectPath pathName, String role)
	throws CIMException;
}
