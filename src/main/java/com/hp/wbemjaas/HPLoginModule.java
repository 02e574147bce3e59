package com.hp.wbemjaas;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.utils.Log;

/**
 * JAAS login module that checks a user name and password against the password file. On success,
 * commit adds an HPPrincipal named after the user's group to the subject.
 */
public class HPLoginModule implements LoginModule 
{

    /** Path to the password file **/
	String passwordPath=GlobalConfig.startup_dir + File.separator + "passwords";  
	/**  Password File Parser **/
	HPPasswordFileParser passwordParser = null;

	/**  Constructor. **/
	public HPLoginModule(){
		// The parser loads the file here and reloads it on a lookup whenever the file's
		// modification time has moved forward.
		passwordParser = new HPPasswordFileParser(passwordPath);
		Log.println(" passwordPath "+passwordPath);
	}

	//Needed Global Parameters
	private Subject subject;
	private CallbackHandler callbackHandler;
	HPPrincipal principal;
	private Map sharedState;
	private Map options;
	private Hashtable passwords = new Hashtable();

	//Flags for various states
	private boolean loginSucceeded = false;
	private boolean commitSucceeded = false;

	//Temporary variables to store the user and group Name
	private String groupName = null;
	private String username = null;


	/** 
	 * Initialize the module.
	 * @param subject A value of type 'Subject'
	 * @param callbackHandler A value of type 'CallbackHandler'
	 * @param sharedState A value of type 'Map'
	 * @param options A value of type 'Map'
	 */
	public void initialize(Subject subject, CallbackHandler callbackHandler,  Map sharedState, Map options)
	{
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;
	}


	/**
	* Prompts the user for user name and password and looks up the
	* group of the user in the password file.
	*
	* @return true if the user name and password match an entry,
	*         false otherwise.
	* @exception LoginException if the login procedure fails 
	* for some reason.
	*/

	public boolean login() throws LoginException 
	{
		System.err.println("HP Login module : login() called....");
	
		if (callbackHandler == null)
			throw new LoginException("Error: no CallbackHandler " +
				"available to garner authentication " +
				"information from the user");

		// Both callbacks go to the handler in one handle call, and the casts below rely on this
		// order.
		Callback[] callbacks = new Callback[2];
		callbacks[0] = new NameCallback("user name: ");
		callbacks[1] = new PasswordCallback("password: ", false);	

		try {
			callbackHandler.handle(callbacks);
			username = ((NameCallback)callbacks[0]).getName();
			char[] passwordChars = ((PasswordCallback)callbacks[1]).getPassword();
			String tmpPassword = (passwordChars == null) ? null : new String(passwordChars);

			// A null password is compared as an empty string, so an entry with an empty password
			// matches a handler that supplies none.
			if (tmpPassword == null) {
				// treat a NULL password as an empty password
				tmpPassword = new String();
			}

			((PasswordCallback)callbacks[1]).clearPassword();
			groupName = passwordParser.getGroupNameFromUserPassword(username, tmpPassword);
			System.out.println("HPLoginModule: Group Name:"+groupName);
			// An unknown user or a wrong password returns false without throwing. loginSucceeded
			// stays false, so commit adds no principal.
			if (groupName == null) {
					return false;
			}
		}
		catch (IOException ioe) {
			throw new LoginException(ioe.toString());
		}
		catch (UnsupportedCallbackException uce) {
			throw new LoginException("Error: " + uce.getCallback().toString() + " not available to garner " +
			 "authentication information from the user");
		}
		catch (Exception e) {
			// Any other exception from the handler or the parser is wrapped, so callers only ever
			// see a LoginException.
			throw new LoginException(e.toString());
		}
		loginSucceeded = true;	
		return true;
	}

	/**
	*  commit() adds the group principal to the subject once the
	*  login succeeded.
	*
	*/
	public boolean commit() throws LoginException 
	{
		System.err.println("HP Login module : commit() called....");

		// groupName is only set by a login that returned true, so a principal is never built
		// without it.
		if (loginSucceeded == false) {
			return false;
		}

			// add a Principal (authenticated identity)
			// to the Subject

		System.out.println("Creating the principal with name :"+groupName);
		principal = new HPPrincipal(groupName);
		// The contains check avoids adding a second principal when the subject already holds an
		// equal one.
		if (!subject.getPrincipals().contains(principal))
			subject.getPrincipals().add(principal);

		commitSucceeded = true;
		return true;
		
	}

	/** 
	  *  abort() method is called if the overall authentication failed
	  *
	  */

	public boolean abort() throws LoginException 
	{ 
		System.err.println("HP Login module : abort() called....");
		// A false return tells the login context to ignore this module.
		if (loginSucceeded == false) {
			return false;
		}
		else if (loginSucceeded == true && commitSucceeded == false) {

			// login succeeded but overall authentication failed
			loginSucceeded = false;
			principal = null;
		}
	 	else {
			// overall authentication succeeded and commit succeeded,
			// but someone else's commit failed
			logout();
		}

		return true;
	}

	public boolean logout() throws LoginException 
	{
		subject.getPrincipals().remove(principal);
		loginSucceeded = commitSucceeded;
		return true;
	}


}
