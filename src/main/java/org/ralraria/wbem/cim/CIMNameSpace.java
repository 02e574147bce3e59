package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import org.ralraria.wbemcmd.xml.XMLCIM;

/**
 * A host and namespace name.
 */
public class CIMNameSpace implements Serializable {
    static final long serialVersionUID = 4L;

    private String host = null;
    private String nameSpace = null;

    public CIMNameSpace() {
    }

    public CIMNameSpace(String host, String ns) {
        this.host = host;
        nameSpace = ns;
    }

    /**
     * @return the host, or null when it is unset or "$$Not$$Set$$" (a local path)
     */
    public String getHost() {
        if (host == null || host.equals(CIMObjectPath.NOT_SET))
            return null;
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getNameSpace() {
        return nameSpace;
    }

    public void setNameSpace(String ns) {
        nameSpace = ns;
    }

    /**
     * The host as a URL: "http://h:5988", "https://h", "h:5988" or "h", http when no scheme is
     * given.
     *
     * @return the URL, or null when the host is unset or not a URL
     */
    public URL getHostURL() {
        String h = getHost();
        if (h == null)
            return null;
        if (h.indexOf("://") < 0)
            h = "http://" + h;
        try {
            return new URL(h);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * @param local true for a LOCALNAMESPACEPATH with one NAMESPACE per "/" segment, false for a
     * NAMESPACEPATH with HOST (empty when unset) and that LOCALNAMESPACEPATH
     */
    public String toXml(boolean local) throws MalformedURLException {
        StringBuffer text = new StringBuffer("<LOCALNAMESPACEPATH>");
        if (nameSpace != null) {
            // Empty segments are skipped: "/root//cimv2/" yields two NAMESPACE elements, root and
            // cimv2. A null namespace gives an empty LOCALNAMESPACEPATH.
            StringTokenizer stok = new StringTokenizer(nameSpace, "/");
            while (stok.hasMoreTokens()) {
                text.append("<NAMESPACE NAME=\"" + XMLCIM.xmlCIMEscape.XMLEscape(stok.nextToken())
                            + "\"/>");
            }
        }
        text.append("</LOCALNAMESPACEPATH>");
        if (local)
            return text.toString();
        String h = getHost();
        return "<NAMESPACEPATH><HOST>" + (h == null ? "" : XMLCIM.xmlCIMEscape.XMLEscape(h))
               + "</HOST>" + text + "</NAMESPACEPATH>";
    }

    /**
     * @return "//host/namespace", as an object path names them
     */
    public String toString() {
        // Reads the raw fields, so an unset part prints as "null" and the NOT_SET host is kept,
        // unlike getHost.
        return "//" + host + "/" + nameSpace;
    }
}
