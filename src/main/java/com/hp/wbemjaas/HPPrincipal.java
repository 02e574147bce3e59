/*
 * Holds a group name as a serializable Principal that is compared by that name alone, so equal
 * names give equal hashes.
 */
package com.hp.wbemjaas;

import java.io.Serializable;
import java.security.Principal;

/**
 * The group of a logged in user.
 */
public class HPPrincipal implements Principal, Serializable {
    static final long serialVersionUID = 4L;

    private String name;

    public HPPrincipal(String groupName) {
        name = groupName;
    }

    public String getName() {
        return name;
    }

    /**
     * Principals of the same group name are equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof HPPrincipal))
            return false;
        String other = ((HPPrincipal)o).name;
        // Two principals with null names are equal, and a null name never equals a non-null one.
        return (name == null) ? other == null : name.equals(other);
    }

    public int hashCode() {
        return (name == null) ? 0 : name.hashCode();
    }

    public String toString() {
        return "HPPrincipal: " + name;
    }
}
