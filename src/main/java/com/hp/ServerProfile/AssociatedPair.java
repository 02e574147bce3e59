package com.hp.ServerProfile;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;

/**
 * The two ends of an association class: the class and role on each side.
 */
public class AssociatedPair {

    /**
     * Package-private fields; the static methods below read them directly.
     */
    String m_assocClass;
    String m_lClass;
    String m_lRole;
    String m_rClass;
    String m_rRole;

    public AssociatedPair(String assocClass, String lClass, String lRole, String rClass,
                          String rRole) {
        m_assocClass = assocClass;
        m_lClass = lClass;
        m_lRole = lRole;
        m_rClass = rClass;
        m_rRole = rRole;
    }

    /**
     * @return the classes at the other end of the association from path, narrowed by role
     */
    public static Vector getOtherCIMClassesFromList(CIMOMHandle ch, Vector pairs,
                                                    CIMObjectPath assocName, CIMObjectPath path,
                                                    String role, String resultClass)
        throws CIMException {
        // Same as the method below with no resultRole filter.
        return getOtherCIMClassesFromListCheckResultClass(ch, pairs, assocName, path, role, null,
                                                          resultClass);
    }

    /**
     * @return the class names (String) at the other end of the association from path, narrowed
     *         by role, resultRole and resultClass (the far class or one of its superclasses)
     */
    public static Vector getOtherCIMClassesFromListCheckResultClass(CIMOMHandle ch, Vector pairs,
                                                                    CIMObjectPath assocName,
                                                                    CIMObjectPath path,
                                                                    String role,
                                                                    String resultRole,
                                                                    String resultClass)
        throws CIMException {
        // Class names in the order they are found, each at most once.
        Vector result = new Vector();
        String className = path.getObjectName();
        for (int i = 0; i < pairs.size(); i++) {
            AssociatedPair ap = (AssociatedPair)pairs.elementAt(i);
            // Only pairs of the asked association class, ignoring case.
            if (!ap.m_assocClass.equalsIgnoreCase(assocName.getObjectName()))
                continue;
            // Matched by exact name, ignoring case, not by subclass. Both sides are checked,
            // without else, so a pair linking a class to itself is seen from either end.
            if (className.equalsIgnoreCase(ap.m_lClass))
                ap.addOther(ch, result, ap.m_lRole, role, ap.m_rRole, resultRole, ap.m_rClass,
                            resultClass);
            if (className.equalsIgnoreCase(ap.m_rClass))
                ap.addOther(ch, result, ap.m_rRole, role, ap.m_lRole, resultRole, ap.m_lClass,
                            resultClass);
        }
        return result;
    }

    /**
     * Adds otherClass to result when the roles and the result class let it through.
     */
    void addOther(CIMOMHandle ch, Vector result, String ownRole, String role, String otherRole,
                  String resultRole, String otherClass, String resultClass) throws CIMException {
        // role filters the end path sits on; resultRole filters the far end.
        if (role != null && !role.equalsIgnoreCase(ownRole))
            return;
        if (resultRole != null && !resultRole.equalsIgnoreCase(otherRole))
            return;
        if (resultClass != null) {
            String c = otherClass;
            // Walks up the superclass chain in the interop namespace, one getClass per step, until
            // the name matches or the chain ends. For example, far class X with superclass Y
            // passes for resultClass Y.
            while (c != null && !c.equalsIgnoreCase(resultClass)) {
                CIMClass cc = ch.getClass(new CIMObjectPath(c, Constants.INTEROP_NAMESPACE), false);
                c = (cc == null) ? null : cc.getSuperClass();
            }
            if (c == null)
                return;
        }
        // The check uses String.equals, so it is case-sensitive.
        if (!result.contains(otherClass))
            result.addElement(otherClass);
    }
}
