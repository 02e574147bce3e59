/*
 * Parses a CIM-XML request tree, dispatches the call it names, and writes a CIM-XML response to an
 * HTTPWriter. executeXML descends from the CIM element to MESSAGE, keeping its ID, then to
 * SIMPLEREQ, then to IMETHODCALL or otherwise METHODCALL, whose NAME attribute becomes the
 * function name. Intrinsic calls get a CIMOMHandleLocal bound to the namespace from
 * LOCALNAMESPACEPATH and are matched case-insensitively against a static table of XMLOperation
 * handlers. Extrinsic calls go to one shared XMLMethodCall along with a positional vector of
 * context values. Once the call element is found, handling errors become an ERROR element in a
 * complete response, written after the writer is purged.
 */
package org.ralraria.wbemcmd.xml;

import com.hp.xml.XMLWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.ThreadAttachUserName;
import org.xml.sax.SAXException;

/**
This is a set of classes and objects that implement the supported XML
over http requests for GETMETHOD and similiar methods.

 */
abstract class WBEMInput 
{
	/**
	 * One instance shared by all WBEMInput objects and threads for every extrinsic call.
	 */
	private static 	XMLMethodCall	xmlc = new XMLMethodCall();
	static final String				SUPPORTED_CIM_FUNCTIONAL_GROUPS = "basic-read, basic-write, schema-manipulation, instance-manipulation, qualifier-declaration, association-traversal";
	static final String				SUPPORTED_CIM_VALIDATION = "loosely-validating";

	/**
	 * Pairs a request method name with the handler that writes its return value.
	 */
	static private class functionDecl
	{
	    String name;
	    XMLOperation oper;

	    functionDecl(String iName, XMLOperation iOper)
	    {
			name = iName;
			oper = iOper;
	    }
	}

