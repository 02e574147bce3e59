package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMDataType;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMQualifierType;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.SimpleEnum;
import org.ralraria.wbemcmd.xml.HTTPOutput;
import org.ralraria.wbemcmd.xml.XMLAssociatorNames;
import org.ralraria.wbemcmd.xml.XMLAssociators;
import org.ralraria.wbemcmd.xml.XMLCreateClass;
import org.ralraria.wbemcmd.xml.XMLCreateInstance;
import org.ralraria.wbemcmd.xml.XMLDeleteClass;
import org.ralraria.wbemcmd.xml.XMLDeleteInstance;
import org.ralraria.wbemcmd.xml.XMLDeleteQualifier;
import org.ralraria.wbemcmd.xml.XMLEnumerateClassNames;
import org.ralraria.wbemcmd.xml.XMLEnumerateClasses;
import org.ralraria.wbemcmd.xml.XMLEnumerateInstanceNames;
import org.ralraria.wbemcmd.xml.XMLEnumerateInstances;
import org.ralraria.wbemcmd.xml.XMLEnumerateQualifiers;
import org.ralraria.wbemcmd.xml.XMLFeatures;
import org.ralraria.wbemcmd.xml.XMLGetClass;
import org.ralraria.wbemcmd.xml.XMLGetInstance;
import org.ralraria.wbemcmd.xml.XMLGetProperty;
import org.ralraria.wbemcmd.xml.XMLGetQualifier;
import org.ralraria.wbemcmd.xml.XMLMethodCall;
import org.ralraria.wbemcmd.xml.XMLModifyClass;
import org.ralraria.wbemcmd.xml.XMLModifyInstance;
import org.ralraria.wbemcmd.xml.XMLQuery;
import org.ralraria.wbemcmd.xml.XMLReferenceNames;
import org.ralraria.wbemcmd.xml.XMLReferences;
import org.ralraria.wbemcmd.xml.XMLSetProperty;
import org.ralraria.wbemcmd.xml.XMLSetQualifier;

/**
 * Client handle that sends every CIM operation as a CIM-XML request through one HTTPOutput
 * transport per handle. The transport class comes from GlobalConfig.httpClient and is loaded once
 * per JVM.
 */
public class CIMOMHandleXML implements org.ralraria.wbemcmd.cimom.CIMOMHandleSNIA {
  HTTPOutput output = null;
  /**
   * Shared by every handle and cached after the first successful load. A failed load leaves it
   * null, so the next constructor retries. It is not synchronized, so two threads constructing the
   * first handle may both load the class, which resolves to the same Class either way.
   */
  static Class classForOutput = null;
  int sslMode = 0;

  public CIMOMHandleXML(CIMNameSpace ns) {

    // The class is looked up only on first use. Changing GlobalConfig.httpClient after that has no
    // effect on later handles.
    if (classForOutput == null) {
      String httpModule = GlobalConfig.httpClient;
      try {
        classForOutput = Class.forName(httpModule);
      } catch (Exception e) {
        Log.println("Failed to load class for http client:" + e);
      }
      // Class.forName failures are only logged inside the catch. This check turns them into an
      // InstantiationError so a handle is never built without a transport class.
      if (classForOutput == null) {
        Log.println("Failed to load class:" + httpModule);
        throw new InstantiationError("Failed to load class:" + httpModule);
      }
    }

    output = null;

    try {
      // Every handle gets its own transport instance, so host, port, SSL mode and credentials are
      // per handle. The configured class must have an accessible no-argument constructor and must
      // implement HTTPOutput. Otherwise the cast throws ClassCastException, which is not caught
      // here.
      output = (HTTPOutput) classForOutput.newInstance();
    } catch (InstantiationException ie) {
      Log.println("failed to instantiate " + ie);
    } catch (java.lang.IllegalAccessException ie) {
      Log.println("failed to instantiate (IllegalAccessException) " + ie);
    }

    // Both caught instantiation failures end here. The constructor either returns with a usable
    // output or throws.
    if (output == null) {
      throw new InstantiationError("Failed to create instance of " + GlobalConfig.httpClient);
    }

    // Only the host and port of the namespace are given to the transport. The namespace path
    // itself is not stored; each operation takes it from the CIMObjectPath it is passed.
    output.setHostAndPort(ns.getHost(),
        (ns.getHostURL().getPort()));
  }

