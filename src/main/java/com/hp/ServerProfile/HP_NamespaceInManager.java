/*
 * Builds association results between namespace instances and the object manager. Setup calls
 * register each pair of left and right class names, and a separate call registers, at the same
 * index, the name of a class that is loaded by reflection to produce the namespace path. A request
 * naming a left class pairs the given path with that namespace path, and one naming a right class
 * pairs the object manager path with the given path; both go through commonOfAllAssociations with
 * the Antecedent and Dependent roles. Enumeration walks the instance names of every left class and
 * treats each one as a left-side request.
 */
package com.hp.ServerProfile;

import java.util.Enumeration;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMClass;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;

public abstract class HP_NamespaceInManager extends GenericAssociationProvider
{
	/**
	 * m_LCNames, m_RCNames and m_assocClassFileNames are parallel lists read by the same index, so
	 * each addAssociatedPair needs a matching addAssocClassFileName in the same order.
	 */
	Vector m_LCNames = null;	
	Vector m_RCNames = null;	
	Vector m_assocClassFileNames = null;
	String ASSOC_CIM_CLASS_NAME = null;    	
	
	public static final String LRole = "Antecedent";
	public static final String RRole = "Dependent"; 


	public HP_NamespaceInManager()
	{
		m_LCNames = new Vector();
		m_RCNames = new Vector();
		m_assocClassFileNames = new Vector();
	}

	public void setAssociationName(String assocName)
	{
		ASSOC_CIM_CLASS_NAME = assocName;
	}
	
	public String getAssociationName()
	{
		return(ASSOC_CIM_CLASS_NAME);
	}
	
	
	/**
	 * The association name is read when this is called, so setAssociationName must come first.
	 */
	public void addAssociatedPair(String lClass, String rClass)
	{
		m_LCNames.add(lClass);
		m_RCNames.add(rClass);		
		m_Associations.add(new AssociatedPair(ASSOC_CIM_CLASS_NAME, 
												lClass, 
												LRole, 
												rClass, 
												RRole));
	}

	public void addAssocClassFileName(String assocClassName)
	{
		m_assocClassFileNames.addElement(assocClassName);
	}	
	
	public Vector handleRequest(CIMObjectPath cop, 
										byte requestType, 
										Vector associatedCIMClasses)
	throws CIMException
	{
		Vector result = new Vector();
		handleRequest(result, cop, associatedCIMClasses, requestType);
		return(result);
	}
	
	public void handleRequest(Vector result, 
									   CIMObjectPath cop, 
									   Vector associatedCIMClasses, 
									   byte requestType)
	throws CIMException
	{
			String className = cop.getObjectName().trim();
			try
			{	
			 // The trimmed class name of the path is compared without case to every registered
			 // pair, and the whole scan repeats once per entry of associatedCIMClasses, so two
			 // entries and one matching pair give two handler calls; a name equal to both sides of
			 // one pair is handled as left only.
			 for(int i=0; i < associatedCIMClasses.size(); i++)
			 {
				for (int j=0; j < m_LCNames.size(); j++)
				{
					if (className.equalsIgnoreCase((String)m_LCNames.elementAt(j)))
					{
						handleRequestFromLeftClass(result, 
													cop, 
													associatedCIMClasses.elementAt(i).toString(),
													requestType, 
													m_assocClassFileNames.elementAt(j).toString());
					}
					else if (className.equalsIgnoreCase((String)m_RCNames.elementAt(j)))
					{
						handleRequestFromRightClass(result, 
													 cop, 
													 associatedCIMClasses.elementAt(i).toString(),
													 requestType);		
					}
				}
			 }
			}
			catch(Exception e)
			{
				// Any failure, such as fewer registered file names than pairs, ends the scan
				// early, and the results gathered so far are returned.
				System.out.println("Caught exception while handling request for " +
											getAssociationName());
				System.out.println(e.getMessage());
			}
	}
	
	
	void handleRequestFromLeftClass(Vector result, 
								     CIMObjectPath cop, 
								     String associatedClassName,
								     byte requestType, 
								     String assocClassFileName)
	throws Exception
	{
		CIMObjectPath nsCOP = null;
		
		// The named class must be an HP_Namespace subclass with an accessible no-argument
		// constructor that sets its class name and namespace; the new object is never initialized,
		// which suffices because getCIMObjectPath reads no handle.
		Class classDefNS = Class.forName(assocClassFileName);
		System.out.println(classDefNS);
		Object nsObject = classDefNS.newInstance();
	    nsCOP = ((HP_Namespace)nsObject).getCIMObjectPath(cimomHandle);	
	    // The request path takes the Antecedent role and the namespace path the Dependent role.
	    commonOfAllAssociations(result, 
						requestType, 
						ASSOC_CIM_CLASS_NAME, 
						LRole, 
						cop, 
						RRole, 
						nsCOP, 
						nsCOP);
	}

	
	
