/*
 * Appends readable audit records to a text file. The XMLNode overload first turns the PARAMVALUE
 * nodes that follow the given node into "name : value" strings through getInputParameters, which
 * hands each one to getValue, getReference or getValueArray according to its child's token. The
 * Vector overload takes such strings as given. Both log methods are synchronized and share
 * m_writer, which openAuditLogFile sets and closeAuditLogFile closes within each call.
 */
package com.hp.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParameters;

public class AuditLogSMIS implements AuditLog {
    
    /**
     * Opened in append mode on every log call; the no-argument constructor leaves it null, so it
     * must be set before logging.
     */
    public String m_auditLogFilename;
    /**
     * Only meaningful between openAuditLogFile and closeAuditLogFile inside one synchronized log
     * call.
     */
    public PrintWriter m_writer;
    public AuditLogSMIS()
    {
    }
    
    public AuditLogSMIS(
			String filename)
    {
	m_auditLogFilename=filename;
    }
    
    public void setAuditLogFilename(
				    String filename)
    {
	m_auditLogFilename = filename;
    }
    
    public synchronized void log(
		    String namespace,
		    String user,
		    String threadName,
		    String function,
		    int severity,
		    XMLNode node)
    {
	// The file is opened for append and closed again on every call, so each record is flushed
	// before returning; if the open fails, the record is dropped (the failure is printed).
	if (openAuditLogFile() != 0)
	    return;
	// Failures while reading the node are caught inside, so whatever was collected before the
	// failure is still logged.
	Vector input = getInputParameters(node);
	
	StringBuffer sb = new StringBuffer();
	sb.append("\n\n");
	// Each record starts with two blank lines and the Date.toString() of the time of writing, then
	// one "Label : value" line per field.
	sb.append(new Date().toString()+"\n");
	sb.append("User : "+user+"\n");
	sb.append("Thread Name : "+threadName+"\n");
	sb.append("Function : "+function+"\n");
	sb.append("Severity : "+severity+"\n");
	sb.append("Namespace : "+namespace+"\n");
	
	sb.append("\n");
	sb.append("Input Parameters : \n");
	for (int i=0; i<input.size(); i++)
	{
	    sb.append(input.elementAt(i)+"\n");
	}	
	
	m_writer.println(sb.toString());
	
	closeAuditLogFile();
    }

    /**
     * Returns 0 on success and -1 when the FileWriter cannot be opened; m_writer is not reassigned
     * in that case.
     */
    public int openAuditLogFile()
    {
	try
	{
	    m_writer = new PrintWriter(
				       new BufferedWriter(
							  new FileWriter(
									 m_auditLogFilename, true)));
	}
	catch(IOException e)
	{
	    System.out.println("Error while opening audit log file "
			       +m_auditLogFilename);
	    e.printStackTrace();
	    return -1;
	}
		
	return 0;
    }
    
    /**
     * Returns -1 on any exception from close, including a null writer when no file was ever
     * opened.
     */
    public int closeAuditLogFile()
    {
	try
	{
	    m_writer.close();
	}
	catch(Exception io)
	{
	    System.out.println("Could not close file");
	    io.printStackTrace();
	    return -1;
	}
	
	return 0;
    }
    
    public Vector getInputParameters(
				     XMLNode node)
    {
	Vector input = new Vector();
	
	try
	{
	    if (node != null)
	    {
		// The passed node itself is not examined; parameters are looked for only among the nodes
		// reached by getNext after it.
		node = node.getNext();
	    }
	    
	    while (node!=null)
	    {
		// Other node kinds are passed over.
		if (node.getToken() == node.XML_ELEMENT_PARAMVALUE)
		{
		    getParameterValue(node, input);
		}
		node = node.getNext();
	    }
	}
	catch(Exception e)
	{
	    System.out.println("Caught exception while getting the input paameters");
	    e.printStackTrace();
	}
	
	
	System.out.println("INPUT PARAMETERS");
	for (int i=0; i<input.size(); i++)
	{
	    // Every element is a String built by the get helpers, so the cast holds.
	    System.out.println((String)input.elementAt(i));
	}
	
	return input;
    }
    
