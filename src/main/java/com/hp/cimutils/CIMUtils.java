package com.hp.cimutils;

import org.ralraria.wbem.cim.CIMClass;

/**
 * Helpers for providers.
 */
public class CIMUtils {

    /**
     * @return the property list to apply to the involved class and to the instances, keys kept
     */
    public static String[] getFilteredProperties(CIMClass requested, CIMClass involved,
                                                 boolean deep, boolean localOnly,
                                                 String[] propertyList) {
        throw new UnsupportedOperationException("pending: providers");
    }
}
