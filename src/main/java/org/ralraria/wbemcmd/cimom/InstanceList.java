package org.ralraria.wbemcmd.cimom;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * The instances of one class kept on disk: normalized instance path to the ID of the file that
 * holds the instance. Saved as the file "instancelist" of the class directory.
 */
class InstanceList implements Serializable {
    static final long serialVersionUID = 4L;

    Hashtable instanceList = new Hashtable();

    InstanceList() {
    }

    Enumeration elements() {
        throw new UnsupportedOperationException("pending: instances");
    }

    Integer getFileID(String normalizedPath) throws CIMException {
        throw new UnsupportedOperationException("pending: instances");
    }

    int addInstance(String normalizedPath, CIMObjectPath cop) {
        throw new UnsupportedOperationException("pending: instances");
    }

    void removeInstance(String normalizedPath) {
        throw new UnsupportedOperationException("pending: instances");
    }

    boolean instanceExists(String normalizedPath) {
        throw new UnsupportedOperationException("pending: instances");
    }

    boolean isEmpty() {
        throw new UnsupportedOperationException("pending: instances");
    }

    void setDirty() {
        throw new UnsupportedOperationException("pending: instances");
    }

    void setClean() {
        throw new UnsupportedOperationException("pending: instances");
    }
}