    public void getParameterValue(
				  XMLNode paramValueNode,
				  Vector input)
    {
	try
	{
	    int token = paramValueNode.getToken();
	    // An exception here or below lands in the catch at the end, so the parameter is skipped.
	    String paramName = paramValueNode.mustGetAttribute(XMLParameters.paramName);
	    XMLNode valueNode = paramValueNode.getChild();
	    
	    if (valueNode!=null)
	    {
		token = valueNode.getToken();
	    }
	    else
	    {
		// A PARAMVALUE with no child gets -1 here, but the comparison below still reads a constant
		// through the null valueNode; any resulting exception is caught and the parameter is
		// skipped.
		token = -1;
	    }
	    
	    System.out.println("next Token : "+token);
	    
	    // At most one helper runs per parameter; a child with any other token adds nothing to
	    // input.
	    if (token == valueNode.XML_ELEMENT_VALUE)
	    {
		getValue(valueNode, paramName, input);
	    }
	    else if (token == valueNode.XML_ELEMENT_VALUE_REFERENCE)
	    {
		getReference(valueNode, paramName, input);
	    }
	    else if (token == valueNode.XML_ELEMENT_VALUE_ARRAY)
	    {
		getValueArray(valueNode, paramName, input);
	    }
	}
	catch(Exception e)
	{
	    System.out.println("Caught exception while getting the paameter value");
	    e.printStackTrace();
	}
	
    }
    
    public void getValue(
			 XMLNode valueNode,
			 String paramName,
			 Vector input)
    {
	String value = valueNode.getText();
	// Example: parameter Name whose value text is disk1 yields "Name : disk1".
	input.addElement(paramName+" : "+value);
    }
    
    public void getValueArray(
			      XMLNode valueArrayNode,
			      String paramName,
			      Vector input)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(paramName+" : ");
	
	XMLNode itemNode = valueArrayNode.getChild();
	while (itemNode!=null)
	{
	    String item = itemNode.getText();
	    // Each item is followed by a space, so items a and b give "Param : a b " with a trailing
	    // space; an empty array gives "Param : ".
	    sb.append(item+" ");
	    itemNode = itemNode.getNext();
	}
	
	input.addElement(sb.toString());
    }
    
    public void getReference(
			     XMLNode valueRefNode,
			     String paramName,
			     Vector input)
    {
	StringBuffer sb = new StringBuffer();
	sb.append(paramName+" : ");
	
	XMLNode refNode = valueRefNode.getChild();
	// The first child of the reference node is taken as the object path and printed with its
	// toString.
	CIMObjectPath cop = new CIMObjectPath(refNode);
	sb.append(cop.toString());
	
	input.addElement(sb.toString());
    }
    
    /**
     * Same record layout as the XMLNode overload, but the caller's elements are printed one per
     * line as given.
     */
    public synchronized void log(
		    String namespace,
		    String user,
		    String threadName,
		    String function,
		    int severity,
		    Vector input)
    {
	if (openAuditLogFile() != 0)
	    return;
	
	StringBuffer sb = new StringBuffer();
	sb.append("\n\n");
	sb.append(new Date().toString()+"\n");
	sb.append("User : "+user+"\n");
	sb.append("Thread Name : "+threadName+"\n");
	sb.append("Function : "+function+"\n");
	sb.append("Severity : "+severity+"\n");
	sb.append("Namespace : "+namespace+"\n");
	
	sb.append("\n");
	sb.append("Input Parameters : \n");
	for (int i=0; i<input.size(); i++)
	{
	    sb.append(input.elementAt(i)+"\n");
	}	
	
	m_writer.println(sb.toString());
	
	closeAuditLogFile();
    }
} // AuditLogSMIS
