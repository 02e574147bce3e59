package org.ralraria.wbemcmd.xml;

/**
 * Logs in the users of a namespace. Implementations are loaded by name and need a public
 * no-argument constructor.
 */
public interface Authorizer {

    /**
     * BasicAuthorization.authenticate also calls init itself when it has not been called.
     */
    public void init();

    /**
     * @return true when the user and password are accepted
     */
    public boolean authenticate(String user, String password);

    /**
     * @return true when an OPTIONS request needs a login
     */
    public boolean optionsRequireLogin();
}
