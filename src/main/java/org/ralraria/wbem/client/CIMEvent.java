package org.ralraria.wbem.client;

import java.io.Serializable;

/**
 * An event (indication) delivered to an IndicationHandler.
 */
public class CIMEvent implements Serializable {
    /**
     * No fields are declared here, so an instance carries no data of its own.
     */
    static final long serialVersionUID = 4L;
}
