package org.ralraria.wbemcmd.cimom;

import java.util.Enumeration;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMInstance;
import org.ralraria.wbem.cim.CIMObjectPath;

/**
 * Keeper of the instances of one namespace, for classes that have no provider.
 */
interface CIMOMInstanceStore {

    /**
     * @return the CIMInstance objects of exactly that class
     */
    public Enumeration getCIMInstances(String className) throws CIMException;

    /**
     * @return the instance, or null when absent
     */
    public CIMInstance getCIMInstance(CIMObjectPath cop) throws CIMException;

    /**
     * Removes the instance stored under this path.
     */
    public void deleteInstance(CIMObjectPath cop) throws CIMException;

    public void createInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException;

    public void setInstance(CIMObjectPath cop, CIMInstance ci) throws CIMException;

    /**
     * True when an instance is stored under this path; addNameSpaceInstance checks this before
     * createInstance.
     */
    public boolean instanceExists(CIMObjectPath cop) throws CIMException;
}
