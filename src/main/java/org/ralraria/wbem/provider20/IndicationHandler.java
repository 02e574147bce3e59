package org.ralraria.wbem.provider20;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.client.CIMEvent;
import org.ralraria.wbem.provider.CIMProvider;

/**
 * Provider that receives a CIM event together with a handler instance.
 */
public interface IndicationHandler extends CIMProvider 
{
    /**
     * Deliver an indication
     *
     * @param e An event object
     * @param hand A CIM Event handler
     */
    public void deliverEvent(CIMEvent e, CIMInstance hand) 
	throws CIMException;
}
