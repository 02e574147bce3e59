/*
 * Stand-in for the outside SLP library's com.solers.slp.Advertiser (no registry serves that
 * library). It deregisters from the registry file that ServiceLocationManager names.
 */
package com.solers.slp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

public class Advertiser {

    File registry;

    Advertiser(File registry) {
        this.registry = registry;
    }

    /**
     * Removes every registration of the URL (compared ignoring case); throws when there is none
     * or the registry can't be read or written.
     */
    public void deregister(ServiceURL url) throws ServiceLocationException {
        Vector kept = new Vector();
        boolean found = false;
        try {
            if (registry.exists()) {
                BufferedReader in = new BufferedReader(new FileReader(registry));
                String line;
                while ((line = in.readLine()) != null) {
                    int tab = line.indexOf('\t');
                    if ((tab < 0 ? line : line.substring(0, tab)).equalsIgnoreCase(url.url)) {
                        found = true;
                    } else {
                        kept.addElement(line);
                    }
                }
                in.close();
            }
            if (!found) {
                throw new ServiceLocationException("SLP_INVALID_REGISTRATION: " + url.url
                                                   + " is not registered");
            }
            PrintWriter out = new PrintWriter(new FileWriter(registry));
            for (Enumeration e = kept.elements(); e.hasMoreElements();) {
                out.println(e.nextElement());
            }
            out.close();
            if (out.checkError()) {
                throw new IOException("could not write " + registry);
            }
        } catch (IOException e) {
            throw new ServiceLocationException(e.toString());
        }
    }
}
