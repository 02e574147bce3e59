/*
 * Declares an audit sink whose log file can be named, with two log overloads taking the same call
 * context and the input parameters either as an XML node or as a ready-made Vector.
 */
package com.hp.utils;

import java.util.Vector;

import org.ralraria.wbemcmd.xml.XMLNode;

public interface AuditLog {
    
    public void setAuditLogFilename(
				    String filename);
    
    public void log(
		    String namespace,
		    String user,
		    String threadName,
		    String function,
		    int severity,
		    XMLNode node);
    
    public void log(
		    String namespace,
		    String user,
		    String threadName,
		    String function,
		    int severity,
		    Vector input);
    
} // AuditLog
