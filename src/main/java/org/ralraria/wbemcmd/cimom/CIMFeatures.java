package org.ralraria.wbemcmd.cimom;

/**
 * The features a CIMOM announces.
 */
public class CIMFeatures {
}
