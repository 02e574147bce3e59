package org.ralraria.wbemcmd.cimom;

import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Conversion of values, mostly text read from CIM-XML, into a declared CIM type.
 */
public class CIMOMCast {

    public static CIMValue castDataType(CIMValue value, CIMDataType type) throws CIMException {
        throw new UnsupportedOperationException("pending: model");
    }
}
