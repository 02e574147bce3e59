package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider.CIMProvider;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbem.provider.MethodProvider;
import org.ralraria.wbem.provider20.AssociatorProvider;
import org.ralraria.wbemcmd.query.QueryExp;
import org.ralraria.wbemcmd.query.SelectList;
import org.ralraria.wbemcmd.query.WQLParser;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;

/**
 * The in-process handle of the server for one namespace, over the repository shared by every
 * handle.
 */
public class CIMOMHandleLocal implements CIMOMHandle {

    /**
     * the namespace of this handle
     */
    private String nameSpace;

    private CIMOMRepository repository;

    /**
     * the provider objects of the server, keyed by Java class name
     */
    private static Hashtable providers = new Hashtable();

    /**
     * @exception CIMException CIM_ERR_INVALID_NAMESPACE when the namespace does not exist
     */
    public CIMOMHandleLocal(CIMNameSpace ns) throws CIMException {
        // Every handle works on this one repository. Only the namespace differs, and whether it
        // exists is checked here, once.
        repository = CIMOMRepository.getRepository();
        nameSpace = ns.getNameSpace();
        if (!repository.nameSpaceExists(nameSpace))
            throw new CIMException(CIMException.CIM_ERR_INVALID_NAMESPACE, nameSpace);
    }

    /**
     * @return the object name of the path, or null when it names nothing
     */
    private static String objectName(CIMObjectPath path) {
        String name = (path == null) ? null : path.getObjectName();
        // An empty name or NOT_SET counts as no name. Callers pass the resulting null on, and
        // enumClass treats it as "from the top".
        if (name == null || name.length() == 0 || name.equals(CIMObjectPath.NOT_SET))
            return null;
        return name;
    }

    /**
     * @return the provider named by the Provider qualifier of the class or of its nearest
     * superclass that has one, created and initialized on first use; null when there is none
     */
    private CIMProvider getProvider(CIMClass cc) throws CIMException {
        String name = null;
        // The nearest class with a non-null Provider value wins. The walk ends when the superclass
        // lookup yields no class.
        while (cc != null && name == null) {
            CIMQualifier q = cc.getQualifier("Provider");
            if (q != null && q.getValue() != null && q.getValue().getValue() != null)
                name = q.getValue().getValue().toString().trim();
            else
                cc = repository.getClass(nameSpace, cc.getSuperClass());
        }
        if (name == null)
            return null;
        // The lock is held across creation and initialize, so two requests for one name cannot
        // create two providers.
        synchronized (providers) {
            CIMProvider p = (CIMProvider)providers.get(name);
            if (p == null) {
                try {
                    p = (CIMProvider)Class.forName(name).newInstance();
                }
                catch (Exception e) {
                    throw new CIMException(CIMException.CIM_ERR_FAILED,
                                           "Cannot load provider " + name, e);
                }
                // The cache is keyed by class name only, so a provider stays bound to the
                // namespace it was first loaded for and is reused from every other one.
                CIMNameSpace ns = new CIMNameSpace();
                ns.setNameSpace(nameSpace);
                p.initialize(new CIMOMHandleLocal(ns));
                // The provider is cached only after initialize returns. If initialize throws,
                // nothing is cached and the next use tries again.
                providers.put(name, p);
                Log.println("Provider " + name + " loaded for " + nameSpace);
            }
            return p;
        }
    }

    /**
     * @return the InstanceProvider of the class, or null when its instances are stored
     */
    private InstanceProvider instanceProvider(CIMClass cc) throws CIMException {
        CIMProvider p = getProvider(cc);
        return (p instanceof InstanceProvider) ? (InstanceProvider)p : null;
    }

    /**
     * @return the class, or null when it does not exist
     */
    public CIMClass getClass(CIMObjectPath path, boolean localOnly) throws CIMException {
        return repository.getClass(nameSpace, objectName(path));
    }

    /**
     * @return the CIMObjectPath of each subclass of the class of the path, or of each top-level
     * class when the path names no class; all descendants when deep
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep) throws CIMException {
        Enumeration classes = repository.enumClass(nameSpace, objectName(path), deep);
        SimpleEnum se = new SimpleEnum();
        while (classes.hasMoreElements()) {
            CIMObjectPath cop =
                new CIMObjectPath(((CIMClass)classes.nextElement()).getName(), nameSpace);
            se.addElement(cop);
        }
        return se;
    }

    /**
     * @return the CIMClass objects enumClass(path, deep) names; localOnly is applied when they
     * are written out
     */
    public Enumeration enumClass(CIMObjectPath path, boolean deep, boolean localOnly)
        throws CIMException {
        return repository.enumClass(nameSpace, objectName(path), deep);
    }

