package com.hp.wbemjaas;

import java.io.Serializable;
import java.security.Principal;

/**
 * The group of a logged in user.
 */
public class HPPrincipal implements Principal, Serializable {
    static final long serialVersionUID = 4L;

    public HPPrincipal(String groupName) {
        throw new UnsupportedOperationException("pending: server");
    }

    public String getName() {
        throw new UnsupportedOperationException("pending: server");
    }
}
