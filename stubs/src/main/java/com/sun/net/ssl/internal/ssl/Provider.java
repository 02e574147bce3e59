/*
 * Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, which JDK 17
 * no longer has. Adding it registers a provider that offers no services, so the JDK's own TLS
 * provider (SunJSSE) keeps doing the work.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    static final long serialVersionUID = 4L;

    public Provider() {
        super("OldJSSE", "17", "stand-in for the old JSSE provider; TLS is served by SunJSSE");
    }
}
