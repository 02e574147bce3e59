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

    /**
     * Keys are normalized instance paths, values are Integer file IDs.
     */
    Hashtable instanceList = new Hashtable();

    /**
     * the last file ID given out; IDs are not reused while the list lives
     */
    private int lastFileID = 0;

    /**
     * true while the list holds changes not yet saved
     */
    private boolean dirty = false;

    InstanceList() {
    }

    /**
     * @return the Integer file IDs of the instances
     */
    Enumeration elements() {
        return instanceList.elements();
    }

    /**
     * @exception CIMException CIM_ERR_NOT_FOUND when the list has no such instance
     */
    Integer getFileID(String normalizedPath) throws CIMException {
        Integer id = (Integer)instanceList.get(normalizedPath);
        if (id == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, normalizedPath);
        return id;
    }

    /**
     * @return the new file ID of the instance
     */
    int addInstance(String normalizedPath, CIMObjectPath cop) {
        // Incremented first, so IDs start at 1. Three adds give 1, 2, 3; removing 2 and adding
        // again gives 4. The counter is serialized with the list, so it continues after reload.
        lastFileID++;
        // Adding a path already present replaces its ID.
        instanceList.put(normalizedPath, Integer.valueOf(lastFileID));
        return lastFileID;
    }

    void removeInstance(String normalizedPath) {
        // An absent path leaves the list unchanged; the freed ID is not given out again.
        instanceList.remove(normalizedPath);
    }

    boolean instanceExists(String normalizedPath) {
        return instanceList.containsKey(normalizedPath);
    }

    boolean isEmpty() {
        return instanceList.isEmpty();
    }

    void setDirty() {
        // addInstance and removeInstance do not mark the list; callers must call this.
        dirty = true;
    }

    void setClean() {
        dirty = false;
    }
}
