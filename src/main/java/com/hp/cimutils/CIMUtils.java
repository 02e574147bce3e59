package com.hp.cimutils;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMProperty;

/**
 * Helpers for providers.
 */
public class CIMUtils {

    /**
     * @param requested the class of the request
     * @param involved the class the provider serves, requested or a subclass of it
     * @param deep false to keep only the properties requested has
     * @param localOnly true to drop the properties involved inherits
     * @param propertyList the properties asked for, null for all
     * @return the names of the properties of involved to return: its keys, and every other one
     *         that passes deep, localOnly and propertyList
     */
    public static String[] getFilteredProperties(CIMClass requested, CIMClass involved,
                                                 boolean deep, boolean localOnly,
                                                 String[] propertyList) {
        Vector names = new Vector();
        Vector props = involved.getProperties();
        for (int i = 0; i < props.size(); i++) {
            CIMProperty cp = (CIMProperty)props.elementAt(i);
            String name = cp.getName();
            // Keys are always kept, whatever the filters say, so the returned properties still
            // identify the instance.
            if (!cp.isKey()) {
                if (localOnly && cp.getPropagated())
                    continue;
                // With deep false, properties only the subclass involved declares are dropped. A
                // null requested turns this filter off.
                if (!deep && requested != null && requested.getProperty(name) == null)
                    continue;
                // Names are matched ignoring case; an empty list leaves only the keys.
                if (propertyList != null && !inList(name, propertyList))
                    continue;
            }
            names.addElement(name);
        }
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * The caller must pass a non-null list.
     */
    private static boolean inList(String name, String[] list) {
        for (int i = 0; i < list.length; i++) {
            if (name.equalsIgnoreCase(list[i]))
                return true;
        }
        return false;
    }
}