  /**
   * The SSL mode is set after the base constructor has already set host and port. The sslMode
   * field is not assigned here and stays 0.
   */
  public CIMOMHandleXML(CIMNameSpace ns, int sslMode) {
    this(ns);
    output.SetSSLMode(sslMode);
  }

  public void authenticate(String userName, String password)
  throws CIMException {
    output.authenticate(userName, password);
  }
  
  public void cssiAuthenticate(String encSessionToken)
  throws CIMException {
    System.out.println("CIMOMHandleXML.cssiAuthenticate() invoked");
    output.cssiAuthenticate(encSessionToken);
  }
  
  public void close() throws CIMException {
    output.close();
  }

  /**
   * Creates a namespace by creating a __Namespace instance in its parent. For example,
   * "root/cimv2/new" gives parent "root/cimv2" and Name "new". A name with no '/' is rejected,
   * because a namespace can only be made inside an existing one.
   */
  public void createNameSpace(CIMNameSpace ns) throws CIMException {
    String nameSpace = ns.getNameSpace();
    int index = nameSpace.lastIndexOf('/');
    
    if (index == -1) {
      throw new CIMException("CIM_ERR_NOT_FOUND",
          "A Namespace must only be " +
          "created in an existing Namespace");

    }

    // The parent is everything before the last '/', and the new name is everything after it. A
    // trailing '/' gives an empty name.
    String parentPath = nameSpace.substring(0, index);
    String newNameSpace =
        nameSpace.substring(nameSpace.lastIndexOf('/') + 1);

    // build a namespace created path to get class
    CIMObjectPath path = new CIMObjectPath("__Namespace", parentPath);
    // The __Namespace class is fetched from the parent namespace so that the new instance is built
    // from the server's own definition and key properties.
    CIMClass cimClass = getClass(path, false);

    if (cimClass == null) {
      throw new CIMException("CIM_ERR_NOT_FOUND",
          "Could not find internal class __Namespace");

    }

    CIMInstance cimInstance = cimClass.newInstance();
    // The namespace name is passed as predefined type 9. deleteNameSpace uses the same type when
    // it builds its key, so the two must stay in step.
    CIMValue cv = new CIMValue(newNameSpace,
                               CIMDataType.getPredefinedType(9));
    cimInstance.setProperty("Name", cv);
    // The key comes from the instance's key/value pairs after Name is set, so the path identifies
    // exactly this instance.
    CIMObjectPath cimPath = new CIMObjectPath("__Namespace",
                                              cimInstance.getKeyValuePairs());
    cimPath.setNameSpace(parentPath);
    createInstance(cimPath, cimInstance);
  }

  /**
   * Removes a namespace by deleting the __Namespace instance named by the last path segment from
   * the parent namespace. The key is built by hand, so unlike createNameSpace no class lookup is
   * made. A name with no '/' is rejected with the same message as creation.
   */
  public void deleteNameSpace(CIMNameSpace cns) throws CIMException {
    String nameSpace = cns.getNameSpace();
    int index = nameSpace.lastIndexOf('/');

    if (index == -1) {
      throw new CIMException("CIM_ERR_NOT_FOUND",
          "A Namespace must only be " +
          "created in an existing Namespace");

    }

    String parentPath = nameSpace.substring(0, index);
    String newNameSpace =
        nameSpace.substring(nameSpace.lastIndexOf('/') + 1);

    //		build a vector of  key properties for the instance path 
    Vector vkey = new Vector();
    CIMValue cv = new CIMValue(newNameSpace,
                               CIMDataType.getPredefinedType(9));
    CIMProperty cp = new CIMProperty();
    cp.setName("Name");
    cp.setValue(cv);
    cp.setType(CIMDataType.getPredefinedType(9));
    vkey.addElement(cp);

    // The path holds only the Name key, and it is placed in the parent namespace, the same place
    // createNameSpace put the instance.
    CIMObjectPath path = new CIMObjectPath("__Namespace", vkey);
    path.setNameSpace(parentPath);
    deleteInstance(path);
  }

