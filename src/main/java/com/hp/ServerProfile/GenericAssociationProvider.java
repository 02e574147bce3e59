package com.hp.ServerProfile;

import com.hp.wbem.provider.HPInstanceProvider;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.client.CIMOMHandle;
import org.ralraria.wbem.provider20.AssociatorProvider;

/**
 * A generic provider class for "associations" defined in DASH/SMASH.
 *
 * Request types passed to handleRequest: 1 = associatorNames, 2 = associators,
 * 3 = referenceNames, 4 = references.
 */
public abstract class GenericAssociationProvider extends HPInstanceProvider implements AssociatorProvider {

    /** Holds the associations known to the providers. */
    public static Vector m_Associations = new Vector(5,5);

    /** CIMOMHandle object for this provider. Used to access other providers */
    public CIMOMHandle cimomHandle = null;

    /**
     * Initiate the provider
     * @param ch    handle to the CIMOM.
     * @throws CIMException
     */
    public void initialize(CIMOMHandle ch) throws CIMException {
        cimomHandle = ch;
    }
    
    /**
     * Clean up code.
     * @throws CIMException
     */
    public void cleanup() throws CIMException {
    }

    /**
     * Enumerate instances of an association.
     *
     * @param cop the object path to enumerate
     * @param deep whether subclasses are included
     * @param cimClass the class of the instances
     * @param localOnly whether only local elements are returned
     * @return the enumerated instances
     * @throws CIMException
     */
   public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly) throws CIMException{
       // The key-only overload is called first, then each name is turned into a full instance with
       // getInstance, so the result keeps the same order and length as the enumerated names.
       Vector nameVector = enumInstances(cop, deep, cimClass);
       Vector retVector = new Vector(5,5);
       for (int i =0;i<nameVector.size();i++) {
           retVector.add(getInstance((CIMObjectPath)nameVector.elementAt(i), cimClass, localOnly));
       }
       return retVector;
   }

    /**
     * Get the association name defined in the subclass.
     */
    public abstract String getAssociationName() ;

    /**
     * Execute the references
     *
     * The request is left to the individual providers through handleRequest.
     *
     * @return the filtered reference instances
     * @throws CIMException
     */
    public Vector references(CIMObjectPath assocName,
                             CIMObjectPath pathName,
                             String role,
                             boolean includeQualifiers,
                             boolean includeClassOrigin,
                             String[] propertyList ) throws CIMException {
        Vector returnedCIMClasses = null;

        // The caller's association class name is replaced by this provider's own name, and only
        // its namespace is kept; with a null assocName the namespace comes from pathName, which
        // must therefore be non-null.
        if(assocName != null)
            assocName = new CIMObjectPath(getAssociationName(),assocName.getNameSpace());
        else
            assocName = new CIMObjectPath(getAssociationName(),pathName.getNameSpace());

        // Resolves which classes sit on the other end of this association from pathName, limited
        // by role; no result-class filter is passed, since references return association instances
        // rather than the far-end objects.
        returnedCIMClasses = AssociatedPair.getOtherCIMClassesFromList(cimomHandle, m_Associations, assocName, pathName, role, null);
        // 4: references
        Vector tempReferences = handleRequest(pathName, (byte) 4, returnedCIMClasses);
        Vector returnedReferences = new Vector(10, 10);
        for (int i = 0; i < tempReferences.size(); i++) {
            CIMInstance tempInstance = (CIMInstance) tempReferences.elementAt(i);
            // Property filtering is applied here, after handleRequest, so subclasses always build
            // complete reference instances and never see propertyList.
            returnedReferences.add(tempInstance.filterProperties(propertyList, includeQualifiers, includeClassOrigin));
        }
        return returnedReferences;

    }

    /**
     * Execute the referenceNames
     *
     * The request is left to the individual providers through handleRequest.
     *
     * @return the reference names
     * @throws CIMException
     */
    public Vector referenceNames(CIMObjectPath assocName,
                             CIMObjectPath pathName,
                             String role) throws CIMException {
        Vector returnedCIMClasses = null;

        if(assocName != null)
            assocName = new CIMObjectPath(getAssociationName(),assocName.getNameSpace());
        else
            assocName = new CIMObjectPath(getAssociationName(),pathName.getNameSpace());

        returnedCIMClasses = AssociatedPair.getOtherCIMClassesFromList(cimomHandle, m_Associations, assocName, pathName, role, null);

        // 3: referenceNames
        return handleRequest(pathName, (byte) 3, returnedCIMClasses);
    }

    /**
     * Abstract method to be used to handle individual subclass calls.
     *
     * @param cop The COP
     * @param requestType Type of request being executed.
     * @param returnedCIMClasses The CIMClasses that form the other half of the associations ( if any)
     * @return Value based on requestType
     * @throws CIMException
     */
    public abstract Vector handleRequest(CIMObjectPath cop, byte requestType, Vector returnedCIMClasses) throws CIMException;

    /**
     * Execute the associators
     *
     * The request is left to the individual providers through handleRequest.
     * @return the filtered associated instances, or null if none could be determined
     * @throws CIMException
     */
    public Vector associators(CIMObjectPath assocName,
                              CIMObjectPath pathName,
                              String resultClass,
                              String role,
                              String resultRole,
                              boolean includeQualifiers,
                              boolean includeClassOrigin,
                              String[] propertyList) throws CIMException {

        System.out.println("Entered GenericAssociationProvider.associators");
        System.out.println("ASSOC NAME before: " + assocName);
        System.out.println("COP : " + pathName);
        System.out.println("Role  : " +role);
        System.out.println("resultclass  : " + resultClass);
        System.out.println("resultRole  : " + resultRole);
        System.out.println("getAssociationName : " + getAssociationName());

        // The same name rewrite as in associatorCalls is done here for the logging below;
        // associatorCalls rewrites it again, which gives the same result.
        if(assocName != null)
            assocName = new CIMObjectPath(getAssociationName(),assocName.getNameSpace());
        else
            assocName = new CIMObjectPath(getAssociationName(),pathName.getNameSpace());

        System.out.println("ASSOC NAME after: " + assocName);

        // 2: associators
        Vector instances = associatorCalls(assocName,pathName,resultClass, role, resultRole, (byte) 2);
        // A null from associatorCalls is passed through unchanged rather than turned into an empty
        // Vector.
        if(instances == null)
            return null;
        Vector returnedInstances = new Vector(5, 5);
        for (int i = 0; i < instances.size(); i++) {
            CIMInstance tempInstance = (CIMInstance) instances.elementAt(i);
            CIMInstance ci =  tempInstance.filterProperties(propertyList, includeQualifiers, includeClassOrigin);
            // filterProperties yields a new instance whose namespace is set from the source, so
            // associated objects that live outside the request namespace keep the correct one.
            ci.setNameSpace(tempInstance.getNameSpace());
            returnedInstances.add(ci);
        }
        return returnedInstances;
    }

    /**
     * Execute the associatorNames
     *
     * The request is left to the individual providers through handleRequest.
     * @return the associated object paths
     * @throws CIMException
     */
    public Vector associatorNames(CIMObjectPath assocName,
                                  CIMObjectPath pathName,
                                  String resultClass,
                                  String role,
                                  String resultRole) throws CIMException {

        // 1: associatorNames
        return associatorCalls(assocName,pathName,resultClass, role, resultRole, (byte) 1);
    }

    /**
     * Execute the associators / Associator Names
     *
     * If pathName has no keys, the request is executed for every instance of its class.
     * @return the associated objects
     * @throws CIMException
     */
    public Vector associatorCalls(CIMObjectPath assocName,
                                          CIMObjectPath pathName,
                                          String resultClass,
                                          String role,
                                          String resultRole, byte requestType) throws CIMException {
        Vector returnedCIMClasses = null;

        System.out.println("Entered GenericAssociationProvider.associatorCalls");
        System.out.println("ASSOC NAME before: " + assocName);
        System.out.println("COP : " + pathName);
        System.out.println("Role  : " +role);
        System.out.println("resultclass  : " + resultClass);
        System.out.println("resultRole  : " + resultRole);

         if(assocName != null)
            assocName = new CIMObjectPath(getAssociationName(),assocName.getNameSpace());
        else
            assocName = new CIMObjectPath(getAssociationName(),pathName.getNameSpace());

        System.out.println("ASSOC NAME after: " + assocName);
        // Unlike the reference calls, the other-end classes are narrowed here by resultRole and
        // resultClass as well as by role.
        returnedCIMClasses = AssociatedPair.getOtherCIMClassesFromListCheckResultClass(cimomHandle,
                m_Associations, assocName, pathName, role, resultRole, resultClass);

        Vector keyVector = pathName.getKeys();
        System.out.println(keyVector.toString());
        // A path with no keys names a whole class. Every instance of that class, subclasses
        // included, is enumerated and the results of each are concatenated; an empty class gives
        // an empty Vector.
        if (keyVector.isEmpty()) {
            System.out.println("Enumaration for class "+ pathName );
            Vector finalVec = new Vector();
            Enumeration instanceNames = cimomHandle.enumInstances(pathName, true);
            while (instanceNames.hasMoreElements()) {
                CIMObjectPath cop = (CIMObjectPath) instanceNames.nextElement();
                Vector retVec = handleRequest(cop,requestType,returnedCIMClasses);
                finalVec.addAll(retVec);
            }
            return finalVec;
        }
       
        System.out.println("Getting Associated objects for   " + returnedCIMClasses);

        return handleRequest(pathName, requestType, returnedCIMClasses);
    }


    /**
     * Association instances are not created through this provider.
     *
     * @param cop
     * @param cimInstance
     * @return always null
     * @throws CIMException
     */
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
        return null;
    }

    /**
     * @param cop
     * @param cimInstance
     * @throws CIMException
     */
    public void setInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
    }

    /**
     * @param cop
     * @throws CIMException
     */
    public void deleteInstance(CIMObjectPath cop) throws CIMException {
    }



    /**
     * This method is called from the subclasses methods because the code is common to all the associatorNames, associators, references and ReferenceNames calls.
     *
     * @param returnVector Vector which stores the final result
     * @param requestType Type of request: 1 = associatorNames, 2 = associators, 3 = referenceNames, 4 = references.
     * @param assocClassName Name of the SMASH ASSOCIATION class
     * @param LRole Name of the left "role"
     * @param Lcop The left reference.
     * @param RRole Name of the right "role"
     * @param Rcop THe refernce to the obj on the RHS
     * @param otherCOP Either Lcop or Rcop. This param is used for the associatorNames and associators calls
     * @throws CIMException
     */

    public void commonOfAllAssociations(Vector returnVector, byte requestType, String assocClassName, String LRole,
                                           CIMObjectPath Lcop, String RRole, CIMObjectPath Rcop,CIMObjectPath otherCOP) throws CIMException {
        try{
            // Codes 4 and 3 build the association instance or its path in the interop namespace
            // from both ends. Code 1 returns the far-end path as given, and code 2 fetches the
            // full far-end instance.
            if(requestType == 4)
                returnVector.add(Associate.createAssociator(cimomHandle, Constants.INTEROP_NAMESPACE,assocClassName,LRole,Lcop,RRole,Rcop));
            else if(requestType == 3)
                returnVector.add(Associate.createAssociatorName(cimomHandle, Constants.INTEROP_NAMESPACE,assocClassName,LRole,Lcop,RRole,Rcop));
            else if(requestType == 1)
                returnVector.add(otherCOP);
            else if(requestType == 2)
            {
                // getInstance is called with localOnly false, so inherited properties are
                // included; associators filters them later.
                CIMInstance ci = cimomHandle.getInstance(otherCOP, false);
                System.out.println("ASSOC : " + otherCOP);

                System.out.println(otherCOP.getNameSpace());

                ci.setNameSpace(otherCOP.getNameSpace());
                System.out.println("ci namespace : " + ci.getNameSpace());

                // Because ci is dereferenced on the line above, a null instance fails before this
                // check is reached; that failure is caught below.
                if(ci!= null)
                    returnVector.add(ci);
            }
        }
        catch(Exception e){
            // Every failure is logged and swallowed, so one bad pair leaves returnVector short by
            // one entry and never aborts the whole request.
            System.out.println(e +  "Exception while executing the request for a class " + assocClassName);
        }
    }
}
