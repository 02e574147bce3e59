package org.ralraria.wbemcmd.cimom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
* Persistent keeper of CIM Instances.  To speed things up, there is cache of instances (INSTANCE_STORE)
* that keeps track of the most recently accessed instances, and a cache of instanceLists (instanceListStore)
* which keeps track of all the instances in a namespace along with where they are stored on disk.
* <p>CACHE:
* <br>instanceListStore: A hash table by class containing a list of all the instances of that class
* and the instanceID of that instance along with its instance ID.  instanceID is used to do an O(1) lookup
* of the instance itself.  instanceListStore is only limited by the heap size
* <br>instanceStore: A hash table with an associated FIFO (instanceFifo) is used to keep track
*    of the most recently accessed CIMInstances.  instanceFifo is a vector sized to the maximum number of
*    entries allowed in the instanceStore FIFO cache.   instanceStore is limited.  This is only here to speed
*    things up, the instance could always be loaded from persistent storage.</p>
* <p>Data is stored in:
* <br>   Directory: <i>namespace</i>/<i>classname</i>
* <br>   File: instanceID</p>
* <p>Each directory has a serialized InstanceList written to a file called "instancelist".  This is how
* a list of instances is kept locally in the instanceListStore cache.</p>
* 
*/

class CIMOMInstanceStoreDisk extends UtilNormalize implements CIMOMInstanceStore {

    /**
    * 
    *  CACHE Members
    */

    /**
    * <p>SIZE of the cashe.  This will significantly affect speed, but not function.</p>
    *
    */  
    private static int INSTANCE_STORE_SIZE = 100;		/* TUNABLE */
    /**
     * These are only initial hash capacities. Neither table is bounded by them, so they tune
     * rehashing, not limits.
     */
    private static int INSTANCE_LIST_STORE_SIZE = 256;
    private static int NO_INSTANCE_LIST_SIZE = 256;
	
    
    /**
     * Put into object paths whose namespace is still the "$$Not$$Set$$" marker, and used in
     * not-found messages.
     */
    private String m_Namespace = null;
    private int instanceStoreSize = 0;
	/**
	 * Next FIFO slot to fill. It is kept in 0..INSTANCE_STORE_SIZE-1 by wrapping back to 0.
	 */
	private int instanceFifoHead = 0;
    /**
     * Each slot holds a "class:ID" cache key or null. The constructor pre-fills
     * INSTANCE_STORE_SIZE nulls, because elementAt and setElementAt only work on slots that
     * already exist.
     */
    private Vector instanceFifo = new Vector(INSTANCE_STORE_SIZE, 10);
    /**
     * Maps "class:ID" to an InstanceAndIndex. Each entry's key must sit in the FIFO slot its index
     * records, so that evicting that slot removes the entry.
     */
    private Hashtable instanceStore = new Hashtable(INSTANCE_STORE_SIZE);

    private int instanceListStoreSize = 0;
    private Hashtable instanceListStore = new Hashtable(INSTANCE_LIST_STORE_SIZE);

    /**
     * For example, namespace "root" gives INSTANCE_REPOSITORY_PATH + "root". Each class is a
     * subdirectory below it.
     */
    private String directoryPath;            // full path to Namespace where all the instances
                                             // are stored
    private Hashtable noInstances = new Hashtable(NO_INSTANCE_LIST_SIZE);

    private static String INSTANCE_REPOSITORY_PATH = GlobalConfig.persistenceDir+"instances"+File.separator;

    private static String INSTANCE_LIST_FILENAME = "instancelist";
    
    /**
     * A cached instance plus the FIFO slot that currently holds its key. The index must follow the
     * key whenever it moves, or a later removal clears the wrong slot.
     */
    class InstanceAndIndex {
        CIMInstance ci;
        int index;
        InstanceAndIndex(CIMInstance ci, int index) { this.ci = ci; this.index = index;};
        int getIndex() { return index; };
        CIMInstance getInstance() { return ci; };
        void setIndex(int idx) { index = idx; };
    }