  /**
   * Walks __Namespace instance names under path and appends each child as "parent/child" to se.
   * When deep is true it recurses into each child, depth first, so every child is followed by its
   * own subtree. Nothing guards against cycles or deep nesting. Elements that are not
   * CIMObjectPath are skipped.
   */
  private void enumNameSpaceULM(CIMObjectPath path, SimpleEnum se,
      boolean deep) throws CIMException {

    Enumeration e = org.ralraria.wbemcmd.xml.XMLEnumerateInstanceNames.enumInstances(
        output, path);

    while (e.hasMoreElements()) {

      CIMProperty nameProp = null;
      Object obj = e.nextElement();
      if (obj instanceof CIMObjectPath) {
        Vector keys = ((CIMObjectPath) obj).getKeys();
        // If there is a single key, it is taken as the name whatever it is called. With several
        // keys, the one named "Name", in any case, is used. A path with no such key aborts the
        // whole walk with CIM_ERR_FAILED. A path with zero keys also takes this branch and fails
        // the same way.
        if (keys.size() == 1) {
          nameProp = (CIMProperty) keys.elementAt(0);
          se.addElement(path.getNameSpace() + "/" +
                        nameProp.getValue());
          if (deep) {
            CIMObjectPath newObjPath = new CIMObjectPath("__Namespace",
                path.getNameSpace() + "/" + nameProp.getValue());
            enumNameSpaceULM(newObjPath, se, deep);
          }

        } else {
          for (int i = 0; i < keys.size(); i++) {
            CIMProperty cp = (CIMProperty) keys.elementAt(i);
            if (cp.getName().equalsIgnoreCase("Name")) {
              nameProp = cp;
              break;
            }
          }
          if (nameProp == null) {
            throw new CIMException("CIM_ERR_FAILED", "Name of namespace not found");
          }
          se.addElement(path.getNameSpace() + "/" +
                        nameProp.getValue());
          if (deep) {
            CIMObjectPath newObjPath = new CIMObjectPath("__Namespace",
                path.getNameSpace() + "/" + nameProp.getValue());
            enumNameSpaceULM(newObjPath, se, deep);
          }
        }

      }
    }

  }

  /**
   * Returns the starting namespace first, then its children as found by enumNameSpaceULM. Only the
   * namespace of path is used; its class and keys are ignored.
   */
  public Enumeration enumNameSpace(CIMObjectPath path, boolean deep)
  throws CIMException {
    CIMObjectPath cop = new CIMObjectPath("__Namespace", path.getNameSpace());
    SimpleEnum se = new SimpleEnum();
    //add the top level namespace
    se.addElement(path.getNameSpace());

    enumNameSpaceULM(cop, se, deep);
    return se;

  }

  public void deleteClass(CIMObjectPath path) throws CIMException {
    XMLDeleteClass.deleteClass(output, path);
  }

  public void deleteInstance(CIMObjectPath path) throws CIMException {
    XMLDeleteInstance.deleteInstance(output, path);
  }

  public void deleteQualifierType(CIMObjectPath path) throws CIMException {
    XMLDeleteQualifier.deleteQualifier(output, path);
  }

  public Enumeration enumClass(CIMObjectPath path, boolean deep,
                               boolean localOnly)
      throws CIMException {
    return XMLEnumerateClasses.enumClass(output, path, deep, localOnly);
  }

  /**
   * This operation is used to enumerate the names of the subclasses of the specified
   * class, or all classes if none is specified.
   * @param path Contains a CIMObjectPath defining the namespace the
   * client wishes to enumerate.
   * @param deep If true, enumerate all subclasses of the specified class recursively.
   * If false, enumerate only first-level subclasses of the specified class.
   * @return An enumeration of Strings of the class names.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumClass(CIMObjectPath path, boolean deep)
      throws CIMException {
    return XMLEnumerateClassNames.enumClass(output, path, deep);
  }

  /**
   * The deep flag is ignored. This returns the same instance names as enumInstanceNames.
   */
  public Enumeration enumInstances(CIMObjectPath path, boolean deep)
      throws CIMException {
    return XMLEnumerateInstanceNames.enumInstances(output, path);
  }

