package org.ralraria.wbemcmd.cimom;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

/**
 * Canonical keys of instance and class paths, shared by the instance stores.
 */
class UtilNormalize {

    /**
     * @return the lower-cased class name, '.', then the keys as name=value sorted by name, joined
     * by ','; names are lower-cased, a reference value is normalized in turn. Namespace and host
     * are not part of it.
     */
    static String normalizePath(CIMObjectPath cop) {
        // Worked example: class CIM_Disk with keys Name='sda' and ID=3 gives
        // "cim_disk.id=3,name=sda". Only names and the class name are lower-cased; values keep
        // their case.
        Vector keys = cop.getKeys();
        // No keys (or a null Vector) gives just the class name and a trailing '.'.
        int n = (keys == null) ? 0 : keys.size();
        String[] names = new String[n];
        String[] values = new String[n];
        for (int i = 0; i < n; i++) {
            CIMProperty cp = (CIMProperty)keys.elementAt(i);
            String name = String.valueOf(cp.getName()).toLowerCase();
            CIMValue cv = cp.getValue();
            Object value = (cv == null) ? null : cv.getValue();
            // A reference key nests its own normalized path, so equal references give equal text.
            // A null value becomes "null".
            String text = (value instanceof CIMObjectPath) ?
                          normalizePath((CIMObjectPath)value) : String.valueOf(value);
            // insertion sort by key name
            int j = i;
            // Strict '>' keeps keys with equal names in their original order.
            for (; j > 0 && names[j - 1].compareTo(name) > 0; j--) {
                names[j] = names[j - 1];
                values[j] = values[j - 1];
            }
            names[j] = name;
            values[j] = text;
        }
        StringBuffer ret = new StringBuffer(normalizeClassPath(cop.getObjectName()) + ".");
        for (int i = 0; i < n; i++) {
            if (i > 0)
                ret.append(",");
            ret.append(names[i] + "=" + values[i]);
        }
        return ret.toString();
    }

    static String normalizeClassPath(String className) {
        return className.toLowerCase();
    }
}