    /**
    * 
    * Add an instance to the cache.  If the cache is full the least recently added 
    * instance is also removed.  NOT REMOVED FROM PERSISTENT STORAGE
    */
    private synchronized void cacheInstance(String classAndID, CIMInstance ci) {
        // Slots are chosen round-robin: with size 100 and head 99, slot 99 is used and head wraps
        // to 0. Whatever key held the slot is evicted first, so the cache keeps at most one entry
        // per slot.
        int index = instanceFifoHead++;
        if (instanceFifoHead >= INSTANCE_STORE_SIZE) instanceFifoHead = 0;
        try {
            String cai = (String)instanceFifo.elementAt(index);
            if (cai != null) instanceStore.remove(cai);
        } catch (Exception e) {}
		
        // Caching a key that is already present would leave its old slot still naming it.
        // setInstance removes the old entry before calling this.
        instanceStore.put(classAndID, new InstanceAndIndex(ci, index));
        instanceFifo.setElementAt(classAndID, index);
        instanceStoreSize++;
    }


    /**
    *
    * Remove an instance from the cache.  NOT REMOVED FROM PERSISTENT STORAGE
    */
    private synchronized void removeInstanceFromCache(String classAndID) {
        InstanceAndIndex iai = (InstanceAndIndex)instanceStore.get(classAndID);
        try {
            // Clear the slot so that when the head reaches it, nothing is evicted, rather than a
            // later entry with the same key.
            if (iai != null) instanceFifo.setElementAt(null, iai.getIndex());
        } catch (Exception e) {}
        instanceStore.remove(classAndID);
        instanceStoreSize--;
    }

    /**
    *
    * This class was accessed recently.  Put it in the FIFO queue again.
    * The instance should be in the cache at this point.
    * Accessed quite a lot so time is important.
    */
    private synchronized void reCacheInstance(String classAndID) {
        // Moves the key to the newest slot so a recently read instance stays longest. The old slot
        // is cleared first, so if the head points at that same slot the check below finds null and
        // nothing is evicted.
        InstanceAndIndex iai = (InstanceAndIndex)instanceStore.get(classAndID);
        if (iai != null) {
            // remove class from fifo without removing it from memory store
            instanceFifo.setElementAt(null, iai.getIndex());
            // evict the oldest entry from the memory store if its fifo slot is taken
            int index = instanceFifoHead++;
            if (instanceFifoHead >= INSTANCE_STORE_SIZE) instanceFifoHead = 0;
            try {
                // Failures reading the slot are ignored; the slot is overwritten below regardless.
                String cai = (String)instanceFifo.elementAt(index);
                if (cai != null) {
                    instanceFifo.setElementAt(null, index);
                    instanceStore.remove(cai);	
                }
            } catch (Exception e) {}
		
            // put class in fifo - now the most recently added element
            instanceFifo.setElementAt(classAndID, index);
            // change the fifo index of where this class is in memory store
            iai.setIndex(index);
        }
    }

    /**
    *   <p>Load an instanceList from disk.  In most cases this will need to be called before
    * an instance is to either be loaded or removed.</p>
    */
    private InstanceList fetchInstanceList(String normalizedClassPath) throws CIMException {
        // Looks in memory first, then on disk under the exact, lower-case and upper-case directory
        // names. Returns null when none is found, which callers take as "no instances of this
        // class".
        InstanceList ht = (InstanceList)instanceListStore.get( normalizedClassPath );
        if (ht == null) {
            ht = loadInstanceListFromDisk( normalizedClassPath );
            if (ht == null) {
                ht = loadInstanceListFromDisk( normalizedClassPath.toLowerCase() );
                if (ht == null) {
                    ht = loadInstanceListFromDisk( normalizedClassPath.toUpperCase() );
                }
            }
        }
        return ht;
    }
	
