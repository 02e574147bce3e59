package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A host and namespace name.
 */
public class CIMNameSpace implements Serializable {
    static final long serialVersionUID = 4L;

    public CIMNameSpace() {
    }

    public CIMNameSpace(String host, String ns) {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getHost() {
        throw new UnsupportedOperationException("pending: model");
    }

    public void setHost(String host) {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getNameSpace() {
        throw new UnsupportedOperationException("pending: model");
    }

    public void setNameSpace(String ns) {
        throw new UnsupportedOperationException("pending: model");
    }

    public URL getHostURL() {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toXml(boolean local) throws MalformedURLException {
        throw new UnsupportedOperationException("pending: model");
    }
}
