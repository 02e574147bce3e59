/*
 * Holds the class and qualifier declarations of each namespace as NameSpaceEntry objects in one
 * shared object that getRepository builds. It loads them from serialized per-namespace files or,
 * when there are none, from the bundled XML schema resource. Each change to classes or qualifier
 * types updates the entry under the object's lock and then calls save, which rewrites the whole
 * namespace file only when persistence is on. Namespace, class and qualifier names are lower-cased
 * for every lookup, so they match without regard to case. Instance storage is handed out per
 * namespace by getInstanceStore, and deleting a namespace drops its subnamespaces, stores and
 * files together.
 */
package org.ralraria.wbemcmd.cimom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;
import org.ralraria.wbemcmd.xml.XMLClass;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;
import org.ralraria.wbemcmd.xml.XMLQualifier;

/**
 * The classes and qualifier declarations of every namespace of the server, shared by all
 * handles. With GlobalConfig.usePersistence each namespace is kept serialized in its own file
 * under persistenceDir/classes (the file name is the URL-encoded, lower-cased namespace name);
 * otherwise everything lives in memory. An empty repository is filled from the CIM-XML
 * declaration document SCHEMA_RESOURCE, and each namespace below another is named by a
 * __Namespace instance in its parent. The instances of each namespace are kept by one
 * CIMOMInstanceStore: a CIMOMInstanceStoreDisk under persistenceDir/instances with
 * usePersistence, else a CIMOMInstanceStoreMemory.
 */
class CIMOMRepository {

    /**
     * The name is relative, so Class.getResourceAsStream looks for it next to this class's package
     * on the classpath.
     */
    static String SCHEMA_RESOURCE = "schema.xml";
    /**
     * Instances of this class in a parent namespace name its child namespaces; the name is
     * lower-cased wherever it is used as a key.
     */
    static String NAMESPACE_CLASS = "__Namespace";

    /**
     * Assigned only after load returns, so a failed load leaves it null and the next getRepository
     * call tries again.
     */
    private static CIMOMRepository repository = null;

    /**
     * NameSpaceEntry objects keyed by lower-cased namespace name
     */
    private Hashtable nameSpaces = new Hashtable();

    /**
     * Each namespace gets one file directly in this directory; see file for how the name is built.
     */
    private File directory = new File(GlobalConfig.persistenceDir, "classes");

    /**
     * CIMOMInstanceStore objects keyed by lower-cased namespace name, made on first use
     */
    private Hashtable stores = new Hashtable();

    /**
     * Root of the per-namespace instance trees that getInstanceStore prepares and deleteNameSpace
     * removes.
     */
    private File instanceDirectory = new File(GlobalConfig.persistenceDir, "instances");

    /**
     * The schema of one namespace.
     */
    static class NameSpaceEntry implements Serializable {
        /**
         * Files written with another value fail to deserialize in load and are logged and skipped.
         */
        static final long serialVersionUID = 4L;

        /**
         * Keeps the original case; load lower-cases it for the key, and it is also used for the
         * file name and the instance directory path.
         */
        String name;
        /** CIMClass objects keyed by lower-cased class name */
        Hashtable classes = new Hashtable();
        /** CIMQualifierType objects keyed by lower-cased qualifier name */
        Hashtable qualifierTypes = new Hashtable();

        NameSpaceEntry(String name) {
            this.name = name;
        }
    }

    /**
     * @return the repository of the server, loaded on first use
     */
    static synchronized CIMOMRepository getRepository() throws CIMException {
        if (repository == null) {
            // Loads into a local object first, so no caller can get a half-filled repository.
            CIMOMRepository r = new CIMOMRepository();
            r.load();
            repository = r;
        }
        return repository;
    }