    public Enumeration getCIMInstances(String className) throws CIMException {
        SimpleEnum se = new SimpleEnum();  
        String instanceClass = normalizeClassPath( className );
        // Negative cache: a class once found to have no list skips the disk probes until
        // createInstance clears it.
        if (noInstances.containsKey(instanceClass)) return se;


        InstanceList ht = fetchInstanceList(instanceClass);

        if (ht == null) {
            noInstances.put(instanceClass, instanceClass);
            return se;
        }

        Enumeration e = ht.elements();
        int i = 0;
        while (e.hasMoreElements()) {
            i++;
            CIMInstance ci = null;
            Integer ID = (Integer)e.nextElement();

            // Cache key format shared by every method: normalized class path, a colon, then the
            // file ID, so ID 3 gives "<class>:3".
            String instanceCacheKey = instanceClass+":"+ID;
            InstanceAndIndex iai = (InstanceAndIndex)instanceStore.get(instanceCacheKey);
            if (iai == null) {
                // we need to load the instance from disk
                ci = loadInstanceFromDisk(instanceClass, ID);
            } else {
                // this instance has been accessed recently, reput in cashe
                reCacheInstance(instanceCacheKey);
                ci = iai.getInstance(); 
            }
            // An ID whose file is missing or unreadable yields null and is left out of the result
            // without an error.
            if (ci != null) se.addElement(ci);
            ci = null;
            iai = null;
            ID = null;
            instanceCacheKey = null;
		
        }
        e = null;
        return se;
    }


    public Enumeration getCIMInstanceNames(String className) throws CIMException {
        SimpleEnum se = new SimpleEnum();  
        String instanceClass = normalizeClassPath( className );
        if (noInstances.containsKey(instanceClass)) return se;
        InstanceList ht = fetchInstanceList(instanceClass);
        if (ht == null) {
            noInstances.put(instanceClass, instanceClass);
            return se;
        }
        return ht.instanceList.keys();
    }

    public boolean isInstanceFound(CIMObjectPath cop) throws CIMException {
        String instancePath = normalizePath(cop);    
        String className    = cop.getObjectName();
        String instanceClass = normalizeClassPath( className );

        InstanceList ht = fetchInstanceList(instanceClass);
        if (ht == null) {
            noInstances.put(instanceClass, instanceClass);
            return false;
        }
	    
        Integer fileID;
        try {				
            // getFileID may throw CIMException or return null for an unknown path; both count as
            // not found.
            fileID = ht.getFileID(instancePath);
        } catch (CIMException ce) {
            return false;
        }
        if (fileID != null) return true;
        return false;
    }

    public CIMInstance getCIMInstance(CIMObjectPath cop) throws CIMException {
        // "$$Not$$Set$$" marks an unset host or namespace. Filling in the local host and this
        // store's namespace lets normalizePath see real values. This changes the caller's object
        // path.
        if(cop.getHost().equalsIgnoreCase("$$Not$$Set$$"))
            cop.setHost(CIMServer.m_LOCALHOST);
        if(cop.getNameSpace().equalsIgnoreCase("$$Not$$Set$$"))
            cop.setNameSpace(m_Namespace);
            
	String instancePath = normalizePath(cop);    
        String className    = cop.getObjectName();
        String instanceClass = normalizeClassPath( className );

        InstanceList ht = fetchInstanceList(instanceClass);
        if (ht == null) {
            noInstances.put(instanceClass,instanceClass);
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "Could not find "+cop.toString()+" because no instances for class "+
            instanceClass+" in "+m_Namespace);
        }
    	
