/*
 * Stand-in for the outside SLP library's com.solers.slp.Advertiser (no registry serves that
 * library).
 */
package com.solers.slp;

public class Advertiser {

    public void deregister(ServiceURL url) throws ServiceLocationException {
        throw new UnsupportedOperationException("pending: slp");
    }
}
