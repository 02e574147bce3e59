package org.ralraria.wbemcmd.cimom;

/**
 * The features a CIMOM announces.
 */
public class CIMFeatures {

    /**
     * Each of the three fields stays null unless code in this package or a subclass sets it, and
     * its getter then returns null.
     */
    protected String protocolVersion = null;
    protected String functionalGroups = null;
    protected String validation = null;

    /**
     * @return the CIM protocol version, e.g. "1.0"
     */
    public String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * @return the supported functional groups, comma separated
     */
    public String getSupportedFunctionalGroups() {
        return functionalGroups;
    }

    /**
     * @return the validation the server applies, e.g. "loosely-validating"
     */
    public String getValidation() {
        return validation;
    }
}
