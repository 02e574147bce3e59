/*
 * Holds one XML attribute as an immutable name and value pair.
 */
package org.ralraria.wbemcmd.xml;

/**
 * Class: XMLAttribute
 *
 */
public class XMLAttribute {
	String name;
	String value;
	
	public XMLAttribute(String iName, String iValue) {
        name = iName;
        value = iValue;
	}
	
	public String getName() {
		return name;
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * Package-private overload matching both strings exactly; a null name or value raises
	 * NullPointerException.
	 */
	boolean equals(XMLAttribute attr) {
		if(name.equals(attr.name) && value.equals(attr.value)) {
			return true;
		}
		
		return false;
	}
}
