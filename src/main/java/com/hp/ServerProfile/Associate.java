package com.hp.ServerProfile;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Builds association instances and their paths.
 */
public class Associate {

    public static CIMInstance createAssociator(CIMOMHandle ch, String ns, String assocClass,
                                               String lRole, CIMObjectPath lCop, String rRole,
                                               CIMObjectPath rCop) throws CIMException {
        throw new UnsupportedOperationException("pending: providers");
    }

    public static CIMObjectPath createAssociatorName(CIMOMHandle ch, String ns, String assocClass,
                                                     String lRole, CIMObjectPath lCop,
                                                     String rRole, CIMObjectPath rCop)
        throws CIMException {
        throw new UnsupportedOperationException("pending: providers");
    }

    public static CIMInstance createAssociationCIMInstanceFromCIMObjectPath(CIMOMHandle ch,
                                                                           CIMObjectPath cop,
                                                                           String lRole,
                                                                           String rRole)
        throws CIMException {
        throw new UnsupportedOperationException("pending: providers");
    }
}
