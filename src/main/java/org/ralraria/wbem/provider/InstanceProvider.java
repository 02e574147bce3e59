package org.ralraria.wbem.provider;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * CIM instance management provider interface.
 */
public interface InstanceProvider extends CIMProvider 
{
    /**
     * Enumerate (retrieve) instances.
     * See CIM Operations over HTTP instantiated for this call.<p>
     *
     * Instances associated with the class in the path and its 
     * RDT from the class are retrieved.   
     * Filtering of properties is not required.<p> 
     *
     * @param  name  the objectpath containing 
     *          the class to be enumerated. 
     * @param  deep  
     * <code>true</code> to include instances of descendent classes 
     *               of the target class, <code>false</code> to exclude 
     *               instances of descendent classes from the results. 
     *               If <code>false</code>, only instances of exactly 
     *               the target class are returned.
     * @param  cimClass The class from the repository. You have a full 
     *                  class definition and can check if the supplied criteria
     *                  are in the class before returning it.
     * @return  Vector containing the CIM instances.
     * @exception CIMException caused by an infrastructure, 
     *            provider, or implementation failure. <p>
     *            errorType  is ERR_FAILED. <p>
     *          
     *            description is {@link
     *            CIMException#getDescription() getDescription()} text in 
     *            {@link CIMException CIMException}.
     * 
     * @param name The path to the parent
     * @param deep Include objects from subclasses
     * @return A Vector object of CIM objects.
     */
    public Vector enumInstances(CIMObjectPath name, boolean deep,
				CIMClass cimClass)
	throws CIMException;

    /**
     * Enumerate instances using extended interfaces
     * 
     *
     * @param name The path to the parent
     * @param deep Include objects from subclasses
     * @param cimClass The class from the repository. You have a full 
     *                 class definition and can check if the supplied criteria
     *                 are in the class before returning it.
     * @return A Vector object of CIM objects.
     */
    public Vector enumInstances(CIMObjectPath name, boolean deep,
				CIMClass cimClass,
				boolean localOnly)
	throws CIMException;

    /**
     * Enumerate instances using the interfaces with qualifiers and orgin.
     * These calls may be filtered at the provider level.
     *
     *
     * @param name The path to the parent
     * @param deep Include objects from subclasses
     * @param cimClass The class from the repository. You have a full 
     *                 class definition and can check if the supplied criteria
     *                 are in the class before returning it.
     * @return A Vector object of CIM objects.
     */
    public Vector enumInstances(CIMObjectPath name, boolean deep,
				CIMClass cimClass,
				boolean localOnly,
				boolean includeQualifiers, boolean includeClassOrigin,
				String [] propertyList)
	throws CIMException;

    /**
     * Get instances
     *
     * @param name The path to the object
     * @param cimclass A full class definition with keys matching the instance
     * @return A CIM object
     */
    public CIMInstance getInstance(CIMObjectPath name, CIMClass cimclass,
				   boolean localOnly) 
	throws CIMException;

    /**
     * Create an instance
     *
     * @param name The path to the object.
     * @param inst The instance.
     * @return Object name for the created instance
     */
    public CIMObjectPath createInstance(CIMObjectPath name, CIMInstance inst)
	throws CIMException;

    /**
     * Put an instance
     *
     * @param name the object path for the instance
     * @param inst The instance.
     */
    public void setInstance(CIMObjectPath name, CIMInstance inst)
	throws CIMException;

    /**
     * Delete an instance
     *
     * @param name the object path and key values for the instance to be deleted.
     */
    public void deleteInstance(CIMObjectPath name)
	throws CIMException;


    /**
     * Exec Query
     *
     * @param name A path from the namespace for the query. The class name is ignored.
     * @param querystring The SQL or CQL query string
     * @param cimclass A class Definition describing the objects.
     * @return Vector object containing CIM Objects
     */
    public Vector execQuery(CIMObjectPath name, String querystring, 
			    int querylanguage, CIMClass cimclass)
	throws CIMException;
}
