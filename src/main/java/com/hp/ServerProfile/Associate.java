/*
 * Builds association instances whose two role properties are references to the two ends.
 * createAssociator fetches the association class and fills a new instance from it.
 * createAssociatorName returns only that instance's path.
 * createAssociationCIMInstanceFromCIMObjectPath recovers both end paths from the keys of an
 * association path, then builds the instance through createAssociator. Each call therefore makes
 * one getClass request on the handle.
 */
package com.hp.ServerProfile;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Builds association instances and their paths.
 */
public class Associate {

    /**
     * @return an instance of assocClass in ns whose lRole property refers to lCop and whose
     *         rRole property refers to rCop
     */
    public static CIMInstance createAssociator(CIMOMHandle ch, String ns, String assocClass,
                                               String lRole, CIMObjectPath lCop, String rRole,
                                               CIMObjectPath rCop) throws CIMException {
        CIMClass cc = ch.getClass(new CIMObjectPath(assocClass, ns), false);
        // A missing class becomes INVALID_CLASS here rather than a NullPointerException at
        // newInstance.
        if (cc == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, assocClass);
        CIMInstance ci = cc.newInstance();
        // The reference type takes its class from the end path's object name; for example, a path
        // to HP_ObjectManager gives a reference to HP_ObjectManager.
        ci.setProperty(lRole, new CIMValue(lCop, new CIMDataType(lCop.getObjectName())));
        ci.setProperty(rRole, new CIMValue(rCop, new CIMDataType(rCop.getObjectName())));
        // Set so that the instance, and the path built from it, carries ns.
        ci.setNameSpace(ns);
        return ci;
    }

    /**
     * @return the path of the instance createAssociator builds
     */
    public static CIMObjectPath createAssociatorName(CIMOMHandle ch, String ns, String assocClass,
                                                     String lRole, CIMObjectPath lCop,
                                                     String rRole, CIMObjectPath rCop)
        throws CIMException {
        // Builds the whole instance only to take its path, so this also costs a getClass call.
        return createAssociator(ch, ns, assocClass, lRole, lCop, rRole, rCop).getCIMObjectPath();
    }

    /**
     * @return the association instance cop names, built from its lRole and rRole keys
     */
    public static CIMInstance createAssociationCIMInstanceFromCIMObjectPath(CIMOMHandle ch,
                                                                           CIMObjectPath cop,
                                                                           String lRole,
                                                                           String rRole)
        throws CIMException {
        CIMObjectPath lCop = null, rCop = null;
        Vector keys = cop.getKeys();
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty cp = (CIMProperty)keys.elementAt(i);
            // A key with no value yields null and matches neither role.
            Object o = (cp.getValue() == null) ? null : cp.getValue().getValue();
            // Role names are compared ignoring case, and only reference values count; a later
            // matching key overwrites an earlier one.
            if (o instanceof CIMObjectPath && cp.getName().equalsIgnoreCase(lRole))
                lCop = (CIMObjectPath)o;
            else if (o instanceof CIMObjectPath && cp.getName().equalsIgnoreCase(rRole))
                rCop = (CIMObjectPath)o;
        }
        if (lCop == null || rCop == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, cop.toString());
        String ns = cop.getNameSpace();
        // A path with no namespace falls back to the interop namespace.
        if (ns == null || ns.equals(CIMObjectPath.NOT_SET))
            ns = Constants.INTEROP_NAMESPACE;
        // The object name of cop is used as the association class.
        return createAssociator(ch, ns, cop.getObjectName(), lRole, lCop, rRole, rCop);
    }
}