    private void load() throws CIMException {
        // Without persistence, files stays null, so the schema resource is always parsed; list
        // also returns null when the directory does not exist.
        String[] files = GlobalConfig.usePersistence ? directory.list() : null;
        // Any file at all means the schema is not read; a file that fails to deserialize is logged
        // and skipped, so only its namespace is missing instead of startup stopping.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                try {
                    ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
                        new FileInputStream(new File(directory, files[i]))));
                    NameSpaceEntry e = (NameSpaceEntry)in.readObject();
                    in.close();
                    // The key comes from the name stored in the entry, not from the encoded file
                    // name.
                    nameSpaces.put(e.name.toLowerCase(), e);
                }
                catch (Exception e) {
                    Log.println("Failed to read repository file " + files[i] + ": " + e);
                }
            }
            // Returning here skips the later loop, so __Namespace instances are added only after a
            // schema fill.
            return;
        }
        Log.println("Filling the repository from " + SCHEMA_RESOURCE);
        InputStream in = CIMOMRepository.class.getResourceAsStream(SCHEMA_RESOURCE);
        // Both a resource missing from the classpath and a parse that yields no node end in the
        // exception below.
        XMLNode node = (in == null) ? null : new XMLParse(in).parse();
        if (node == null)
            throw new CIMException(CIMException.CIM_ERR_FAILED, "No schema " + SCHEMA_RESOURCE);
        node = node.mustElementChild(XMLNode.XML_ELEMENT_CIM);
        XMLNode group = node.mustElementChild(XMLNode.XML_ELEMENT_DECLARATION);
        // For each declaration group, the namespace is taken from its local namespace path, and
        // each following node is read as either a qualifier declaration or a class object.
        for (; group != null; group = group.getNext()) {
            XMLNode item = group.mustElementChild(XMLNode.XML_ELEMENT_DECLGROUP);
            String ns = XMLClass.getNameSpace(
                item.mustElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH));
            // The same namespace may be named by several groups; its entry is made once and later
            // groups add to it.
            if (entry(ns) == null)
                nameSpaces.put(ns.toLowerCase(), new NameSpaceEntry(ns));
            for (item = item.getNext(); item != null; item = item.getNext()) {
                if (item.getToken() == XMLNode.XML_ELEMENT_QUALIFIER_DECLARATION) {
                    CIMQualifierType qt = new CIMQualifierType();
                    XMLQualifier.processQualifierDecl(item, qt);
                    setQualifierType(ns, qt);
                }
                else {
                    // createClass rejects duplicate names and undeclared superclasses, so the
                    // schema must list each class once and after its superclass.
                    createClass(ns, new CIMClass(
                        item.mustElementChild(XMLNode.XML_ELEMENT_VALUE_OBJECT)));
                }
            }
            // Writes the namespace even when the group held no declarations, so an empty namespace
            // still gets its file.
            save(entry(ns));
        }
        // Runs after every namespace exists, so a parent declared later than its child is still
        // found; for root/cimv2, slash is 4 and the instance named cimv2 is stored in root.
        Enumeration all = nameSpaces.elements();
        while (all.hasMoreElements()) {
            String ns = ((NameSpaceEntry)all.nextElement()).name;
            int slash = ns.lastIndexOf('/');
            // slash > 0 leaves out top-level names and a leading slash; a child whose parent is
            // not in the repository gets no instance.
            if (slash > 0 && entry(ns.substring(0, slash)) != null)
                addNameSpaceInstance(ns.substring(0, slash), ns.substring(slash + 1));
        }
    }

    /**
     * Stores the __Namespace instance named child in the namespace parent.
     */
    private void addNameSpaceInstance(String parent, String child) throws CIMException {
        CIMClass cc = getClass(parent, NAMESPACE_CLASS);
        // A parent without the __Namespace class gets no instance for its child.
        if (cc == null)
            return;
        CIMInstance ci = cc.newInstance();
        ci.setNameSpace(parent);
        ci.setProperty("Name", new CIMValue(child, CIMDataType.getPredefinedType(9)));
        CIMObjectPath cop = new CIMObjectPath(NAMESPACE_CLASS, parent);
        // The key uses the same value as the Name property, so the stored instance matches its
        // path.
        cop.addKey("Name", new CIMValue(child, CIMDataType.getPredefinedType(9)));
        CIMOMInstanceStore store = getInstanceStore(parent);
        // The check keeps an instance already in the store from being created again.
        if (!store.instanceExists(cop))
            store.createInstance(cop, ci);
    }

    private NameSpaceEntry entry(String ns) {
        // ns must not be null, since toLowerCase would throw; nameSpaceExists checks for null
        // first.
        return (NameSpaceEntry)nameSpaces.get(ns.toLowerCase());
    }

    /**
     * Turns a missing namespace into CIM_ERR_INVALID_NAMESPACE for every public method that calls
     * it.
     */
    private NameSpaceEntry mustEntry(String ns) throws CIMException {
        NameSpaceEntry e = entry(ns);
        if (e == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_NAMESPACE, ns);
        return e;
    }

    /**
     * Writes the namespace to its file when the repository is persistent.
     */
    private void save(NameSpaceEntry e) throws CIMException {
        // Without persistence, changes live only in memory and are lost when the process ends.
        if (!GlobalConfig.usePersistence)
            return;
        try {
            // mkdirs runs on each save, so the directory is made on the first write.
            directory.mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(
                new FileOutputStream(file(e.name))));
            out.writeObject(e);
            out.close();
        }
        catch (IOException ioe) {
            throw new CIMException(CIMException.CIM_ERR_FAILED,
                                   "Failed to save namespace " + e.name, ioe);
        }
    }

    private File file(String ns) throws UnsupportedEncodingException {
        // URLEncoder turns root/cimv2 into root%2Fcimv2, a single file name with no subdirectory;
        // names differing only in case share one file.
        return new File(directory, URLEncoder.encode(ns.toLowerCase(), "UTF-8"));
    }

    synchronized boolean nameSpaceExists(String ns) {
        return ns != null && entry(ns) != null;
    }

    /**
     * Creates an empty namespace holding the __Namespace class of its parent namespace.
     */
    synchronized void createNameSpace(String ns) throws CIMException {
        // The check ignores case, so Root/A and root/a count as the same namespace.
        if (entry(ns) != null)
            throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, ns);
        NameSpaceEntry e = new NameSpaceEntry(ns);
        // The entry is registered before the parent lookup; for root/a/b the parent is root/a, and
        // if it has __Namespace, a clone of that class is stored rather than the parent's object.
        nameSpaces.put(ns.toLowerCase(), e);
        int slash = ns.lastIndexOf('/');
        if (slash > 0 && entry(ns.substring(0, slash)) != null) {
            CIMClass cc = getClass(ns.substring(0, slash), NAMESPACE_CLASS);
            if (cc != null)
                e.classes.put(NAMESPACE_CLASS.toLowerCase(), cc.clone());
        }
        save(e);
    }

    /**
     * Removes the namespace and those below it, with their classes and instances.
     */
    synchronized void deleteNameSpace(String ns) throws CIMException {
        mustEntry(ns);
        String key = ns.toLowerCase();
        // Names are collected first and removed afterwards, so nameSpaces is not changed while its
        // keys are being enumerated.
        Vector gone = new Vector();
        Enumeration all = nameSpaces.keys();
        while (all.hasMoreElements()) {
            String name = (String)all.nextElement();
            // Adding the slash makes root/a remove root/a/b but not root/ab.
            if (name.equals(key) || name.startsWith(key + "/"))
                gone.addElement(name);
        }
        for (int i = 0; i < gone.size(); i++) {
            NameSpaceEntry e = (NameSpaceEntry)nameSpaces.remove(gone.elementAt(i));
            // Dropping the cached store means a namespace later created with the same name gets a
            // fresh one.
            stores.remove(gone.elementAt(i));
            if (GlobalConfig.usePersistence) {
                try {
                    // The result of delete is not checked.
                    file(e.name).delete();
                }
                catch (UnsupportedEncodingException uee) {
                    throw new CIMException(CIMException.CIM_ERR_FAILED, uee);
                }
                // Uses e.name in its original case, the same path getInstanceStore gives
                // CIMOMInstanceStoreDisk.
                remove(new File(instanceDirectory, e.name));
            }
        }
    }

    /**
     * Deletes a file, or a directory and everything in it.
     */
    private static void remove(File f) {
        File[] files = f.listFiles();
        // listFiles returns null for a plain file, which ends the recursion.
        for (int i = 0; files != null && i < files.length; i++)
            remove(files[i]);
        // A directory is deleted only after its contents, since File.delete does not remove a
        // directory that still holds files.
        f.delete();
    }

    /**
     * @return the keeper of the instances of the namespace
     */
    synchronized CIMOMInstanceStore getInstanceStore(String ns) throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        // Keyed in lower case, so case variants of a namespace share one store.
        CIMOMInstanceStore store = (CIMOMInstanceStore)stores.get(e.name.toLowerCase());
        if (store == null) {
            if (GlobalConfig.usePersistence) {
                // the store makes only the last directory of the namespace
                new File(instanceDirectory, e.name).getParentFile().mkdirs();
                // For root/cimv2 the mkdirs above makes persistenceDir/instances/root, leaving the
                // cimv2 directory to the store.
                store = new CIMOMInstanceStoreDisk(e.name);
            }
            else {
                // A memory store lives only as long as this cache entry, so deleteNameSpace
                // discarding it discards its instances.
                store = new CIMOMInstanceStoreMemory();
            }
            stores.put(e.name.toLowerCase(), store);
        }
        return store;
    }

    /**
     * @return the class, or null when the namespace has no class of that name
     */
    synchronized CIMClass getClass(String ns, String className) throws CIMException {
        // A null class name counts as absent instead of causing an exception.
        if (className == null)
            return null;
        return (CIMClass)mustEntry(ns).classes.get(className.toLowerCase());
    }

    /**
     * @return the CIMClass objects below className (every top-level class when null), only the
     * direct subclasses unless deep
     */
    synchronized Enumeration enumClass(String ns, String className, boolean deep)
        throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        // An unknown class name gives CIM_ERR_INVALID_CLASS rather than an empty result.
        if (className != null && getClass(ns, className) == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, className);
        SimpleEnum se = new SimpleEnum();
        Enumeration all = e.classes.elements();
        while (all.hasMoreElements()) {
            CIMClass cc = (CIMClass)all.nextElement();
            String sup = cc.getSuperClass();
            // With A, B extends A and C extends B: null/false gives A, null/true gives all three,
            // A/false gives B, and A/true gives B and C, C through isSubclass(B, A).
            if (className == null ? (deep || sup == null)
                : (sup != null && (sup.equalsIgnoreCase(className)
                                   || (deep && isSubclass(e, sup, className)))))
                se.addElement(cc);
        }
        return se;
    }

    /**
     * @return true when className is ancestor or one of its superclasses
     */
    private boolean isSubclass(NameSpaceEntry e, String className, String ancestor) {
        // Walks up the superclass chain, and is also true when className equals ancestor; a
        // superclass missing from the namespace ends the walk with false.
        while (className != null) {
            if (className.equalsIgnoreCase(ancestor))
                return true;
            CIMClass cc = (CIMClass)e.classes.get(className.toLowerCase());
            className = (cc == null) ? null : cc.getSuperClass();
        }
        return false;
    }

    /**
     * Adds a class; its inherited properties and methods are filled in from the superclass.
     */
    synchronized void createClass(String ns, CIMClass cc) throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        // The lookup ignores case, so a name differing only in case counts as a duplicate.
        if (e.classes.get(cc.getName().toLowerCase()) != null)
            throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, cc.getName());
        // If the superclass is missing, inherit throws before put, so nothing is stored.
        inherit(e, cc);
        e.classes.put(cc.getName().toLowerCase(), cc);
        save(e);
    }

    /**
     * Replaces a class, keeping its subclasses.
     */
    synchronized void setClass(String ns, CIMClass cc) throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        if (e.classes.get(cc.getName().toLowerCase()) == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, cc.getName());
        // Subclasses are left as they are, so the members they copied from the old definition stay
        // in them.
        inherit(e, cc);
        e.classes.put(cc.getName().toLowerCase(), cc);
        save(e);
    }

    /**
     * Sets CLASSORIGIN of the own members of cc to cc, and adds copies of the inherited ones.
     */
    private void inherit(NameSpaceEntry e, CIMClass cc) throws CIMException {
        Vector v = cc.getProperties();
        for (int i = 0; i < v.size(); i++) {
            CIMProperty p = (CIMProperty)v.elementAt(i);
            // Members not marked propagated are the class's own, so this class becomes their
            // origin.
            if (!p.getPropagated())
                p.setOriginClass(cc.getName());
        }
        v = cc.getMethods();
        for (int i = 0; i < v.size(); i++) {
            CIMMethod m = (CIMMethod)v.elementAt(i);
            if (!m.getPropagated())
                m.setOriginClass(cc.getName());
        }
        if (cc.getSuperClass() == null)
            return;
        // Only the direct superclass is read: its lists already hold its own inherited members,
        // copied in when it was stored.
        CIMClass sup = (CIMClass)e.classes.get(cc.getSuperClass().toLowerCase());
        if (sup == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_SUPERCLASS, cc.getSuperClass());
        v = sup.getProperties();
        for (int i = 0; i < v.size(); i++) {
            CIMProperty p = (CIMProperty)v.elementAt(i);
            // A member of cc with the same name overrides the superclass's; copies are marked
            // propagated, so a later setClass keeps their origin class.
            if (cc.getProperty(p.getName()) == null) {
                // The clone keeps setPropagated from changing the superclass's own property.
                p = (CIMProperty)p.clone();
                p.setPropagated(true);
                cc.addProperty(p);
            }
        }
        v = sup.getMethods();
        for (int i = 0; i < v.size(); i++) {
            CIMMethod m = (CIMMethod)v.elementAt(i);
            if (cc.getMethod(m.getName()) == null) {
                m = (CIMMethod)m.clone();
                m.setPropagated(true);
                cc.addMethod(m);
            }
        }
    }

    /**
     * Removes a class and all its subclasses.
     */
    synchronized void deleteClass(String ns, String className) throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        // Both a null name and an unknown class give CIM_ERR_NOT_FOUND.
        if (className == null || e.classes.get(className.toLowerCase()) == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, className);
        Vector gone = new Vector();
        Enumeration all = e.classes.elements();
        while (all.hasMoreElements()) {
            CIMClass cc = (CIMClass)all.nextElement();
            // isSubclass is true for className itself, so the class is removed along with all its
            // descendants; instances in the store are left as they are.
            if (isSubclass(e, cc.getName(), className))
                gone.addElement(cc.getName().toLowerCase());
        }
        for (int i = 0; i < gone.size(); i++)
            e.classes.remove(gone.elementAt(i));
        save(e);
    }

    /**
     * @return the qualifier declaration, or null when absent
     */
    synchronized CIMQualifierType getQualifierType(String ns, String name) throws CIMException {
        // A null name counts as absent.
        if (name == null)
            return null;
        return (CIMQualifierType)mustEntry(ns).qualifierTypes.get(name.toLowerCase());
    }

    synchronized Enumeration enumQualifierTypes(String ns) throws CIMException {
        // Values are gathered into a SimpleEnum while the lock is held.
        SimpleEnum se = new SimpleEnum();
        Enumeration all = mustEntry(ns).qualifierTypes.elements();
        while (all.hasMoreElements())
            se.addElement(all.nextElement());
        return se;
    }

    /**
     * Creates or replaces a qualifier declaration.
     */
    synchronized void setQualifierType(String ns, CIMQualifierType qt) throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        // Replaces without notice any declaration whose name matches ignoring case.
        e.qualifierTypes.put(qt.getName().toLowerCase(), qt);
        save(e);
    }

    synchronized void deleteQualifierType(String ns, String name) throws CIMException {
        NameSpaceEntry e = mustEntry(ns);
        // remove returns null for an unknown name, which gives CIM_ERR_NOT_FOUND; a null name is
        // checked first.
        if (name == null || e.qualifierTypes.remove(name.toLowerCase()) == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, name);
        save(e);
    }
}
