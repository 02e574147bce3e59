/*
 * Stand-in for the outside SLP library's com.solers.slp.ServiceURL (no registry serves that
 * library).
 */
package com.solers.slp;

public class ServiceURL {

    public ServiceURL(String url, int lifetime) {
        throw new UnsupportedOperationException("pending: slp");
    }
}
