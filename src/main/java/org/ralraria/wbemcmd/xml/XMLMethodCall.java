/*
 * Carries extrinsic CIM method calls in both directions. On the serving side, extrinsicMethod
 * reads a class or instance path from the request and opens a local handle on its namespace. It
 * finds the method on the class, casts the PARAMVALUE arguments to the declared types through
 * getParameters, writes an audit record, invokes the method, and prints a RETURNVALUE followed by
 * the out parameters. On the requesting side, methodCall builds the path text and the argument
 * XML, sends the call, and rebuilds the return value and, through getOutParameters, the out
 * parameters. The generic execute entry always rejects the call.
 */
package org.ralraria.wbemcmd.xml;

import com.hp.utils.AuditLog;

import java.net.MalformedURLException;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMMethod;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMParameter;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifier;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMOMCast;
import org.ralraria.wbemcmd.cimom.CIMOMHandleLocal;

public class XMLMethodCall extends XMLClass {

	static int[] allowedElements = {
		XMLNode.XML_ELEMENT_PARAMVALUE
	};

	/**
	 * Built once when the class loads, holding only the parameter-name attribute.
	 */
	static Vector allowedAttrs;
		
		static {
			allowedAttrs = new Vector();
			allowedAttrs.addElement(new XMLAttribute(paramName,
					XMLP_PROPERTYNAME));
		}

	/**
	 * Walks the sibling chain from node. For each PARAMVALUE whose NAME matches a declared
	 * parameter (case ignored), it casts the child value to that parameter's type and appends it
	 * to params. The value is appended bare or wrapped in a CIMProperty, depending on
	 * GlobalConfig.callMethodsWithValues. Arguments with no child value or no matching declaration
	 * are skipped, so params follows request order, not declaration order. A PARAMVALUE without
	 * NAME throws. The loop runs to the end of the chain, so the node returned is always null.
	 */
	private static XMLNode getParameters(XMLNode node, Vector paramlist, Vector params) throws
	CIMException
	{
		XMLNode childNode;
		CIMValue value;
		String parameterName;
		CIMValue castValue;
        for (; node != null; node = node.getNext()) {
				if (node.getToken() == node.XML_ELEMENT_PARAMVALUE) {

					parameterName = node.getAttribute(paramName);

					if (parameterName == null)
						throw new CIMException("can't find parameterName Name");
					childNode = node.getChild();
					if (childNode != null) {
						value = new CIMValue(childNode);
						for (int i = 0; i < paramlist.size(); i++) {
							CIMParameter cpa = (CIMParameter)paramlist.elementAt(i);
							
							if (cpa.getName().equalsIgnoreCase(parameterName)) {
								// found a parameter, need to: cast the value to
								// the valid datatype
								// add a CIMProperty
								castValue = CIMOMCast.castDataType(value,cpa.getType());
								if(GlobalConfig.callMethodsWithValues) {
									params.addElement(castValue);
								} else {
									params.addElement(new CIMProperty(parameterName,castValue));
								}
								// Only the first matching declaration is used.
								break;
							}
						}
					}
				}
			}
        return node;
	}

	/**
	 * Always throws CIM_ERR_NOT_SUPPORTED; invocations are handled by extrinsicMethod instead.
	 */
	public void execute(HTTPWriter pw, XMLNode node, 
			CIMObjectPath path, CIMOMHandle hdl) throws CIMException,
	MalformedURLException
	{
		throw new CIMException(CIMException.CIM_ERR_NOT_SUPPORTED);		
	}            

