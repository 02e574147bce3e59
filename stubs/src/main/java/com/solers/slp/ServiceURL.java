/*
 * Stand-in for the outside SLP library's com.solers.slp.ServiceURL (no registry serves that
 * library).
 */
package com.solers.slp;

public class ServiceURL {

    String url;

    /**
     * A service URL ("type://address...") living 0 to 65535 seconds; otherwise
     * IllegalArgumentException.
     */
    public ServiceURL(String url, int lifetime) {
        if (url == null || url.indexOf("://") < 1 || lifetime < 0 || lifetime > 65535) {
            throw new IllegalArgumentException("bad service URL or lifetime: " + url + ", "
                                               + lifetime);
        }
        this.url = url;
    }
}
