package org.ralraria.wbem.provider;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * Base of every provider interface. The CIMOM creates one object per provider class and calls
 * initialize once, with a handle for the namespace of the class it serves.
 */
public interface CIMProvider {

    /**
     * A provider gets the CIMOM handle only here, since no other call passes it.
     */
    public void initialize(CIMOMHandle cimom) throws CIMException;

    public void cleanup() throws CIMException;
}
