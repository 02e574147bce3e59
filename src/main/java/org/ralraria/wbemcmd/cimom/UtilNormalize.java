package org.ralraria.wbemcmd.cimom;

import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Canonical keys of instance and class paths, shared by the instance stores.
 */
class UtilNormalize {

    String normalizePath(CIMObjectPath cop) {
        throw new UnsupportedOperationException("pending: model");
    }

    String normalizeClassPath(String className) {
        throw new UnsupportedOperationException("pending: model");
    }
}