	/**
	 * node must be the LOCALCLASSPATH or LOCALINSTANCEPATH element, with the PARAMVALUE arguments
	 * as its following siblings. inputHeaders must hold four Strings and then an Integer at
	 * positions 0 to 4. All five go to the audit log, and element 0 also selects which log is
	 * used.
	 */
	public void extrinsicMethod(HTTPWriter pw, XMLNode node, 
			String methodName, Vector inputHeaders)
	throws CIMException, MalformedURLException
	{
		int token;
		Vector inParams = new Vector ();
		Vector outParams = new Vector ();
		CIMObjectPath instancePath = null;
		CIMInstance instance = null;
		CIMOMHandle hdl=null;
		
		CIMClass cimc;
		
		token = node.getToken();
		
		/*If this is a class extrinsic method*/
		if (token == node.XML_ELEMENT_LOCALCLASSPATH) {
			XMLNode pathNode = node.getChild();
			if(pathNode == null)
				throw(new CIMException(CIMException.CIM_ERR_FAILED, "no class path"));
			pathNode.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
			instancePath = new CIMObjectPath();
			instancePath.setNameSpace(getNameSpace(pathNode.getChild()));
			pathNode = pathNode.mustNextElement(XMLNode.XML_ELEMENT_CLASSNAME);
			// A new path is built so that it carries the class name together with the namespace
			// just parsed.
			instancePath = new CIMObjectPath(pathNode.mustGetAttribute("NAME"), instancePath.getNameSpace());
			CIMNameSpace ns = new CIMNameSpace();
			ns.setNameSpace(instancePath.getNameSpace());
			hdl = new CIMOMHandleLocal(ns);
			cimc = hdl.getClass(instancePath, false);
			// Moving past the path element leaves node at the first argument.
			node = node.getNext();
		}
		else {
			/*Otherwise this is an instance extrinsic method*/
			if (token == node.XML_ELEMENT_LOCALINSTANCEPATH) {
				XMLNode pathNode = node.getChild();
				if(pathNode == null)
					throw(new CIMException(CIMException.CIM_ERR_FAILED, "no localinstance path"));
				pathNode.mustElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
				instancePath = new CIMObjectPath();
				instancePath.setNameSpace(getNameSpace(pathNode.getChild()));
				pathNode = pathNode.mustNextElement(XMLNode.XML_ELEMENT_INSTANCENAME);
				getInstanceName(pathNode, instancePath);
				CIMNameSpace ns = new CIMNameSpace();
				ns.setNameSpace(instancePath.getNameSpace());
				hdl = new CIMOMHandleLocal(ns);
				// The instance is fetched only to learn its class name, because the method is
				// looked up on, and called through, that class (perhaps a subclass of the one in
				// the path).
				instance = hdl.getInstance(instancePath, false);
				CIMObjectPath classPath = new CIMObjectPath(instance.getClassName(),
						instancePath.getNameSpace());
				cimc = hdl.getClass(classPath, false);
				// invokeMethod then receives the instance path under the instance's actual class
				// name.
				instancePath.setObjectName(instance.getClassName());
				node = node.getNext();
			}
			else {
				// Any other element is rejected, and its token number is reported.
				throw(new CIMException(CIMException.CIM_ERR_FAILED, "Bad path for method invoke, found " + token));
			}
		}

		if(cimc == null)
		    throw(new CIMException(CIMException.CIM_ERR_NOT_FOUND,
					"Class was null"));
		CIMMethod method = cimc.getMethod(methodName);
		if(method == null)
		    throw(new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND,
					"Looking for method " + methodName));
		Vector parameters = method.getParameters();
		
		node = getParameters(node, parameters, inParams);

		CIMValue cv;

		// The audit record is written before the invocation, so a call that fails afterwards is
		// still logged together with its cast arguments.
		com.hp.utils.AuditLog al = GlobalConfig.GetAuditLog((String)inputHeaders.elementAt(0));
		al.log((String)inputHeaders.elementAt(0), (String)inputHeaders.elementAt(1), (String)inputHeaders.elementAt(2), (String)inputHeaders.elementAt(3), ((Integer) inputHeaders.elementAt(4)).intValue(), inParams);

		// invokeMethod fills outParams. The loop below requires each entry to be a CIMProperty.
		cv = hdl.invokeMethod(instancePath, methodName, inParams, outParams);

