package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
* <p>Memory keeper of CIM Instances.  dataStore is a Hash Table keyed by the normalized
* object path; its entries are the CIMInstances.  classStore is a Hash Table of Hash Tables:
* the top level Hash Table is keyed by the normalized class path and each entry is another
* Hash Table keyed by the normalized object path whose entries are the CIMInstances.</p>
*/
class CIMOMInstanceStoreMemory extends UtilNormalize implements CIMOMInstanceStore {


    private static int INSTANCE_STORE_SIZE = 8192;
    private static int CLASS_STORE_SIZE    = 256;
    private static int INSTANCE_PER_CLASS_SIZE = 256;
	
    /**
     * Both tables hold the same instances and must be updated together. dataStore answers lookups
     * by path; classStore answers enumeration by class.
     */
    private Hashtable dataStore =  new Hashtable(INSTANCE_STORE_SIZE);
    private Hashtable classStore = new Hashtable(CLASS_STORE_SIZE);

	
    public Enumeration getCIMInstances(String className) throws CIMException {
        Hashtable ht = (Hashtable)classStore.get(normalizeClassPath(className));
        // An unknown class gives an empty enumeration, not an error.
        if (ht == null) return(new SimpleEnum());
        return ht.elements();
    }

    public CIMInstance getCIMInstance(CIMObjectPath cop) throws CIMException {
        // Returns null when absent.
        return (CIMInstance)dataStore.get(normalizePath(cop));
    }


    public void deleteInstance(CIMObjectPath cop) throws CIMException {
        String className  = cop.getObjectName();
        String path       = normalizePath(cop);
        Hashtable ht = (Hashtable)classStore.get(normalizeClassPath(className));
			
        // Deleting an absent instance does nothing and reports nothing. Here the class comes from
        // the path, while create takes it from the instance.
        if (ht != null) ht.remove(path);
        dataStore.remove(path);
    }


    public void createInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {
        String className  = ci.getClassName();
        String path       = normalizePath(cop);
        // Duplicates are detected by path alone, across all classes.
        if (dataStore.containsKey(path)) 
             throw new CIMException("CIM_ERR_ALREADY_EXISTS",
                             "There is already an instance "+cop.toString());
        dataStore.put(path, ci);
        String classID = normalizeClassPath(className);
        Hashtable ht = (Hashtable)classStore.get(classID);
        if (ht == null) {
            ht = new Hashtable(INSTANCE_PER_CLASS_SIZE);
            classStore.put(classID, ht);
        }
        ht.put(path, ci);
    }


    public void setInstance( CIMObjectPath cop, CIMInstance ci ) throws CIMException {
        String className = ci.getClassName();
        String path = normalizePath(cop);
        // Inserts or replaces; there is no check that the instance already exists.
        dataStore.put(path, ci);
        String classID = normalizeClassPath(className);
        Hashtable ht = (Hashtable)classStore.get(classID);
        if (ht == null) {
            ht = new Hashtable(INSTANCE_PER_CLASS_SIZE);
            classStore.put(classID, ht);
        }
        ht.put(path,ci);
    }

    public boolean instanceExists(CIMObjectPath cop) throws CIMException {
        return dataStore.containsKey(normalizePath(cop));
    }

}