	/**
	 * Filled only in the static block below and then only read; lookup is a linear scan, and the
	 * first case-insensitive name match wins.
	 */
	private static Vector registeredFunctions = new Vector();
	static {
	    registeredFunctions.addElement(new functionDecl("EnumerateClasses", new XMLEnumerateClasses()));
		registeredFunctions.addElement(new functionDecl("EnumerateInstances", new XMLEnumerateInstances()));
	    registeredFunctions.addElement(new functionDecl("EnumerateClassNames", new XMLEnumerateClassNames()));
	    registeredFunctions.addElement(new functionDecl("GetClass", new XMLGetClass()));
	    registeredFunctions.addElement(new functionDecl("CreateClass", new XMLCreateClass()));
	    registeredFunctions.addElement(new functionDecl("CreateInstance", new XMLCreateInstance()));
	    registeredFunctions.addElement(new functionDecl("EnumerateInstanceNames", new XMLEnumerateInstanceNames()));
	    registeredFunctions.addElement(new functionDecl("GetInstance", new XMLGetInstance()));
	    registeredFunctions.addElement(new functionDecl("DeleteInstance", new XMLDeleteInstance()));
	    registeredFunctions.addElement(new functionDecl("DeleteClass", new XMLDeleteClass()));
		registeredFunctions.addElement(new functionDecl("ModifyClass", new XMLModifyClass()));
	    registeredFunctions.addElement(new functionDecl("ModifyInstance", new XMLModifyInstance()));

	    registeredFunctions.addElement(new functionDecl("GetProperty", new XMLGetProperty()));
	    registeredFunctions.addElement(new functionDecl("SetProperty", new XMLSetProperty()));

	    registeredFunctions.addElement(new functionDecl("SetQualifier", new XMLSetQualifier()));
	    registeredFunctions.addElement(new functionDecl("GetQualifier", new XMLGetQualifier()));
	    registeredFunctions.addElement(new functionDecl("DeleteQualifier", new XMLDeleteQualifier()));
	    registeredFunctions.addElement(new functionDecl("EnumerateQualifiers", new XMLEnumerateQualifiers()));

	    registeredFunctions.addElement(new functionDecl("AssociatorNames", new XMLAssociatorNames()));
	    registeredFunctions.addElement(new functionDecl("Associators", new XMLAssociators()));
	    registeredFunctions.addElement(new functionDecl("ReferenceNames", new XMLReferenceNames()));
	    registeredFunctions.addElement(new functionDecl("References", new XMLReferences()));

	    registeredFunctions.addElement(new functionDecl("ExecQuery", new XMLQuery()));
	}
	
	
	/**
	 * messageId and functionName are overwritten from the XML. intrinsic keeps the caller's value
	 * unless no IMETHODCALL is found, in which case it becomes false.
	 */
	protected void executeXML(XMLNode node, HTTPWriter out, boolean intrinsic, String messageId, String functionName)
		throws IOException
	{
		CIMObjectPath path = null;
		XMLNode orignode = null, 
		newnode;	
		try
		{
			node = XMLOperationGeneric.XMLGetCIMElement(node);
			if (GlobalConfig.DEBUG_XMLDECODE)Log.printlnTransaction("cim element obtained");
			
			node = node.mustFindElement(XMLNode.XML_ELEMENT_MESSAGE);
			
			// Read before dispatch so that every later error response can echo the request's ID.
			messageId = node.mustGetAttribute("ID");

			node = node.mustChildFindElementChild(XMLNode.XML_ELEMENT_SIMPLEREQ);
			// Kept only so the whole SIMPLEREQ can be dumped to stdout at 473.
			orignode = node;

			if (GlobalConfig.DEBUG_XMLDECODE) Log.printlnTransaction("simple request obtained");
			
			// findElement returns null when the element is absent, which allows the fallback;
			// mustFindElement throws a CIMException instead.
			newnode = node.findElement(XMLNode.XML_ELEMENT_IMETHODCALL);
			
			if (newnode == null)
			{	
				newnode = node.mustFindElement( XMLNode.XML_ELEMENT_METHODCALL );
				intrinsic = false;
			}
			if (newnode == null)
			{
				throw new CIMException("CIM_ERR_FAILED", "No <METHODCALL> or <IMETHODCALL> element");
			}

			functionName = newnode.mustGetAttribute("NAME");
			
			// For intrinsic calls this first child must be the LOCALNAMESPACEPATH read at 496; the
			// parameters follow it as siblings.
			newnode = newnode.getChild();
			
			if(newnode == null)
			{
				throw new CIMException("CIM_ERR_FAILED", "No element in <METHODCALL> or <IMETHODCALL>");
			}
		}
		catch (CIMException ce)
		{
			// Without the message header there is nothing to address a reply to, so the method
			// returns without writing any response.
			Log.println("ERROR: Failed to locate message header, couldn't send error to client" + ce);
			return;
		}

		// The request is serialized to a string only for console output; a serialization failure
		// is printed and does not stop processing.
		StringWriter nodeStream = new StringWriter();
		XMLWriter writer = null;
		if (writer == null)
		{
			writer = new XMLWriter();
			writer.setOutput(nodeStream);
		}
		
		try 
		{
			writer.write(orignode);
		}
		catch (Exception e)
		{
			Exception e1 = e;
			System.err.println("error: Parse error occurred - "+e1.getMessage());
			if (e1 instanceof SAXException) 
			{
				// Unwraps a SAXException so that the stack trace of its wrapped cause is printed.
				e1 = ((SAXException)e1).getException();
			}
			e1.printStackTrace(System.err);
		}
		System.out.println("Command Node is:" + nodeStream.toString());
		
		// The severity is 3 for intrinsic calls and 5 for extrinsic ones, and it is used only in
		// the extrinsic header vector at 530.
		int severity = 3;
		if (!intrinsic)
			severity = 5;
		
		if (intrinsic)
		{
			CIMOMHandle hdl;
			try
			{
				// The path has no host, only the namespace; a missing LOCALNAMESPACEPATH throws
				// and is answered with an error response at 504.
				String nameSpace = XMLClass.getNameSpace(newnode.mustElementChild(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH));
				CIMNameSpace ns = new CIMNameSpace();
				ns.setNameSpace(nameSpace);
				path = new CIMObjectPath(null, nameSpace);
				hdl = new CIMOMHandleLocal(ns);
			} 
			catch (CIMException ce)
			{
				outputError(messageId, intrinsic, functionName, ce, out);
				return;
			}
			
			// Steps past the namespace element to the first parameter; the result is null when the
			// call has no parameters.
			newnode = newnode.getNext();
			try
			{
				// executeIntrinsic answers CIMExceptions itself. Anything else that escapes, such
				// as a runtime error, is reported here as CIM_ERR_FAILED.
				executeIntrinsic(newnode,hdl,messageId,path,functionName,out);
			}
			catch (Throwable e)
			{
				outputError(messageId, intrinsic, functionName, e, out);
				System.err.println("Exception while handling request :" + e);
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				String namespace = getNamespace(newnode);
				// A positional list: namespace, the user name attached to the thread, the thread
				// name, the function name and the severity. Consumers depend on this order.
				Vector inputHeaders = new Vector();
				inputHeaders.addElement(namespace);
				inputHeaders.addElement(ThreadAttachUserName.get());
				inputHeaders.addElement( Thread.currentThread().getName());
				inputHeaders.addElement( functionName );
				inputHeaders.addElement( new Integer(severity) );
				
				executeExtrinsic(newnode, messageId, functionName, out, inputHeaders);			
			}
			catch( Throwable e )
			{
				outputError(messageId, intrinsic, functionName, e, out);
			}
		}
	}

