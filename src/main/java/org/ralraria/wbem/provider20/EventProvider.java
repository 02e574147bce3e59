package org.ralraria.wbem.provider20;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.provider.CIMProvider;
import org.ralraria.wbemcmd.query.SelectExp;

/**
 * Event Provider 
 */
public interface EventProvider extends CIMProvider 
{
    /** 
     * Filter Authorizer. The CIMOM will call all listening authorizers
     * seeking an approval or denial to activate a filter.  If any
     * call throws CIMException, the filter will not be activated.
     *
     * A single call checks the filter or query to determine if it is valid and
     * whether the expression contains features or props the provider wishes to
     * listen for.
     * 
     * @param theQuery The core of the filter expression
     * @param ns The namespace string
     * @param base The object path containing the hive and namespace
     * @param user The local login or principal for this identity
     *
     * @exception CIMException Any exception will cause the 
     * operation to fail or be rejected
     */
    public void authorizeFilter(SelectExp theQuery, String ns,
				CIMObjectPath base,
				String user)
	throws CIMException;


    /**
     * Receives the same query, namespace and base path as authorizeFilter. A true result means
     * this provider needs the filter to be polled rather than signalled directly. Any CIMException
     * thrown here fails the call in the same way as the other filter operations.
     */
    public boolean mustPoll(SelectExp theQuery, String ns,
			    CIMObjectPath base)
	throws CIMException;


    /** 
     * Activate a filter.  After authorization, activation calls are
     * made exactly once for each provider activator whether or
     * not the provider acted on it during authorizeFilter.
     *
     * @param theQuery The core of the filter expression
     * @param ns The namespace string
     * @param base The object path containing the hive and namespace
     * @param poll Is this polling requested?
     */
    public void activateFilter(SelectExp theQuery, String ns,
			       CIMObjectPath base,
			       boolean poll)
	throws CIMException;



    /** 
     * De-Activate a filter.  Both authorization and activation 
     * results in a call to de-activation.  Filters that are ill
     * formed, can result in an authorization fail and therefore
     * no activation.
     *
     * @param theQuery The core of the filter expression
     * @param ns The namespace string
     * @param base The object path containing the hive and namespace
     * @param poll Is this polling active?
     */
    public void deActivateFilter(SelectExp theQuery, String ns,
				 CIMObjectPath base,
				 boolean poll)
	throws CIMException;


}