  public Enumeration enumInstances(CIMObjectPath path, boolean deep,
                                   boolean localOnly)
      throws CIMException {
    return XMLEnumerateInstances.enumInstances(output, path, deep, localOnly);
  }

  public Enumeration enumQualifierTypes(CIMObjectPath path)
      throws CIMException {
    return XMLEnumerateQualifiers.enumQualifierTypes(output, path);
  }

  public CIMClass getClass(CIMObjectPath path, boolean localOnly)
      throws CIMException {
    return XMLGetClass.getClass(output, path, localOnly);
  }

  public CIMInstance getInstance(CIMObjectPath path, boolean localOnly)
      throws CIMException {
    return XMLGetInstance.getInstance(output, path, localOnly);
  }

  public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams,
                               Vector outParams) throws CIMException {
    return XMLMethodCall.methodCall(output, path, methodName, inParams, outParams);
  }

  public CIMQualifierType getQualifierType(CIMObjectPath path)
      throws CIMException {
    return XMLGetQualifier.getQualifier(output, path);
  }

  /**
   * Creating and setting a qualifier type both send the same set-qualifier request.
   */
  public void createQualifierType(CIMObjectPath path, CIMQualifierType qt)
      throws CIMException {
    XMLSetQualifier.setQualifier(output, path, qt);
  }

  public void setQualifierType(CIMObjectPath path, CIMQualifierType qt)
      throws CIMException {
    XMLSetQualifier.setQualifier(output, path, qt);
  }

  public void createClass(CIMObjectPath path, CIMClass cc)
      throws CIMException {
    XMLCreateClass.createClass(output, path, cc);
  }

  /**
   * Same request as modifyClass.
   */
  public void setClass(CIMObjectPath path, CIMClass cc)
      throws CIMException {
    XMLModifyClass.modifyClass(output, path, cc);
  }

  public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance ci)
      throws CIMException {
    return XMLCreateInstance.createInstance(output, path, ci);
  }

  public void setInstance(CIMObjectPath path, CIMInstance ci)
      throws CIMException {
    XMLModifyInstance.modifyInstance(output, path, ci);
  }

  public CIMValue getProperty(CIMObjectPath path, String propertyName)
      throws CIMException {
    return XMLGetProperty.getProperty(output, path, propertyName);
  }

  public void setProperty(CIMObjectPath path, String propertyName,
                          CIMValue newValue) throws CIMException {

    XMLSetProperty.setProperty(output, path, propertyName, newValue);
  }

  public Enumeration associatorNames(CIMObjectPath path,
                                     String assocClass,
                                     String resultClass,
                                     String role,
                                     String resultRole)
      throws CIMException {
    return XMLAssociatorNames.getNames(output, path, assocClass,
                                       resultClass, role, resultRole);
  }

  public Enumeration associators(CIMObjectPath path,
                                 String assocClass,
                                 String resultClass,
                                 String role,
                                 String resultRole,
                                 boolean includeQualifiers,
                                 boolean includeClassOrigin,
                                 String[] propertyList)
      throws CIMException {
    return XMLAssociators.getInstances(output, path, assocClass, resultClass, role,
                                   resultRole, includeQualifiers, includeClassOrigin,
                                   propertyList);
  }

  public Enumeration referenceNames(CIMObjectPath path,
                                    String resultClass,
                                    String role)
      throws CIMException {
    return XMLReferenceNames.getNames(output, path, resultClass, role);
  }

  public Enumeration references(CIMObjectPath path,
                                String resultClass,
                                String role,
                                boolean includeQualifiers,
                                boolean includeClassOrigin,
                                String[] propertyList)
      throws CIMException {
    return XMLReferences.getInstances(output, path, resultClass, role,
                                  includeQualifiers, includeClassOrigin,
                                  propertyList);
  }

  public Enumeration execQuery(CIMObjectPath cop, String query, int ql)
      throws CIMException {

    return XMLQuery.execQuery(output, cop, query, ql);
  }

  /**
   * The data is returned unchanged. The XML transport applies no encryption of its own.
   */
  public String encryptData(String data)
      throws CIMException {
    return data;
  }

  /**
   * The features are read from the server through this handle's transport each time this is
   * called. Nothing is cached.
   */
  public CIMFeatures getServerFeatures()
      throws CIMException {
    XMLFeatures features = new XMLFeatures();
    features.getFeatures(output);
    return (features);
  }

  public CIMInstance getInstance(CIMObjectPath path, boolean localOnly,
                                 boolean includeQualifiers,
                                 boolean includeClassOrigin,
                                 String[] propertyList)
      throws CIMException {
    return XMLGetInstance.getInstance(output, path, localOnly,
                                      includeQualifiers, includeClassOrigin,
                                      propertyList);
  }

  public CIMClass getClass(CIMObjectPath path, boolean localOnly,
                           boolean includeQualifiers, boolean includeClassOrigin,
                           String[] propertyList)
      throws CIMException {
    return XMLGetClass.getClass(output, path, localOnly, includeQualifiers,
                                includeClassOrigin, propertyList);
  }

  public void modifyClass(CIMObjectPath path,
                          CIMClass modifiedClass)
      throws CIMException {
    XMLModifyClass.modifyClass(output, path, modifiedClass);
  }

  public void deleteQualifier(CIMObjectPath path)
      throws CIMException {
    XMLDeleteQualifier.deleteQualifier(output, path);
  }

  /**
   * This operation is used to enumerate the names of the subclasses of the specified
   * class, or all classes if none is specified.
   * @param path Contains a CIMObjectPath defining the namespace the
   * client wishes to enumerate.
   * @param deepInheritance If true, enumerate all subclasses of the specified class recursively.
   * If false, enumerate only first-level subclasses of the specified class.
   * @return An enumeration of CIMObjectPath if deepInheritance is false or Strings
   * if true.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumClassNames(CIMObjectPath path, boolean deepInheritance)
      throws CIMException {
    return XMLEnumerateClassNames.enumClassNames(output, path, deepInheritance);
  }

  public Enumeration enumClasses(CIMObjectPath path,
                                 boolean deepInheritance,
                                 boolean localOnly,
                                 boolean includeQualifiers,
                                 boolean includeClassOrigin)
      throws CIMException {
    return XMLEnumerateClasses.enumClass(output, path, deepInheritance, localOnly,
                                         includeQualifiers, includeClassOrigin);
  }

  /**
   * Despite the name, this returns instance names, not instances. It is identical to
   * enumInstanceNames.
   */
  public Enumeration enumInstances(CIMObjectPath path) throws CIMException {
    return XMLEnumerateInstanceNames.enumInstances(output, path);
  }

  public Enumeration enumInstanceNames(CIMObjectPath path) throws CIMException {
    return XMLEnumerateInstanceNames.enumInstances(output, path);
  }

  public Enumeration enumInstances(CIMObjectPath path, boolean deepInheritance,
                                   boolean localOnly,
                                   boolean includeQualifiers,
                                   boolean includeClassOrigin,
                                   String[] propertyList)
      throws CIMException {
    return XMLEnumerateInstances.enumInstances(output, path, deepInheritance,
                                               localOnly, includeQualifiers,
                                               includeClassOrigin, propertyList);
  }

  public CIMQualifierType getQualifier(CIMObjectPath path)
      throws CIMException {
    return XMLGetQualifier.getQualifier(output, path);
  }

  public void setQualifier(CIMObjectPath path,
                           CIMQualifierType qt)
      throws CIMException {
    XMLSetQualifier.setQualifier(output, path, qt);
  }

  /**
   * @param includeQualifiers Specifies whether qualifiers are included.
   * @param propertyList An array of property names.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public void modifyInstance(CIMObjectPath path,
                             CIMInstance modifiedInstance,
                             boolean includeQualifiers,
                             String[] propertyList)
      throws CIMException {
    XMLModifyInstance.modifyInstance(output, path, modifiedInstance, includeQualifiers, propertyList);
  }

  public Enumeration enumQualifiers(CIMObjectPath path)
      throws CIMException {
    return XMLEnumerateQualifiers.enumQualifierTypes(output, path);
  }

  /**
   * This operation is used to enumerate the names of the instances of a specified
   * class in a given namespace.
   * @param path Contains a CIMObjectPath defining the class the
   * client wishes to enumerate instances for.
   * @return An enumeration of CIMObjectPaths.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumerateInstanceNames(CIMObjectPath path)
      throws CIMException {
    // This uses a different XML helper method than enumInstanceNames, although both take only
    // output and path.
    return XMLEnumerateInstanceNames.enumerateInstanceNames(output, path);
  }

  /**
   * This operation is used tO enumerate all classes in a given namespace.
   * @param path Contains a CIMObjectPath defining the namespace the
   * client wishes to enumerate.
   * @param deepInheritance If true,all subclasses are returned.
   * @param localOnly If true, then only local (non-inherited) properties and methods are returned.
   * @param includeQualifiers If true, then all qualifiers for each class (and their components)
   * are returned.
   * @param includeClassOrigin If true, then class origin information will be included.
   * @return An enumeration of CIMClasses.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumerateClasses(CIMObjectPath path,
                                      boolean deepInheritance,
                                      boolean localOnly,
                                      boolean includeQualifiers,
                                      boolean includeClassOrigin)
      throws CIMException {
    return XMLEnumerateClasses.enumerateClasses(output, path,
                                                deepInheritance, localOnly,
                                                includeQualifiers,
                                                includeClassOrigin);
  }

  /**
   * This operation is used to enumerate the names of the subclasses of a specified
   * class,or all classes if none is specified.
   * @param path Contains a CIMObjectPath defining the namespace the
   * client wishes to enumerate.
   * @param deepInheritance If true, enumerate all subclasses of the specified class recursively.
   * If false, enumerate only first-level subclasses of the specified class.
   * @return An enumeration of CIMObjectPaths if deepInheritance is false or Strings
   * if true.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumerateClassNames(CIMObjectPath path,
                                         boolean deepInheritance)
      throws CIMException {
    return XMLEnumerateClassNames.enumerateClassNames(output, path,
                                                      deepInheritance);
  }

  /**
   * This operation is used to enumerate the instances of a specified class in a
   * given namespace including (or not) the instances of any of the class's subclasses.
   * @param path Contains a CIMObjectPath defining the namespace
   * and class the client wishes to enumerate instances for.
   * @param deepInheritance If true, subclass instances will be included, otherwise
   * only instances of the specified class will be returned.
   * @param localOnly Specifies whether propagated properties are retrieved. If true,
   * only local properties are retrieved.
   * @param includeQualifiers Specifies whether qualifiers are retrieved. If true,
   * property, method, and parameter qualifiers are retrieved; otherwise, if false
   * not retrieved.
   * @param includeClassOrigin If true, indicates class origination is requested
   * on properties.
   * @param propertyList An array of property names.
   * @return An enumeration of CIMInstances.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumerateInstances(CIMObjectPath path,
                                        boolean deepInheritance,
                                        boolean localOnly,
                                        boolean includeQualifiers,
                                        boolean includeClassOrigin,
                                        String[] propertyList)
      throws CIMException {
    return XMLEnumerateInstances.enumerateInstances(output, path,
                                                    deepInheritance, localOnly,
                                                    includeQualifiers,
                                                    includeClassOrigin,
                                                    propertyList);
  }
  
  /**
   * This operation is used to enumerate the qualifiers in a specified namespace.
   * @param path Contains a CIMObjectPath defining the namespace
   * the client wishes to enumerate.
   * @return An enumeration of CIMQualifierTypes.
   * @exception CIMException If the operation fails on the server this exception
   * is thrown.
   */
  public Enumeration enumerateQualifiers(CIMObjectPath path)
      throws CIMException {
    return XMLEnumerateQualifiers.enumerateQualifiers(output, path);
  }
}