    public void createClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        repository.createClass(nameSpace, cc);
    }

    public void setClass(CIMObjectPath path, CIMClass cc) throws CIMException {
        repository.setClass(nameSpace, cc);
    }

    /**
     * Deletes the class and its subclasses, and their instances.
     */
    public void deleteClass(CIMObjectPath path) throws CIMException {
        CIMClass cc = repository.getClass(nameSpace, objectName(path));
        if (cc != null) {
            // The instances are deleted before the classes because pathOf needs each instance's
            // class to still be in the repository. Only stored instances are deleted; provider
            // instances are not touched.
            Vector v = instances(cc, true);
            for (int i = 0; i < v.size(); i++) {
                CIMInstance ci = (CIMInstance)v.elementAt(i);
                // The instance's own class is used, which may be a subclass of the one being
                // deleted, because its keys decide the stored path.
                CIMOMInstanceStore store = store(instanceClass(ci.getClassName()));
                synchronized (store) {
                    store.deleteInstance(pathOf(ci));
                }
            }
        }
        repository.deleteClass(nameSpace, objectName(path));
    }

    public Enumeration enumQualifierTypes(CIMObjectPath path) throws CIMException {
        return repository.enumQualifierTypes(nameSpace);
    }

    /**
     * @return the qualifier type named by the path, or null when it does not exist
     */
    public CIMQualifierType getQualifierType(CIMObjectPath path) throws CIMException {
        return repository.getQualifierType(nameSpace, objectName(path));
    }

    /**
     * Creates or replaces the qualifier type.
     */
    public void setQualifierType(CIMObjectPath path, CIMQualifierType qt) throws CIMException {
        repository.setQualifierType(nameSpace, qt);
    }

    public void deleteQualifierType(CIMObjectPath path) throws CIMException {
        repository.deleteQualifierType(nameSpace, objectName(path));
    }

    // Instances. Each operation finds the class it works on with instanceClass and reaches the
    // instances of a class only through store(cc); the association operations reach the
    // association instances of each association class only through referring(cc, ...).

    /**
     * @return the class of an instance operation
     * @exception CIMException CIM_ERR_INVALID_CLASS when the namespace has no such class
     */
    private CIMClass instanceClass(String className) throws CIMException {
        CIMClass cc = repository.getClass(nameSpace, className);
        if (cc == null)
            throw new CIMException(CIMException.CIM_ERR_INVALID_CLASS, className);
        return cc;
    }

    /**
     * The one place that decides where the stored instances of a class live: the store of the
     * namespace, for every class. A class with an InstanceProvider has none there; each
     * operation asks its provider instead.
     */
    private CIMOMInstanceStore store(CIMClass cc) throws CIMException {
        return repository.getInstanceStore(nameSpace);
    }

    /**
     * @return the key properties of the class, those with a Key qualifier and the references
     * (as CIMInstance.getKeyValuePairs counts them)
     */
    private static Vector keys(CIMClass cc) {
        Vector keys = new Vector();
        Vector v = cc.getProperties();
        for (int i = 0; i < v.size(); i++) {
            CIMProperty cp = (CIMProperty)v.elementAt(i);
            // A reference counts as a key even without a Key qualifier, so paths built here match
            // getKeyValuePairs.
            if (cp.isKey() || cp.getType().isReferenceType())
                keys.addElement(cp);
        }
        return keys;
    }

    /**
     * @return the property of that name in the vector, ignoring case, or null
     */
    private static CIMProperty property(Vector v, String name) {
        // A null vector gives null, so a path without keys fails later in keyPath as a missing
        // key.
        for (int i = 0; v != null && i < v.size(); i++) {
            CIMProperty cp = (CIMProperty)v.elementAt(i);
            if (name.equalsIgnoreCase(cp.getName()))
                return cp;
        }
        return null;
    }

    /**
     * @param values CIMProperty objects holding at least the key values
     * @return the instance path in this namespace, its key values cast to the declared types
     * @exception CIMException CIM_ERR_INVALID_PARAMETER when a key has no value
     */
    private CIMObjectPath keyPath(CIMClass cc, Vector values) throws CIMException {
        CIMObjectPath cop = new CIMObjectPath(cc.getName(), nameSpace);
        Vector keys = keys(cc);
        // Keys follow the class's property order and are cast to the declared types, so "5" given
        // as text and 5 given as a number yield the same path. Values that are not keys are
        // ignored.
        for (int i = 0; i < keys.size(); i++) {
            CIMProperty key = (CIMProperty)keys.elementAt(i);
            CIMProperty cp = property(values, key.getName());
            CIMValue cv = (cp == null) ? null : CIMOMCast.castDataType(cp.getValue(), key.getType());
            if (cv == null || cv.getValue() == null)
                throw new CIMException(CIMException.CIM_ERR_INVALID_PARAMETER,
                                       "No value for key " + key.getName());
            cop.addKey(key.getName(), cv);
        }
        return cop;
    }

    /**
     * @return the stored path of an instance
     */
    private CIMObjectPath pathOf(CIMInstance ci) throws CIMException {
        return keyPath(instanceClass(ci.getClassName()), ci.getProperties());
    }

    /**
     * @return the stored instance of that key path, or null
     */
    private CIMInstance find(CIMClass cc, CIMObjectPath cop) throws CIMException {
        CIMOMInstanceStore store = store(cc);
        synchronized (store) {
            // The existence test and the read happen under one lock, so no other holder of the
            // store can delete the instance between them.
            return store.instanceExists(cop) ? store.getCIMInstance(cop) : null;
        }
    }

    /**
     * @return the class, and its subclasses when deep
     */
    private Vector classes(CIMClass cc, boolean deep) throws CIMException {
        Vector classes = new Vector();
        // The class itself comes first and its descendants after it, which is the order in which
        // instances and provider answers are returned.
        classes.addElement(cc);
        if (deep) {
            Enumeration e = repository.enumClass(nameSpace, cc.getName(), true);
            while (e.hasMoreElements())
                classes.addElement(e.nextElement());
        }
        return classes;
    }

    /**
     * @return the stored instances of the class, and of its subclasses when deep
     */
    private Vector instances(CIMClass cc, boolean deep) throws CIMException {
        Vector classes = classes(cc, deep);
        Vector v = new Vector();
        for (int i = 0; i < classes.size(); i++) {
            CIMClass c = (CIMClass)classes.elementAt(i);
            CIMOMInstanceStore store = store(c);
            synchronized (store) {
                Enumeration e = store.getCIMInstances(c.getName());
                while (e.hasMoreElements())
                    v.addElement(e.nextElement());
            }
        }
        return v;
    }

    /**
     * @return a copy of a stored instance, without the propagated properties when localOnly,
     * only the properties of the list when it is not null
     */
    private static CIMInstance filter(CIMInstance ci, boolean localOnly,
                                      boolean includeQualifiers, boolean includeClassOrigin,
                                      String[] propertyList) {
        ci.getKeyValuePairs(); // the copy keeps these as its keys
        CIMInstance copy = ci.filterProperties(propertyList, includeQualifiers, includeClassOrigin);
        Vector v = copy.getProperties();
        // The loop runs backwards so that a removal does not shift the entries still to be
        // visited. When localOnly is false it does not run at all.
        for (int i = v.size() - 1; localOnly && i >= 0; i--) {
            if (((CIMProperty)v.elementAt(i)).getPropagated())
                v.removeElementAt(i);
        }
        return copy;
    }

    /**
     * @return a copy of a stored instance whose properties can be changed
     */
    private CIMInstance copy(CIMInstance ci) {
        CIMInstance copy = new CIMInstance();
        copy.setClassName(ci.getClassName());
        copy.setNameSpace(nameSpace);
        copy.setProperties(ci.getProperties());
        return copy;
    }

    /**
     * Sets the values of the properties of values in the instance, cast to the declared types.
     * A reference without namespace is taken to this namespace.
     *
     * @param setKeys false to leave the key values as they are
     * @exception CIMException CIM_ERR_NO_SUCH_PROPERTY when the instance has no such property
     */
    private void setValues(CIMInstance ci, Vector values, boolean setKeys) throws CIMException {
        for (int i = 0; i < values.size(); i++) {
            CIMProperty from = (CIMProperty)values.elementAt(i);
            CIMProperty cp = ci.getProperty(from.getName());
            if (cp == null)
                throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, from.getName());
            // This check comes after the unknown-name check, so an unknown name fails even with
            // setKeys false. Keys and references are then skipped silently, which means a set can
            // never move an instance to another path.
            if (!setKeys && (cp.isKey() || cp.getType().isReferenceType()))
                continue;
            CIMValue cv = CIMOMCast.castDataType(from.getValue(), cp.getType());
            if (cv != null && cv.getValue() instanceof CIMObjectPath) {
                CIMObjectPath ref = (CIMObjectPath)cv.getValue();
                // A reference with no namespace is stored with this namespace, which is what
                // referencedPath resolves it against.
                if (ref.getNameSpace().equals(CIMObjectPath.NOT_SET)) {
                    CIMObjectPath local = new CIMObjectPath(ref.getObjectName(), nameSpace);
                    local.setKeys(ref.getKeys());
                    cv = new CIMValue(local, cv.getType());
                }
            }
            cp.setValue(cv);
        }
    }

    /**
     * @return the name of the namespace a __Namespace instance stands for, or null when the
     * instance is of another class
     */
    private String childNameSpace(CIMInstance ci) {
        if (!CIMOMRepository.NAMESPACE_CLASS.equalsIgnoreCase(ci.getClassName()))
            return null;
        CIMProperty cp = ci.getProperty("Name");
        // For example, namespace "root" and Name "cimv2" give "root/cimv2".
        return nameSpace + "/" + cp.getValue().getValue();
    }

    /**
     * @return the instance, or null when it does not exist
     */
    public CIMInstance getInstance(CIMObjectPath path, boolean localOnly) throws CIMException {
        CIMClass cc = instanceClass(objectName(path));
        InstanceProvider ip = instanceProvider(cc);
        // A class with an InstanceProvider is answered by the provider alone; the store is not
        // consulted for it.
        if (ip != null)
            return ip.getInstance(path, cc, localOnly);
        CIMInstance ci = find(cc, keyPath(cc, path.getKeys()));
        // Qualifiers and class origin are always kept here; only localOnly is applied.
        return (ci == null) ? null : filter(ci, localOnly, true, true, null);
    }

    /**
     * @return the CIMObjectPath of the instances of the class of the path, and of its
     * subclasses when deep
     */
    public Enumeration enumInstances(CIMObjectPath path, boolean deep) throws CIMException {
        CIMClass cc = instanceClass(objectName(path));
        Vector v = instances(cc, deep);
        SimpleEnum se = new SimpleEnum();
        for (int i = 0; i < v.size(); i++)
            se.addElement(pathOf((CIMInstance)v.elementAt(i)));
        // Each class in the hierarchy asks its own provider with deep false, because this loop
        // already covers the subclasses; deep true would return them twice.
        Vector classes = classes(cc, deep);
        for (int i = 0; i < classes.size(); i++) {
            CIMClass c = (CIMClass)classes.elementAt(i);
            InstanceProvider ip = instanceProvider(c);
            if (ip != null)
                addAll(se, ip.enumInstances(new CIMObjectPath(c.getName(), nameSpace), false, c));
        }
        return se;
    }

    /**
     * Adds the elements of a provider's answer, which may be null.
     */
    private static void addAll(SimpleEnum se, Vector v) {
        for (int i = 0; v != null && i < v.size(); i++) {
            // Null elements in a provider's answer are dropped.
            if (v.elementAt(i) != null)
                se.addElement(v.elementAt(i));
        }
    }

    /**
     * @return copies of the instances of the class of the path, and of its subclasses when
     * deep, filtered as asked
     */
    public Enumeration enumerateInstances(CIMObjectPath path, boolean deep, boolean localOnly,
                                          boolean includeQualifiers, boolean includeClassOrigin,
                                          String[] propertyList) throws CIMException {
        CIMClass cc = instanceClass(objectName(path));
        Vector v = instances(cc, deep);
        SimpleEnum se = new SimpleEnum();
        for (int i = 0; i < v.size(); i++)
            se.addElement(filter((CIMInstance)v.elementAt(i), localOnly, includeQualifiers,
                                 includeClassOrigin, propertyList));
        Vector classes = classes(cc, deep);
        for (int i = 0; i < classes.size(); i++) {
            CIMClass c = (CIMClass)classes.elementAt(i);
            InstanceProvider ip = instanceProvider(c);
            if (ip != null)
                addAll(se, ip.enumInstances(new CIMObjectPath(c.getName(), nameSpace), false, c,
                                            localOnly, includeQualifiers, includeClassOrigin,
                                            propertyList));
        }
        return se;
    }

    /**
     * Stores a new instance of the class of ci, made from the class with the values of ci. An
     * __Namespace instance also creates the namespace it names below this one.
     *
     * @return the path of the new instance
     * @exception CIMException CIM_ERR_ALREADY_EXISTS when there is one with that path
     */
    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
        // The class named by ci takes precedence, and the path is used only when ci names none.
        CIMClass cc = instanceClass(ci.getClassName() != null ? ci.getClassName()
                                    : objectName(path));
        InstanceProvider ip = instanceProvider(cc);
        if (ip != null)
            return ip.createInstance(path, ci);
        // The instance is built from the class, so properties ci leaves out get the class's
        // values, and a property the class lacks throws CIM_ERR_NO_SUCH_PROPERTY.
        CIMInstance stored = cc.newInstance();
        stored.setNameSpace(nameSpace);
        setValues(stored, ci.getProperties(), true);
        CIMObjectPath cop = keyPath(cc, stored.getProperties());
        CIMOMInstanceStore store = store(cc);
        synchronized (store) {
            // The existence test and the insertion share one lock, so two creates of the same path
            // cannot both succeed. The namespace is created first, so if that fails, no instance
            // is stored.
            if (store.instanceExists(cop))
                throw new CIMException(CIMException.CIM_ERR_ALREADY_EXISTS, cop.getLocalPath());
            String child = childNameSpace(stored);
            if (child != null)
                repository.createNameSpace(child);
            store.createInstance(cop, stored);
        }
        return cop;
    }

    /**
     * Sets the values the properties of ci have in the instance of the path; its key values
     * stay as they are.
     */
    public void setInstance(CIMObjectPath path, CIMInstance ci) throws CIMException {
        CIMClass cc = instanceClass(objectName(path));
        InstanceProvider ip = instanceProvider(cc);
        if (ip != null) {
            ip.setInstance(path, ci);
            return;
        }
        // The path's keys choose the instance. Key values in ci are never applied.
        CIMObjectPath cop = keyPath(cc, path.getKeys());
        CIMOMInstanceStore store = store(cc);
        synchronized (store) {
            CIMInstance stored = find(cc, cop);
            if (stored == null)
                throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, cop.getLocalPath());
            // setValues works on the copy, which is then stored under the unchanged path.
            CIMInstance changed = copy(stored);
            setValues(changed, ci.getProperties(), false);
            store.setInstance(cop, changed);
        }
    }

    /**
     * Deletes the instance; deleting an __Namespace instance also removes the namespace it
     * names.
     */
    public void deleteInstance(CIMObjectPath path) throws CIMException {
        CIMClass cc = instanceClass(objectName(path));
        InstanceProvider ip = instanceProvider(cc);
        if (ip != null) {
            ip.deleteInstance(path);
            return;
        }
        CIMObjectPath cop = keyPath(cc, path.getKeys());
        CIMOMInstanceStore store = store(cc);
        synchronized (store) {
            CIMInstance stored = find(cc, cop);
            if (stored == null)
                throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, cop.getLocalPath());
            store.deleteInstance(cop);
            String child = childNameSpace(stored);
            // The existence test means that deleting an __Namespace instance whose namespace is
            // already gone still succeeds.
            if (child != null && repository.nameSpaceExists(child))
                repository.deleteNameSpace(child);
        }
    }

    /**
     * @exception CIMException CIM_ERR_NOT_FOUND when the instance does not exist,
     * CIM_ERR_NO_SUCH_PROPERTY when it has no such property
     */
    public CIMValue getProperty(CIMObjectPath path, String propertyName) throws CIMException {
        // Going through getInstance lets provider classes answer too. localOnly is false so that
        // inherited properties can be found.
        CIMInstance ci = getInstance(path, false);
        if (ci == null)
            throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, path.getLocalPath());
        CIMProperty cp = ci.getProperty(propertyName);
        if (cp == null)
            throw new CIMException(CIMException.CIM_ERR_NO_SUCH_PROPERTY, propertyName);
        return cp.getValue();
    }

    /**
     * Sets one property of the instance; a key property is left as it is.
     */
    public void setProperty(CIMObjectPath path, String propertyName, CIMValue newValue)
        throws CIMException {
        // A null newValue becomes a property without a value, which clears it. The call goes
        // through setInstance, so a key property is skipped silently and a provider receives a
        // one-property instance.
        CIMProperty cp = (newValue == null) ? new CIMProperty(propertyName)
                         : new CIMProperty(propertyName, newValue);
        CIMInstance ci = new CIMInstance();
        ci.getProperties().addElement(cp);
        setInstance(path, ci);
    }

    // Associations: an association class is one that has reference properties.

    /**
     * The one place that reads the association instances of one association class: those of
     * exactly the class assocClass that refer to target through a reference named role (any
     * reference when role is null).
     *
     * @param target the normalized path of the object
     */
    private Vector referring(CIMClass assocClass, String target, String role)
        throws CIMException {
        // Only stored instances of exactly this class are read; associations iterates over the
        // subclasses itself. The break adds an instance once, even when several of its references
        // match.
        Vector v = instances(assocClass, false);
        Vector found = new Vector();
        for (int i = 0; i < v.size(); i++) {
            CIMInstance ci = (CIMInstance)v.elementAt(i);
            Vector props = ci.getProperties();
            for (int j = 0; j < props.size(); j++) {
                CIMProperty cp = (CIMProperty)props.elementAt(j);
                if ((role == null || role.equalsIgnoreCase(cp.getName()))
                    && target.equals(referencedPath(cp))) {
                    found.addElement(ci);
                    break;
                }
            }
        }
        return found;
    }

    /**
     * @return the normalized path a reference property refers to, or null when it is no
     * reference, or refers to nothing of a class of this namespace
     */
    private String referencedPath(CIMProperty cp) {
        CIMValue cv = cp.getValue();
        if (!cp.getType().isReferenceType() || cv == null
            || !(cv.getValue() instanceof CIMObjectPath))
            return null;
        CIMObjectPath ref = (CIMObjectPath)cv.getValue();
        try {
            CIMClass cc = repository.getClass(nameSpace, objectName(ref));
            // A reference to an unknown class, or one with missing or uncastable keys, matches
            // nothing instead of failing the whole operation.
            return (cc == null) ? null : UtilNormalize.normalizePath(keyPath(cc, ref.getKeys()));
        } catch (CIMException e) {
            return null;
        }
    }

    /**
     * @return true when className is ancestor or one of its subclasses
     */
    private boolean isA(String className, String ancestor) throws CIMException {
        // The walk compares names ignoring case. A class unknown to the repository ends it with
        // false unless its own name already matched.
        while (className != null) {
            if (className.equalsIgnoreCase(ancestor))
                return true;
            CIMClass cc = repository.getClass(nameSpace, className);
            className = (cc == null) ? null : cc.getSuperClass();
        }
        return false;
    }

    /**
     * @return the normalized path of the instance the path names
     */
    private String target(CIMObjectPath path) throws CIMException {
        return UtilNormalize.normalizePath(keyPath(instanceClass(objectName(path)), path.getKeys()));
    }

    /**
     * @param target the normalized path of an instance
     * @return the association instances (of assocClass or its subclasses, when given) that
     * refer to the instance through role
     */
    private Vector associations(String target, String assocClass, String role)
        throws CIMException {
        Vector found = new Vector();
        // Every class is examined and tested with isA, so association subclasses defined anywhere
        // below assocClass are included.
        Enumeration e = repository.enumClass(nameSpace, null, true);
        while (e.hasMoreElements()) {
            CIMClass ac = (CIMClass)e.nextElement();
            if (hasReferences(ac) && (assocClass == null || isA(ac.getName(), assocClass)))
                found.addAll(referring(ac, target, role));
        }
        return found;
    }

    /**
     * @return the association classes, assocClass and its subclasses (every one when null),
     * that have an AssociatorProvider
     */
    private Vector providedAssociations(String assocClass) throws CIMException {
        Vector found = new Vector();
        Enumeration e = repository.enumClass(nameSpace, null, true);
        while (e.hasMoreElements()) {
            CIMClass ac = (CIMClass)e.nextElement();
            // getProvider runs for each association class and loads its provider on first use,
            // even when only stored instances would match.
            if (hasReferences(ac) && (assocClass == null || isA(ac.getName(), assocClass))
                && getProvider(ac) instanceof AssociatorProvider)
                found.addElement(ac);
        }
        return found;
    }

    private static boolean hasReferences(CIMClass cc) {
        Vector v = cc.getProperties();
        for (int i = 0; i < v.size(); i++) {
            if (((CIMProperty)v.elementAt(i)).getType().isReferenceType())
                return true;
        }
        return false;
    }

    /**
     * @return the paths of the objects the association instances that refer to the instance of
     * the path link it with: through resultRole and of resultClass, when given; each once
     */
    private Vector associated(CIMObjectPath path, String assocClass, String resultClass,
                              String role, String resultRole) throws CIMException {
        String source = target(path);
        Vector v = associations(source, assocClass, role);
        Hashtable seen = new Hashtable();
        Vector found = new Vector();
        for (int i = 0; i < v.size(); i++) {
            Vector props = ((CIMInstance)v.elementAt(i)).getProperties();
            for (int j = 0; j < props.size(); j++) {
                CIMProperty cp = (CIMProperty)props.elementAt(j);
                String other = referencedPath(cp);
                // The reference back to the source is skipped, so an association whose ends both
                // name the source yields nothing. seen removes duplicates across association
                // instances.
                if (other == null || other.equals(source) || seen.containsKey(other)
                    || (resultRole != null && !resultRole.equalsIgnoreCase(cp.getName())))
                    continue;
                CIMObjectPath ref = (CIMObjectPath)cp.getValue().getValue();
                // resultClass is tested against the class name as written in the reference.
                if (resultClass != null && !isA(ref.getObjectName(), resultClass))
                    continue;
                seen.put(other, other);
                // The returned path is rebuilt in this namespace with cast, ordered keys.
                // referencedPath has already shown that the class exists.
                found.addElement(keyPath(instanceClass(objectName(ref)), ref.getKeys()));
            }
        }
        return found;
    }

    /**
     * @return the CIMObjectPath of the objects associated with the instance of the path
     */
    public Enumeration associatorNames(CIMObjectPath path, String assocClass, String resultClass,
                                       String role, String resultRole) throws CIMException {
        Vector v = associated(path, assocClass, resultClass, role, resultRole);
        SimpleEnum se = new SimpleEnum();
        for (int i = 0; i < v.size(); i++)
            se.addElement(v.elementAt(i));
        // Provider answers are appended without going through seen, so they may repeat objects
        // that were already found.
        v = providedAssociations(assocClass);
        for (int i = 0; i < v.size(); i++) {
            CIMClass ac = (CIMClass)v.elementAt(i);
            addAll(se, ((AssociatorProvider)getProvider(ac)).associatorNames(
                new CIMObjectPath(ac.getName(), nameSpace), path, resultClass, role, resultRole));
        }
        return se;
    }

    /**
     * @return copies of the stored instances associated with the instance of the path
     */
    public Enumeration associators(CIMObjectPath path, String assocClass, String resultClass,
                                   String role, String resultRole, boolean includeQualifiers,
                                   boolean includeClassOrigin, String[] propertyList)
        throws CIMException {
        Vector v = associated(path, assocClass, resultClass, role, resultRole);
        SimpleEnum se = new SimpleEnum();
        for (int i = 0; i < v.size(); i++) {
            CIMObjectPath cop = (CIMObjectPath)v.elementAt(i);
            // An associated object that is not stored, such as one served by a provider, is named
            // by associatorNames but left out here.
            CIMInstance ci = find(instanceClass(cop.getObjectName()), cop);
            if (ci != null)
                se.addElement(filter(ci, false, includeQualifiers, includeClassOrigin,
                                     propertyList));
        }
        v = providedAssociations(assocClass);
        for (int i = 0; i < v.size(); i++) {
            CIMClass ac = (CIMClass)v.elementAt(i);
            addAll(se, ((AssociatorProvider)getProvider(ac)).associators(
                new CIMObjectPath(ac.getName(), nameSpace), path, resultClass, role, resultRole,
                includeQualifiers, includeClassOrigin, propertyList));
        }
        return se;
    }

    /**
     * @return the CIMObjectPath of the association instances (of resultClass when given) that
     * refer to the instance of the path through role
     */
    public Enumeration referenceNames(CIMObjectPath path, String resultClass, String role)
        throws CIMException {
        // resultClass narrows the association class here, so it is passed where associations
        // expects assocClass.
        Vector v = associations(target(path), resultClass, role);
        SimpleEnum se = new SimpleEnum();
        for (int i = 0; i < v.size(); i++)
            se.addElement(pathOf((CIMInstance)v.elementAt(i)));
        v = providedAssociations(resultClass);
        for (int i = 0; i < v.size(); i++) {
            CIMClass ac = (CIMClass)v.elementAt(i);
            addAll(se, ((AssociatorProvider)getProvider(ac)).referenceNames(
                new CIMObjectPath(ac.getName(), nameSpace), path, role));
        }
        return se;
    }

    /**
     * @return copies of the association instances referenceNames names
     */
    public Enumeration references(CIMObjectPath path, String resultClass, String role,
                                  boolean includeQualifiers, boolean includeClassOrigin,
                                  String[] propertyList) throws CIMException {
        Vector v = associations(target(path), resultClass, role);
        SimpleEnum se = new SimpleEnum();
        for (int i = 0; i < v.size(); i++)
            se.addElement(filter((CIMInstance)v.elementAt(i), false, includeQualifiers,
                                 includeClassOrigin, propertyList));
        v = providedAssociations(resultClass);
        for (int i = 0; i < v.size(); i++) {
            CIMClass ac = (CIMClass)v.elementAt(i);
            addAll(se, ((AssociatorProvider)getProvider(ac)).references(
                new CIMObjectPath(ac.getName(), nameSpace), path, role, includeQualifiers,
                includeClassOrigin, propertyList));
        }
        return se;
    }

    /**
     * Calls the method through the MethodProvider of the class of the path.
     *
     * @exception CIMException CIM_ERR_METHOD_NOT_FOUND when the class has no such method,
     * CIM_ERR_NOT_SUPPORTED when it has no MethodProvider
     */
    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
                                 Vector outParams) throws CIMException {
        CIMClass cc = instanceClass(objectName(path));
        // The method is checked before any provider is loaded, so a missing method reports
        // CIM_ERR_METHOD_NOT_FOUND even for a class without a provider.
        if (cc.getMethod(methodName) == null)
            throw new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND, methodName);
        CIMProvider p = getProvider(cc);
        if (!(p instanceof MethodProvider))
            throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED,
                                   "No method provider for " + cc.getName());
        return ((MethodProvider)p).invokeMethod(path, methodName, inParams, outParams);
    }

    /**
     * Runs a WQL query over the stored instances of its class and of its subclasses; each of
     * these classes that has an InstanceProvider answers through the provider's execQuery.
     *
     * @param path a path of this namespace; its class name is not used
     * @return copies of the instances that satisfy the WHERE clause (every instance when there
     * is none), narrowed to the select list
     * @exception CIMException CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED unless queryLanguage is
     * WQLParser.WQL, CIM_ERR_INVALID_QUERY when the query does not parse, CIM_ERR_INVALID_CLASS
     * when the namespace has no class of that name
     */
    public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage)
        throws CIMException {
        // The language is checked before parsing, so a query in another language is never parsed.
        if (queryLanguage != WQLParser.WQL)
            throw new CIMException(CIMException.CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED,
                                   "" + queryLanguage);
        WQLParser wp = WQLParser.make(query);
        // finally disposes of the parser also when the class lookup, the WHERE clause or a
        // provider throws.
        try {
            CIMClass cc = instanceClass(wp.getClassName());
            QueryExp qe = wp.getWhereClause();
            SelectList sl = wp.getSelectList();
            SimpleEnum se = new SimpleEnum();
            // A query always covers the subclasses.
            Vector v = instances(cc, true);
            for (int i = 0; i < v.size(); i++) {
                CIMInstance ci = (CIMInstance)v.elementAt(i);
                if (qe == null || qe.apply(ci)) {
                    ci.getKeyValuePairs(); // the copy keeps these as its keys
                    // The select list narrows the copy; the stored instance itself is not changed.
                    se.addElement(sl.apply(ci));
                }
            }
            Vector classes = classes(cc, true);
            for (int i = 0; i < classes.size(); i++) {
                CIMClass c = (CIMClass)classes.elementAt(i);
                InstanceProvider ip = instanceProvider(c);
                if (ip != null)
                    addAll(se, ip.execQuery(new CIMObjectPath(c.getName(), nameSpace), query,
                                            queryLanguage, c));
            }
            return se;
        } finally {
            wp.dispose();
        }
    }
}
