/*
 * Stand-in for the outside SLP library's com.solers.slp.ServiceLocationManager (no registry
 * serves that library).
 */
package com.solers.slp;

import java.util.Locale;
import java.util.Properties;

public class ServiceLocationManager {

    public static void init(Properties properties) throws ServiceLocationException {
        throw new UnsupportedOperationException("pending: slp");
    }

    public static Advertiser getAdvertiser(Locale locale) throws ServiceLocationException {
        throw new UnsupportedOperationException("pending: slp");
    }
}
