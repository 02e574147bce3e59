package org.ralraria.wbemcmd.xml;

/**
 * The default Authorizer: logs users in through JAAS with the password file login module.
 */
public class BasicAuthorization implements Authorizer {

    public BasicAuthorization() {
    }

    public void init() {
        throw new UnsupportedOperationException("pending: server");
    }

    public boolean authenticate(String user, String password) {
        throw new UnsupportedOperationException("pending: server");
    }

    public boolean optionsRequireLogin() {
        throw new UnsupportedOperationException("pending: server");
    }
}