	void handleRequestFromRightClass(Vector result, 
										  CIMObjectPath cop, 
										  String associatedClassName,
									      byte requestType)
	throws Exception
	{
	  CIMObjectPath omCOP = null;
	  	
	  // Here the request path is the namespace, so it takes the Dependent role, and the object
	  // manager path, built from static state, takes the Antecedent role.
	  omCOP = HP_ObjectManager.getCIMObjectPath(cimomHandle);
	  commonOfAllAssociations(result, 
								requestType, 
								ASSOC_CIM_CLASS_NAME, 
								LRole, 
								omCOP,
								RRole, 
								cop, 
								omCOP);
	}
   
    /**
     * Get instance
     */
   public CIMInstance getInstance (CIMObjectPath cop, CIMClass cimClass, boolean localOnly)
      throws CIMException
   {
   	return(Associate.createAssociationCIMInstanceFromCIMObjectPath(cimomHandle, 
																	cop, 
																	LRole, 
																	RRole));	
   }
    
  	public Vector enumInstances (CIMObjectPath cop, boolean deep, CIMClass cimClass)
  	throws CIMException
	{
		Vector result = new Vector();
  		CIMObjectPath omCOP = null;
  		Enumeration enumeration = null;
  		try
  		{
			// 			Do an enumInstanceing for each left class and get the
			//			instance names and then fill them into the association	 		 	
			for(int i=0; i < m_LCNames.size(); i++)
			{
				// Every instance name of each left class in the interop namespace is handled as a
				// left-side request of type 3, using the file name at the same index; one failing
				// class ends the whole enumeration.
				omCOP = new CIMObjectPath((String)m_LCNames.elementAt(i));
				omCOP.setNameSpace(Constants.INTEROP_NAMESPACE);
				enumeration = cimomHandle.enumInstances(omCOP, true);
				while (enumeration.hasMoreElements())
				{
					CIMObjectPath tempCOP = (CIMObjectPath)enumeration.nextElement();
					handleRequestFromLeftClass(result, 
												tempCOP, 
												m_RCNames.elementAt(i).toString(), 
												(byte) 3, 
												m_assocClassFileNames.elementAt(i).toString());
				}	 
			}   	
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while enumerating instance names for " + 
											getAssociationName());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
  		return(result);
	}
	
	public Vector enumInstances (CIMClass cimClass, String [] propertyList)
	throws CIMException
	{
		Vector result = new Vector();
  		CIMObjectPath omCOP = null;
  		Enumeration enumeration = null;
  		try
  		{
  			//			Do an enumInstanceing for each left class and get the
			//			instance names and then fill them into the association	 		 	
			for(int i=0; i < m_LCNames.size(); i++)
			{
				// Same walk as the name enumeration, but with request type 4.
				omCOP = new CIMObjectPath((String)m_LCNames.elementAt(i));
				omCOP.setNameSpace(Constants.INTEROP_NAMESPACE);
				enumeration = cimomHandle.enumInstances(omCOP, true);
				while (enumeration.hasMoreElements())
				{
					CIMObjectPath tempCOP = (CIMObjectPath)enumeration.nextElement();
					handleRequestFromLeftClass(result, 
												tempCOP, 
												m_RCNames.elementAt(i).toString(), 
												(byte) 4, 
												m_assocClassFileNames.elementAt(i).toString());
				}	 
			}   	
		}
		catch(Exception e)
		{
			System.out.println("Caught exception while enumerating instances for " + 
											getAssociationName());
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
  		return(result);
	}

	public CIMClass getInvolvedCIMClass()
	{
		try
		{
			// Returns null on any failure, such as the class not being found in the interop
			// namespace.
			return(cimomHandle.getClass(new CIMObjectPath(ASSOC_CIM_CLASS_NAME, Constants.INTEROP_NAMESPACE), false));
		} catch(Exception ex)
		  {
			return(null);  
		  }
	}
}
