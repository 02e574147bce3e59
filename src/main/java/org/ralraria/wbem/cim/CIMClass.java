package org.ralraria.wbem.cim;

import java.io.Serializable;
import java.net.MalformedURLException;

import org.w3c.dom.Node;

/**
 * CIM model class element.
 */
public class CIMClass implements Serializable {
    static final long serialVersionUID = 4L;

    public CIMClass() {
    }

    /**
     * Construct a class from its CLASS element.
     */
    public CIMClass(Node node) {
        throw new UnsupportedOperationException("pending: model");
    }

    public String getName() {
        throw new UnsupportedOperationException("pending: model");
    }

    public CIMInstance newInstance() {
        throw new UnsupportedOperationException("pending: model");
    }

    public CIMMethod getMethod(String name) {
        throw new UnsupportedOperationException("pending: model");
    }

    public CIMClass filterProperties(String[] propertyList, boolean includeQualifiers,
                                     boolean includeClassOrigin, boolean localOnly,
                                     boolean keepKeys) {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toXml(boolean includeQualifiers) throws MalformedURLException {
        throw new UnsupportedOperationException("pending: model");
    }

    public String toXml(boolean localOnly, boolean includeQualifiers,
                        boolean includeClassOrigin, String[] propertyList) {
        throw new UnsupportedOperationException("pending: model");
    }
}