		StringBuffer buf = new StringBuffer();
		// The type attribute comes from the returned value's own type, not from the method
		// declaration; a null value has none.
		buf.append("<RETURNVALUE");
		if(cv != null)
		    buf.append(" PARAMTYPE=\"" + CIMDataType.convertTypeEnumToString(cv.getType().getType()) + "\"");
		buf.append(">");
		pw.println(buf.toString());
	
		if(cv != null) {
		    pw.println(cv.toXml());
		}
		pw.println("</RETURNVALUE>");
		
		if (parameters == null) {
			// nothing to do
			return;
		}

		CIMProperty cp;

		// Each out parameter is printed as a PARAMVALUE. Any entry that isn't a CIMProperty aborts
		// with CIM_ERR_FAILED, even though the RETURNVALUE has already been printed.
		for (int i = 0; i < outParams.size(); i++) {
			Object o = outParams.elementAt(i);
			if(o instanceof CIMProperty) {
			cp = (CIMProperty)o;
			pw.println(outputParameter(cp.getName(), cp.getValue()));
			} else {
				throw new CIMException(CIMException.CIM_ERR_FAILED, "Expected a CIMValue or CIMProperty instance but received " + o);
			}
		}
	}

	/**
	 * A path with keys is treated as an instance: the instance is fetched to check that it exists,
	 * and it is sent as LOCALINSTANCEPATH. A path without keys is sent as LOCALCLASSPATH. In both
	 * cases the class is fetched for its parameter declarations, and for instances the object name
	 * of path is changed in place. inParams must hold CIMProperty entries; outParams is filled by
	 * position among the declared out parameters.
	 */
	public static CIMValue methodCall(HTTPOutput output, CIMObjectPath path,
			String methodName, 
			Vector inParams, Vector outParams)
	throws CIMException
	{
		XMLNode result;
		CIMClass cl=null;
		String pathText = null;
		try {
			if (path.getKeys() != null && path.getKeys().size() > 0) {
				CIMInstance ci = XMLGetInstance.getInstance(output, path, false);
				if (ci == null) {
					throw new CIMException(CIMException.CIM_ERR_NOT_FOUND, "Looking for instance " + path);
				}
				pathText = "<LOCALINSTANCEPATH>" + path.getFullNameSpace().toXml(true) +
				instanceNameToKey(path,null) + 
				"</LOCALINSTANCEPATH>";
				// pathText already holds the keys, so the object name is switched to the
				// instance's class name only after that text is built, and the class, whose
				// method is looked up below, is fetched by that name.
				path.setObjectName(ci.getClassName());
				cl = XMLGetClass.getClass(output, path, false);
			}
			else {
				cl = XMLGetClass.getClass(output, path, false);
				// The class path holds only the namespace and CLASSNAME; the arguments are
				// appended to pathText below.
				pathText = "<LOCALCLASSPATH>" + path.getFullNameSpace().toXml(true) +
				"<CLASSNAME NAME=\"" + path.getObjectName() + "\"/>" + 
				"</LOCALCLASSPATH>";
			}
		}
		catch(MalformedURLException me) {
			// A MalformedURLException raised while building either path becomes a plain
			// CIMException.
			throw new CIMException("Failed to build request for execution");
		}

		output.setMethod(methodName);
		CIMProperty cp;
		// Entries that are null, have no value, or hold a null value are left out of the request.
		if (inParams != null) {
			for (int i = 0; i < inParams.size(); i++) {
						cp = (CIMProperty)inParams.elementAt(i);
                if (cp != null && cp.getValue() != null && !cp.getValue().isNullValue()) {
						pathText += outputParameter(cp.getName(), cp.getValue());
				}
			}
		}
		result = extrinsicMethod(output, path, methodName, pathText);

		// The method is looked up only after the call has been sent, so a missing declaration is
		// reported after the server has already run it.
		CIMMethod method = cl.getMethod(methodName);
		if(method == null)
		    throw(new CIMException(CIMException.CIM_ERR_METHOD_NOT_FOUND,
					"Looking for method " + methodName));
		Vector parameters = method.getParameters();

		CIMValue retVal;
		// The first child of the reply, if any, must be a VALUE element. Its text becomes the return
		// value with predefined type 9, whatever the method declares; an empty RETURNVALUE gives null.
		XMLNode retValNode = result.getChild();
		result.getNext();
		if(retValNode != null && retValNode.getToken() != XMLNode.XML_ELEMENT_VALUE) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}

		retVal = (retValNode == null) ? null
			: new CIMValue(retValNode.getUnescapeText(), CIMDataType.getPredefinedType(9));
		// Out parameters are read from the siblings that follow result.
		getOutParameters(result, parameters, outParams);

		return retVal;
	}

	/**
	 * Skips node itself, then handles each later PARAMVALUE that matches a declared parameter. Its
	 * cast value goes into params at the index given by how many out-qualified declarations come
	 * before it, and params is padded with nulls as needed. Example: with declarations In1 (no
	 * out), Out1 (out) and Out2 (out), a reply named Out2 passes In1 uncounted and counts Out1.
	 * That gives cnt 1, so params becomes [null, Out2].
	 */
	private static XMLNode getOutParameters(XMLNode node, Vector paramlist, Vector params) throws
	CIMException
	{
		XMLNode childNode;
		CIMValue value;
		String parameterName;
		CIMValue castValue;
		
		node = node.getNext();
		
        for ( ; node != null; node = node.getNext()) {
				if (node.getToken() == node.XML_ELEMENT_PARAMVALUE) {

					parameterName = node.getAttribute(paramName);

					if (parameterName == null)
						throw new CIMException("can't find parameterName Name");
					childNode = node.getChild();
					if (childNode != null) {
						value = new CIMValue(childNode);
						// position of this parameter among the out parameters
						int cnt = 0;
						for (int i = 0; i < paramlist.size(); i++) {
							CIMParameter cpa = (CIMParameter)paramlist.elementAt(i);
							
							if (cpa.getName().equalsIgnoreCase(parameterName)) {
								while(cnt >= params.size()) params.addElement(null);
								// found a parameter, need to: cast the value to
								// the valid datatype
								// add a CIMProperty
								castValue = CIMOMCast.castDataType(value,cpa.getType());
								params.setElementAt(new CIMProperty(parameterName,castValue), cnt);
								break;
							} else {
								 CIMQualifier cq = cpa.getQualifier("out");
    							 // A declaration counts as out when its out qualifier has a value
    							 // whose text is anything other than false (in any case). A
    							 // missing qualifier or value does not count.
    							 if (cq != null && cq.getValue() != null && !cq.getValue().getValue().toString().equalsIgnoreCase("false")) {
									 cnt++;
								 }
							}
						}
					}
				}
		}
        return node;
	}
	/**
	 * A null value is written as an empty PARAMVALUE typed string, because it has no type of its
	 * own. Otherwise the type attribute comes from the value, and the value's XML forms the body.
	 */
	private static String outputParameter(String paramName, CIMValue cv) throws CIMException {
		try {
			if (cv.isNullValue())
				return "<PARAMVALUE NAME=\""+ paramName + "\" PARAMTYPE=\""
						+ "string" +
											  "\">"
											  + "</PARAMVALUE>";
			        return "<PARAMVALUE NAME=\""+ paramName + "\" PARAMTYPE=\""
						+ CIMDataType.convertTypeEnumToString( cv.getType().getType() ) +
											  "\">"
											  + cv.toXml() +
											  "</PARAMVALUE>";
		}
		catch(MalformedURLException e) {
			throw new CIMException(CIMException.CIM_ERR_FAILED);
		}
	}


}
