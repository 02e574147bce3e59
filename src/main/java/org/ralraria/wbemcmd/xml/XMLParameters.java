/*
 * Gives the CIM-XML attribute names, such as NAME, TYPE and ARRAYSIZE, as shared string constants
 * that attributes are looked up by when requests are parsed.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Names of the CIM-XML attributes.
 */
public interface XMLParameters {
    public static String classParamName = "CLASSNAME";
    public static String paramName = "NAME";
    public static String paramType = "TYPE";
    public static String paramClassOrigin = "CLASSORIGIN";
    public static String paramPropagated = "PROPAGATED";
    public static String paramReferenceClass = "REFERENCECLASS";
    public static String paramArraySize = "ARRAYSIZE";
}