	/**
	 * Purging first discards output already buffered, such as the opening IRETURNVALUE tags from
	 * executeIntrinsic, so the client receives only the error envelope.
	 */
	private void outputError(String messageId, boolean intrinsic, String functionName, CIMException ce, HTTPWriter out)
	{
		out.purge();
		out.makeHeader(messageId);
		out.println("<SIMPLERSP>");
		if (intrinsic)
		{
	    	out.println("<IMETHODRESPONSE NAME=\"" + functionName + "\">");		
		}
		else
		{
	    	out.println("<METHODRESPONSE NAME=\"" + functionName + "\">");
		}
		String cimError = ce.getID();
		// Maps the CIM error ID string to the numeric code placed in the CODE attribute; the
		// description is XML-escaped because it holds free exception text.
		int errorCode = ce.getXmlCode(cimError);
		out.println("<ERROR CODE=\""+errorCode+"\" DESCRIPTION=\"" + XMLCIM.xmlCIMEscape.XMLEscape(ce.toString()) + "\"></ERROR>");	    
		if (intrinsic)
		{
	    	out.println("</IMETHODRESPONSE>");		
		}
		else
		{
	    	out.println("</METHODRESPONSE>");
		}
		out.println("</SIMPLERSP></MESSAGE></CIM>");
		try
		{
			// A failure to flush is only logged; the client then gets no response.
			out.flush();
		}
		catch (HTTPException ice)
		{
			Log.println("Failed to write response, exception=" + ice.toString());
		}
		Log.println("BAD METHOD, function not executed, exception=" + ce);
	}

	private void outputError(String messageId, boolean intrinsic, String functionName, Throwable e, HTTPWriter out)
	{
		// Any other Throwable is wrapped as CIM_ERR_FAILED so it uses the same error envelope.
		outputError(messageId, intrinsic, functionName, new CIMException("CIM_ERR_FAILED", e), out);
	}
	
