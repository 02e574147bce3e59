/*
 * Constants for the NAME attribute of IPARAMVALUE elements. XMLClass implements this interface, so
 * every operation class uses them unqualified, both to write requests and to look parameters up
 * through XMLNode, which matches those names ignoring case.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Names of the IPARAMVALUE parameters of the intrinsic CIM operations.
 */
public interface XML {
    /**
     * Interface fields are implicitly public static final, so these cannot be reassigned even
     * though the keyword is absent.
     */
    public static String XMLP_CLASSNAME = "ClassName";
    public static String XMLP_DEEP = "DeepInheritance";
    public static String XMLP_LOCAL = "LocalOnly";
    public static String XMLP_QUAL = "IncludeQualifiers";
    public static String XMLP_ORIGIN = "IncludeClassOrigin";
    public static String XMLP_PROPERTYLIST = "PropertyList";
    public static String XMLP_INSTANCENAME = "InstanceName";
    public static String XMLP_OBJECTNAME = "ObjectName";
    public static String XMLP_ROLE = "Role";
    public static String XMLP_RESULTROLE = "ResultRole";
    public static String XMLP_RESULTCLASS = "ResultClass";
    public static String XMLP_ASSOCCLASS = "AssocClass";
    public static String XMLP_MODIFIED_CLASS = "ModifiedClass";
    public static String XMLP_PROPERTYNAME = "PropertyName";
    public static String XMLP_QUALIFIERNAME = "QualifierName";
    public static String XMLP_QUERYLANGUAGE = "QueryLanguage";
    public static String XMLP_QUERY = "Query";
}