        Integer fileID;
        try {				
            System.err.println("Looking for:"+instancePath);
            // On any failure, retry once with the local host and a lower-cased namespace, which
            // also rewrites cop. A CIMException from the retry becomes CIM_ERR_NOT_FOUND.
            try {
               fileID = ht.getFileID(instancePath);
            } catch (Exception e) {
                cop.setHost(CIMServer.m_LOCALHOST);
                cop.setNameSpace(cop.getNameSpace().toLowerCase());
                fileID = ht.getFileID(normalizePath(cop));
            }
        } catch (CIMException ce) {
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "Could not find "+cop.toString()+" in instance list");
        }

        String instanceCacheKey = instanceClass+":"+fileID;
        InstanceAndIndex iai = (InstanceAndIndex)instanceStore.get(instanceCacheKey);
        CIMInstance ci;
        // Same cache rule as getCIMInstances. A missing or unreadable file returns null rather
        // than throwing.
        if (iai == null) {
            // we need to load the instance from disk
            ci = loadInstanceFromDisk(instanceClass, fileID);
        } else {
            // this instance has been accessed recently, reput in cashe
            reCacheInstance(instanceCacheKey);
            ci = iai.getInstance(); 
        }
        return ci;
    }


    public void deleteInstance(CIMObjectPath cop) throws CIMException {
        String instancePath = normalizePath(cop);    
        String className    = cop.getObjectName();
        String instanceClass = normalizeClassPath( className );

        InstanceList ht = fetchInstanceList(instanceClass);
        if (ht == null) {
            noInstances.put(instanceClass,instanceClass);
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "Could not find "+cop.toString()+" because no instances for class");
        }
    	
        Integer fileID;
        try {				
            fileID = ht.getFileID(instancePath);
        } catch (CIMException ce) {
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "Could not find "+cop.toString()+" in instance list");
        }

        // The list is updated and saved before the instance file is deleted, so a failure while
        // saving the list leaves the instance file in place.
        ht.removeInstance(instancePath);
        ht.setDirty();

        // An emptied class loses only its instancelist file, not its directory, and is marked as
        // having no instances.
        if (ht.isEmpty()) {
            removeInstanceListFromDisk (instanceClass);
            noInstances.put(instanceClass, instanceClass);
        } else {
            saveInstanceListToDisk(instanceClass, ht);
        } 
        
        // Deletes the file and drops the cache entry. A failed file delete is not reported.
        removeInstance( instanceClass, fileID );
    }
    
    
    public void createInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {
        String className = ci.getClassName();
        String instanceClass = normalizeClassPath( className );
        String path = normalizePath( cop );
        // Unlike fetchInstanceList, only the exact-case directory name is tried here.
        InstanceList ht = (InstanceList)instanceListStore.get( instanceClass );
        if (ht == null) {
            // first check to see if we can load it from disk.
            ht = loadInstanceListFromDisk( instanceClass );
        }
        // The new list is registered in memory now. It reaches disk in saveInstanceListToDisk,
        // which also creates the class directory.
        if (ht == null) {
            // this class doesn't exist - lets create a directory for it
            ht = new InstanceList();
            instanceListStore.put(instanceClass, ht);
            instanceListStoreSize++;
        } else {
            // the class already exists, see if we are trying to create instance
            // that already exists
            if (ht.instanceExists( path )) {
                throw new CIMException("CIM_ERR_ALREADY_EXISTS", 
                "The instance "+cop.toString()+" already exists");
            }
        }
        // addInstance assigns the ID that becomes the instance's file name.
        Integer ID = new Integer( ht.addInstance(path, cop) );     // ID stands for unique identifier of instance
        						            // in class
        ht.setDirty();
        saveInstanceListToDisk( instanceClass, ht );
        saveInstanceToDisk( instanceClass, ID, ci );
        cacheInstance(instanceClass+":"+ID, ci);
        // Clears the negative cache so enumeration sees the new class.
        noInstances.remove(instanceClass);
    }


    public void setInstance( CIMObjectPath cop, CIMInstance ci ) throws CIMException {
        String className = ci.getClassName();
        String instanceClass = normalizeClassPath( className );
        String instancePath = normalizePath(cop);
        InstanceList ht = (InstanceList)instanceListStore.get( instanceClass );
        if (ht == null) {
            // class isn't in memory, see if it is on disk
            ht = loadInstanceListFromDisk( instanceClass );
        }
        if (ht == null) {
            // class isn't in memory or on disk.
        throw new CIMException("CIM_ERR_NOT_FOUND", 
        "The instance "+cop.toString()+" was not found");
        }

        Integer fileID;
        try {
            fileID = ht.getFileID(instancePath);
        } catch (CIMException ce) {
            throw new CIMException("CIM_ERR_NOT_FOUND",
            "Could not find "+cop.toString()+" in instance list");
        }
        
        String instanceCacheKey = instanceClass+":"+fileID;
        InstanceAndIndex iai = (InstanceAndIndex)instanceStore.get(instanceCacheKey);
        // Drop the old cache entry and its file before rewriting, so the key does not end up in
        // two FIFO slots. An uncached instance's file is simply overwritten.
        if (iai != null) removeInstance( instanceClass, fileID );
        saveInstanceToDisk( instanceClass, fileID, ci );
        cacheInstance( instanceCacheKey, ci );
    }


    public boolean instanceExists (CIMObjectPath cop) throws CIMException {
        String instancePath = normalizePath(cop);
        String className    = cop.getObjectName();
        String instanceClass = normalizeClassPath( className );
        InstanceList ht = fetchInstanceList(instanceClass);
        if (ht == null) return false;


        Integer fileID;
        try {				
            fileID = ht.getFileID(instancePath);			
        } catch (CIMException ce) {
            return false;
        }
        

        // An ID in the list is not enough: the instance must be cached or its file must load. A
        // successful load also caches it.
        InstanceAndIndex iai = (InstanceAndIndex)instanceStore.get(instanceClass+":"+fileID);
        if (iai != null) return true;

        CIMInstance ci = loadInstanceFromDisk( instanceClass, fileID );
        if (ci != null) return true;

        return false;
    }



    
    private InstanceList loadInstanceListFromDisk( String normalizedClassName ) throws CIMException {
        InstanceList instanceList = null;
        // For example: <directoryPath>/<class>/instancelist.
        File file = new File(directoryPath+File.separator+normalizedClassName, INSTANCE_LIST_FILENAME);
        
        // A missing file yields null; a file that exists but cannot be read is an error, so that
        // createInstance does not replace it with a fresh list. The list is cached only when it
        // is fully read.
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
            ObjectInputStream os = new ObjectInputStream(new BufferedInputStream(in));
            instanceList = (InstanceList)os.readObject();
            instanceList.setClean();
            // Cached under the name actually read. For the case-variant probes this differs from
            // the caller's key.
            instanceListStore.put( normalizedClassName, instanceList );
            instanceListStoreSize++;
            os.close();
            in.close();
        } catch ( Exception e ) {
            if (file.exists()) throw new CIMException("CIM_ERR_FAILED", 
            "Could not read "+file.getAbsolutePath()+": "+e);
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) {}
        }
        return instanceList; 
    }

    private void saveInstanceListToDisk( String normalizedClassName, InstanceList instanceList ) throws CIMException {
        try {
            saveInstanceListToDiskULM( normalizedClassName, instanceList );
        } catch (CIMException io) {
            // The save failed. If the class directory is missing, create it and try once more. If
            // it exists, the failure was something else and is rethrown. mkdir is enough because
            // the constructor makes the namespace directory.
            File file = new File(directoryPath, normalizedClassName);
            if (file.exists()) throw io;
            file.mkdir();
            saveInstanceListToDiskULM( normalizedClassName, instanceList );
        }
    }

    private void saveInstanceListToDiskULM( String normalizedClassName, InstanceList instanceList ) throws CIMException {
        File file = new File(directoryPath+File.separator+normalizedClassName, INSTANCE_LIST_FILENAME);
        FileOutputStream out = null;
        try {
            // A missing class directory shows up as FileNotFoundException. It becomes the
            // CIMException that saveInstanceListToDisk retries on.
            out = new FileOutputStream(file);
            ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(out));
            instanceList.setClean();
            os.writeObject(instanceList);
            os.close();
            out.close();
        } catch ( FileNotFoundException io ) {
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "Saving "+normalizedClassName+" in file "+file.getAbsolutePath() );
        } catch ( IOException io ) {
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "I/O Error="+io.toString()+" while loading "+file.getAbsolutePath() );
        } finally {
            try { if (out != null) out.close(); } catch (IOException e) {}
        }
    }	

    private void removeInstanceListFromDisk( String normalizedClassName ) {
        File file = new File(directoryPath+File.separator+normalizedClassName, INSTANCE_LIST_FILENAME);
        file.delete();
    }

    private CIMInstance loadInstanceFromDisk( String normalizedClassPath, Integer id ) throws CIMException {
        CIMInstance ci = null;
        // The file name is the decimal ID, so ID 7 is read from <directoryPath>/<class>/7.
        File file = new File(directoryPath+File.separator+normalizedClassPath, id.toString());
        FileInputStream in = null;
        try
        {
            in = new FileInputStream(file);
                ObjectInputStream os = new ObjectInputStream(new BufferedInputStream(in));
            ci = (CIMInstance)os.readObject();
            // Every successful load caches the instance. Callers rely on this and do not cache it
            // again.
            cacheInstance(normalizedClassPath+":"+id, ci);
            os.close();
            in.close();
        } catch ( Exception e ) {
        } finally {
            try { if (in != null) in.close(); } catch (IOException e) {}
        }
        return ci;
    }

    private void saveInstanceToDisk( String normalizedClassPath, Integer id, CIMInstance ci ) throws CIMException {
        try {
            saveInstanceToDiskULM( normalizedClassPath, id, ci );
        } catch (CIMException io) {
            // Same create-directory-and-retry rule as saveInstanceListToDisk.
            File file = new File(directoryPath, normalizedClassPath);
            if (file.exists()) throw io;
            file.mkdir();
            saveInstanceToDiskULM( normalizedClassPath, id, ci );
        }
    }

    private void saveInstanceToDiskULM( String normalizedClassPath, Integer id, CIMInstance ci ) throws CIMException {
        File file = new File(directoryPath+File.separator+normalizedClassPath, id.toString());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(out));
            os.writeObject(ci);
            os.close();
            out.close();
        } catch ( FileNotFoundException io ) {
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "Saving "+normalizedClassPath+" in file "+file.getAbsolutePath() );
        } catch ( IOException io ) {
            throw new CIMException("CIM_ERR_NOT_FOUND", 
            "I/O Error="+io.toString()+" while loading "+file.getAbsolutePath() );
        } finally {
            try { if (out != null) out.close(); } catch (IOException e) {}
        }
         
    }

   private void removeInstance (String normalizedClassPath, Integer id) throws CIMException {
        File file = new File(directoryPath+File.separator+normalizedClassPath, id.toString() );
        file.delete();
        removeInstanceFromCache(normalizedClassPath+":"+id);
    }


    /**
     * Prevents construction without a namespace, which would leave directoryPath unset.
     */
    private CIMOMInstanceStoreDisk() {};

    CIMOMInstanceStoreDisk(String nameSpace) {
        m_Namespace = nameSpace;
        directoryPath = INSTANCE_REPOSITORY_PATH+nameSpace;
        File file = new File(INSTANCE_REPOSITORY_PATH);
        // The repository root may need several levels, so it uses mkdirs. The namespace directory
        // uses mkdir, so its parent must exist first.
        if (!file.exists()) file.mkdirs();
        file = new File(directoryPath);
        if (!file.exists()) file.mkdir();
        // Fill every FIFO slot so index-based access in the cache methods always finds an element.
        for (int i=0; i < INSTANCE_STORE_SIZE; i++)
            instanceFifo.addElement(null);
    }

}
