/*
 * Stand-in for the outside SLP library's com.solers.slp.ServiceLocationException (no registry
 * serves that library).
 */
package com.solers.slp;

public class ServiceLocationException extends Exception {
    static final long serialVersionUID = 4L;

    public ServiceLocationException(String message) {
        super(message);
    }
}
