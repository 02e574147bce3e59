package org.ralraria.wbemcmd.xml;

/**
 * CIM-XML error codes (DSP0200) of the ERROR element.
 */
public class XMLError {
    /**
     * Same code as errorIds[3] in XMLClass, CIM_ERR_INVALID_PARAMETER, since index is code minus
     * one.
     */
    public static int XML_ERR_INVALID_PARAMETER = 4;
}