	private void executeIntrinsic(XMLNode node, CIMOMHandle hdl, String messageId, CIMObjectPath path, String functionName, HTTPWriter out)
		throws IOException
	{
		try
		{		
			if (node != null)
			{
				// Moves to the first IPARAMVALUE; a parameterless call keeps node null, and the
				// handler receives that null.
				node = node.mustFindElement( XMLNode.XML_ELEMENT_IPARAMVALUE );
			}
			int rSize = registeredFunctions.size();
			for (int i = 0; i < rSize; i++)
			{
				functionDecl fd = (functionDecl)registeredFunctions.elementAt(i);
				// Matching ignores case, so a request for "getinstance" runs the GetInstance
				// handler.
				if (fd.name.equalsIgnoreCase(functionName))
				{
		    		// The header and opening tags are written before the handler runs; if the
		    		// handler throws a CIMException, outputError purges them.
		    		out.makeHeader(messageId);
		    		out.println("<SIMPLERSP><IMETHODRESPONSE NAME=\"" + functionName + "\"><IRETURNVALUE>");
		 				fd.oper.execute(out, node,path, hdl);
		    		out.println("</IRETURNVALUE></IMETHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
		    		try
		    		{
						out.flush();
		    		}
		    		catch (HTTPException ce)
		    		{
		    	 		throw new CIMException("CIM_ERR_NOT_SUPPORTED", ce.toString());
		    		}
		    		return;
				}
			}
			// Reached only when no table entry matches the name; the client gets a
			// CIM_ERR_NOT_FOUND error response.
			throw new CIMException("CIM_ERR_NOT_FOUND");
		}
		catch (CIMException ce)
		{
			Log.println("Exception during intrinsic function:" + ce);
			outputError(messageId,true, functionName, ce, out);
		}
		catch (MalformedURLException ce)
		{
			Log.println("Exception during intrinsic function:" + ce);
			// The original message is dropped; the client sees only CIM_ERR_FAILED.
			outputError(messageId,true, functionName, new CIMException("CIM_ERR_FAILED"), out);
		}
	}
	
	private void executeExtrinsic(XMLNode node, String messageId, String functionName, HTTPWriter out, 
								Vector inputHeaders )
		throws IOException
	{
		try 
		{
			if (GlobalConfig.DEBUG_XMLDECODE)Log.println("wanting to execute :" + functionName);
			// Other throwables leave this method and are caught by executeXML at 534, which
			// answers with CIM_ERR_FAILED.
			out.makeHeader(messageId);
			out.println("<SIMPLERSP><METHODRESPONSE NAME=\"" + functionName + "\">");
			xmlc.extrinsicMethod(out, node, functionName, inputHeaders );
			out.println("</METHODRESPONSE></SIMPLERSP></MESSAGE></CIM>");
			try
			{
				out.flush();
			}
			catch ( HTTPException ce )
			{
				throw new CIMException("CIM_ERR_NOT_SUPPORTED", ce.toString());
			}
		}
		catch( CIMException ce )
		{
			outputError(messageId, false, functionName, ce, out);
		}
	}

    /**
     * Joins the NAME attributes of the LOCALNAMESPACEPATH children with "/", e.g. children root
     * and cimv2 give "root/cimv2". Any node other than LOCALINSTANCEPATH or LOCALCLASSPATH yields
     * "". An exception midway is printed, and the part built so far is returned.
     */
    public String getNamespace (XMLNode node)
    {
    	StringBuffer sb = new StringBuffer();
		String namespace;
		
		try
		{
			if (node != null && (node.getToken()==XMLNode.XML_ELEMENT_LOCALINSTANCEPATH
				|| node.getToken()==XMLNode.XML_ELEMENT_LOCALCLASSPATH))
			{
				XMLNode lresult = node.getChild();
			
				if (lresult != null && lresult.getToken()==XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH)
				{
					XMLNode ns = lresult.getChild();
					namespace = null;
			
					while (ns != null)
					{
						namespace = ns.mustGetAttribute(XMLParameters.paramName);
						if (sb.length()==0)
						{
					    	sb.append(namespace);
						}
						else
						{
					    	sb.append("/" + namespace);
						}
					    ns = ns.getNext();
					}
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while getting the namespace");
			e.printStackTrace();
		}
		
		return sb.toString();
    }
	
}
