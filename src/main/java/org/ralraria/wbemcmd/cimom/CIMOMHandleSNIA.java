package org.ralraria.wbemcmd.cimom;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * A CIMOMHandle that also logs in to a remote CIMOM and is closed after use.
 */
public interface CIMOMHandleSNIA extends CIMOMHandle {

    /**
     * Logs in to the remote CIMOM with these credentials.
     */
    public void authenticate(String userName, String password) throws CIMException;

    /**
     * Ends the session; the handle is not used after this.
     */
    public void close() throws CIMException;
}
