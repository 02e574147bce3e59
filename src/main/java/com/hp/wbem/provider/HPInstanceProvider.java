package com.hp.wbem.provider;

import com.hp.cimutils.CIMUtils;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.provider.InstanceProvider;
import org.ralraria.wbemcmd.query.QueryExp;
import org.ralraria.wbemcmd.query.SelectList;
import org.ralraria.wbemcmd.query.WQLParser;

/**
 * An InstanceProvider interface must be provided to return every provider instance of the class. This interface includes a number of methods that can be overriden.
 * */


public abstract class HPInstanceProvider implements InstanceProvider{
    
    
    /**
     * Subclasses that return a class here opt into the filtered-property path of the
     * seven-argument enumInstances.
     */
    public CIMClass getInvolvedCIMClass() {
        return null;
    }

    public abstract Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass) throws CIMException;
    
    /**
     * Default used on the fallback path; returns no instances unless overridden.
     */
    public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly) throws CIMException {
        return new Vector();
    }
    
    /**
     * Returning null (the default) makes the seven-argument enumInstances fall back to the
     * four-argument form.
     */
    public Vector enumInstances(CIMClass cimClass, String propertyList[]) throws CIMException {
        return null;
    }
    
    
  public Vector enumInstances(CIMObjectPath cop, boolean deep, CIMClass cimClass, boolean localOnly, boolean includeQualifiers, boolean includeClassOrigin, String propertyList[])
    throws CIMException {
	Vector v;
	
	CIMClass involvedCIMClass = getInvolvedCIMClass();
	if (involvedCIMClass!=null) {
	    // Property list resolved against the involved class; the same list is applied to the query
	    // class and to each returned instance so keys stay intact.
	    String prop[] = CIMUtils.getFilteredProperties(cimClass, involvedCIMClass, deep, localOnly, propertyList);
	    
	    CIMClass refinedCIMClassWithKeyUnaltered = involvedCIMClass.filterProperties(
					prop, includeQualifiers, includeClassOrigin, true, false);
	    v = enumInstances(refinedCIMClassWithKeyUnaltered, prop);
	    if (v!=null) { 
		int i=0;
		for (i=0;i<v.size(); i++) {
		    CIMInstance ci = (CIMInstance)v.elementAt(i);
		    ci.filterAndChangeKeyProperties(prop, includeQualifiers, includeClassOrigin);
		}
		return v;
	    }
	    else {
		// Clearing it routes execution into the fallback branch below, so the final else is never
		// reached.
		involvedCIMClass=null;
	    }
	}
	
	if (involvedCIMClass==null) {
	    v = enumInstances(cop, deep, cimClass, localOnly);
	    if (v!=null) { 
		int i;
		for (i=0; i<v.size(); i++) {
		    CIMInstance ci = (CIMInstance)v.elementAt(i);
		    // filter out properties (localOnly)
		    if (localOnly) {
			// localElements and filterProperties return new instances, so each result is written
			// back into the Vector.
			ci = ci.localElements();  // localOnly
		    }
		    ci = ci.filterProperties(propertyList, includeQualifiers, includeClassOrigin);
		    v.setElementAt(ci, i);
		}
	    }
	    // May return null if a subclass's enumInstances returns null.
	    return v;
	}
	else {
	    return new Vector();
	}
	
    }

   

  public abstract CIMInstance getInstance(CIMObjectPath cop, CIMClass cimClass, boolean localOnly) throws CIMException;
    
    public CIMObjectPath createInstance(CIMObjectPath cop, CIMInstance cimInstance) throws CIMException {
	throw new CIMException( "CIM_ERR_NOT_SUPPORTED" );
    }

    public void setInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException {
        throw new CIMException( "CIM_ERR_NOT_SUPPORTED" );
    }

    public void deleteInstance(CIMObjectPath cop) throws CIMException {
	throw new CIMException( "CIM_ERR_NOT_SUPPORTED" );
    }
    public void cleanup() throws CIMException {
       //Requires no cleanup
    }
    
    /**
     * Query support where ql is the query format and query is the query.
     * The default implementation enumerates the instances of the class and
     * returns those that satisfy the WHERE clause, reduced to the select list
     * if one is given.
     *
     * @param op the class object path of the class in the Query.
     * <p>
     * @param query the query itself.
     * <p>
     * @param ql the query format.
     * <p>
     * @param cc the class of the object op points to
     * <p>
     * @return the matching instances.
     * <p>
     * @exception CIMException if the query cannot be parsed or applied.
     */

     public Vector execQuery(CIMObjectPath op, String query,
			     int ql, CIMClass cc)
	 throws CIMException
    {
	Enumeration e = null;
	WQLParser wp = null;
	QueryExp qe = null;
	SelectList sl = null;
	Vector result =  new Vector();
	
	try
	{
	    //  This is not hte most efficient way since everything is enumerated.
	    //  Providers ought to access their data in the most efficient manner possible
	    //  returning the fewest possible instances.
	    
	    wp = org.ralraria.wbemcmd.query.WQLParser.make(query);
	    
	    qe = wp.getWhereClause();   
	    sl = wp.getSelectList(); 
	    
	    // Results of these getters are unused; the calls have no effect on the outcome.
	    op.getObjectName();
	    
	    boolean test;
	    
	    // deep=true, localOnly=false: the full instances are needed so the WHERE clause can test
	    // any property. The seven-argument form also reaches providers that only serve
	    // enumInstances(CIMClass, String[]); qualifiers are kept for the keys of the paths.
	    Vector tempVector = enumInstances(op, true, cc, false, true, false, null);
	    
	    if (tempVector!=null) {
		e = tempVector.elements();
	    }
	    
	    while (e!=null && e.hasMoreElements())
	    {
		CIMInstance ci = (CIMInstance)e.nextElement();

		ci.getClassName();

		// A query without a WHERE clause leaves qe null and keeps every instance.
		test = qe == null || qe.apply(ci);  // bubble up CIMException
	
		if(test) {
		    // The select list narrows each matching instance to the selected properties.
		    if (sl!=null) ci = sl.apply(ci);
	       
		    result.addElement(ci); // add a full instance
		}

	    }
	}
	catch(CIMException ce)
	{
	    // The parser is released on both paths; exceptions other than CIMException skip dispose.
	    if (wp != null) {
		wp.dispose();
	    }
	    throw ce;  
	}
      
	wp.dispose();
	return result;
	
    }
    
}
