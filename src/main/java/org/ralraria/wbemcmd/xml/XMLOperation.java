package org.ralraria.wbemcmd.xml;

import java.net.MalformedURLException;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * An intrinsic CIM operation as the server runs it.
 */
public interface XMLOperation {

    /**
     * Runs the operation and writes the content of its IRETURNVALUE.
     *
     * @param out the response
     * @param firstParam the first IPARAMVALUE of the request, or null
     * @param path the namespace of the request
     * @param hdl the handle of that namespace
     */
    public void execute(HTTPWriter out, XMLNode firstParam, CIMObjectPath path, CIMOMHandle hdl)
        throws CIMException, MalformedURLException;
}
