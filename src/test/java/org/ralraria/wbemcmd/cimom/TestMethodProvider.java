package org.ralraria.wbemcmd.cimom;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.cim.UnsignedInt32;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.MethodProvider;

/**
 * A provider as its writer would ship it: Add(A, B) returns A + B and the out parameter Text.
 */
public class TestMethodProvider implements MethodProvider {
    /** the initialize calls of the server */
    static int initialized;

    public void initialize(CIMOMHandle cimom) throws CIMException {
        // Counts the server's initialize calls, so tests can check how often the provider was
        // loaded.
        initialized++;
    }

    public void cleanup() throws CIMException {
    }

    public CIMValue invokeMethod(CIMObjectPath op, String methodName, Vector inParams,
                                 Vector outParams) throws CIMException {
        long sum = 0;
        // Every in parameter's value must be a Number, or the cast throws ClassCastException. The
        // sum is kept as a long.
        for (int i = 0; i < inParams.size(); i++)
            sum += ((Number)((CIMProperty)inParams.elementAt(i)).getValue().getValue()).longValue();
        outParams.addElement(new CIMProperty("Text", new CIMValue(op.getObjectName() + " " + sum)));
        // The reply text is the object name, a space and the sum, for example "Test_Foo 5" for
        // A=2, B=3. The return value is the same sum as UnsignedInt32.
        return new CIMValue(new UnsignedInt32(sum));
    }
}
