/*
 * Exercises HPInstanceProvider.execQuery through a small provider whose enumeration returns two
 * Test_Disk instances. It runs one query without a WHERE clause and one with a WHERE clause, and
 * checks both the filtering and the property projection of the result.
 */
package com.hp.wbem.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;

public class HPInstanceProviderTest {

    /** Serves two Test_Disk instances through the four-argument enumInstances. */
    static class DiskProvider extends HPInstanceProvider {
        public void initialize(CIMOMHandle cimom) {
        }

        public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass) {
            // This overload returns null, so the counts below can only come out right if execQuery
            // enumerates through the four-argument overload.
            return null;
        }

        public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly) {
            Vector v = new Vector();
            v.addElement(disk("a", 5));
            v.addElement(disk("b", 50));
            return v;
        }

        public CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) {
            return null;
        }

        private static CIMInstance disk(String name, int size) {
            CIMInstance ci = new CIMInstance();
            ci.setClassName("Test_Disk");
            ci.setProperty("Name", new CIMValue(name));
            ci.setProperty("Size", new CIMValue(Integer.valueOf(size)));
            return ci;
        }
    }

    @Test
    public void execQueryWithAndWithoutWhere() throws CIMException {
        DiskProvider p = new DiskProvider();
        CIMObjectPath op = new CIMObjectPath("Test_Disk", "root/cimv2");

        // With no WHERE clause, both enumerated instances are returned.
        assertEquals(2, p.execQuery(op, "SELECT * FROM Test_Disk", 0, null).size());

        // Only disk "b" passes Size > 10, since 50 > 10 and 5 is not. SELECT Name then drops Size
        // from the returned instance, so its Size property is null.
        Vector v = p.execQuery(op, "SELECT Name FROM Test_Disk WHERE Size > 10", 0, null);
        assertEquals(1, v.size());
        CIMInstance ci = (CIMInstance)v.elementAt(0);
        assertEquals("b", ci.getProperty("Name").getValue().getValue());
        assertNull(ci.getProperty("Size"));
    }
}
