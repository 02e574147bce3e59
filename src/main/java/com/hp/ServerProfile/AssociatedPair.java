package com.hp.ServerProfile;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * The two ends of an association class: the class and role on each side.
 */
public class AssociatedPair {

    public AssociatedPair(String assocClass, String lClass, String lRole, String rClass,
                          String rRole) {
        throw new UnsupportedOperationException("pending: providers");
    }

    /**
     * @return the classes at the other end of the association from path, narrowed by role
     */
    public static Vector getOtherCIMClassesFromList(CIMOMHandle ch, Vector pairs,
                                                    CIMObjectPath assocName, CIMObjectPath path,
                                                    String role, String resultClass)
        throws CIMException {
        throw new UnsupportedOperationException("pending: providers");
    }

    /**
     * @return the classes at the other end of the association from path, narrowed by role,
     *         resultRole and resultClass
     */
    public static Vector getOtherCIMClassesFromListCheckResultClass(CIMOMHandle ch, Vector pairs,
                                                                    CIMObjectPath assocName,
                                                                    CIMObjectPath path,
                                                                    String role,
                                                                    String resultRole,
                                                                    String resultClass)
        throws CIMException {
        throw new UnsupportedOperationException("pending: providers");
    }
}
