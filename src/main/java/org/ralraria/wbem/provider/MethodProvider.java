package org.ralraria.wbem.provider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Provider of extrinsic methods.
 */
public interface MethodProvider extends CIMProvider {

    /**
     * Invoke a method.
     *
     * @param op the instance or class path the method is called on
     * @param methodName the method name
     * @param inParams the input parameters (CIMProperty, or CIMValue when
     *        GlobalConfig.callMethodsWithValues is set)
     * @param outParams to be filled with the output parameters as CIMProperty objects
     * @return the return value
     */
    public CIMValue invokeMethod(CIMObjectPath op, String methodName, Vector inParams,
                                 Vector outParams)
	throws CIMException;
}
