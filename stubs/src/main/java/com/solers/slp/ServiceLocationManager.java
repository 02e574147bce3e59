/*
 * Stand-in for the outside SLP library's com.solers.slp.ServiceLocationManager (no registry
 * serves that library). It sends nothing over the network: its Advertiser works on the plain
 * registry file shared with the C stand-in (stubs/slp), one registration a line
 * (URL, lifetime, service type, scopes, attributes, tab-separated). The file is the setting
 * "slp.registry" (given to init, else the system property), else $SLP_REGISTRY, else
 * slp-registry in the temp directory.
 */
package com.solers.slp;

import java.io.File;
import java.util.Locale;
import java.util.Properties;

public class ServiceLocationManager {

    static Properties settings = new Properties();

    public static void init(Properties properties) throws ServiceLocationException {
        settings = properties;
    }

    public static Advertiser getAdvertiser(Locale locale) throws ServiceLocationException {
        String path = settings.getProperty("slp.registry", System.getProperty("slp.registry"));
        if (path == null || path.length() == 0) {
            path = System.getenv("SLP_REGISTRY");
        }
        if (path == null || path.length() == 0) {
            path = new File(System.getProperty("java.io.tmpdir"), "slp-registry").getPath();
        }
        return new Advertiser(new File(path));
    }
}
