/*
 * Checks a user name and password by running a JAAS login against a Configuration built in code
 * that holds one required login module, LOGIN_MODULE, with no options. init builds that
 * configuration, and authenticate calls init first when it is still null. A CallbackHandler hands
 * the user and password to the module, and a LoginException counts as a refusal.
 */
package org.ralraria.wbemcmd.xml;

import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.ralraria.wbemcmd.utils.Log;

/**
 * The default Authorizer: logs users in through JAAS with the password file login module. The
 * login configuration is made here, so no JVM-wide configuration file is needed.
 */
public class BasicAuthorization implements Authorizer {

    /**
     * Class name of the JAAS login module, looked up when the login runs.
     */
    static String LOGIN_MODULE = "com.hp.wbemjaas.HPLoginModule";

    private Configuration configuration = null;

    public BasicAuthorization() {
    }

    public void init() {
        final AppConfigurationEntry[] entries = new AppConfigurationEntry[] {
            new AppConfigurationEntry(LOGIN_MODULE,
                                      AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                                      new HashMap())
        };
        // The same entries are returned for any application name, so the "CIMOM" name given to
        // LoginContext selects nothing.
        configuration = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return entries;
            }
        };
    }

    public boolean authenticate(final String user, final String password) {
        if (configuration == null)
            init();
        CallbackHandler handler = new CallbackHandler() {
            // Only name and password callbacks are answered; any other kind is refused with
            // UnsupportedCallbackException, and a null password is passed on as null.
            public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                for (int i = 0; i < callbacks.length; i++) {
                    if (callbacks[i] instanceof NameCallback)
                        ((NameCallback)callbacks[i]).setName(user);
                    else if (callbacks[i] instanceof PasswordCallback)
                        ((PasswordCallback)callbacks[i]).setPassword(
                            (password == null) ? null : password.toCharArray());
                    else
                        throw new UnsupportedCallbackException(callbacks[i]);
                }
            }
        };
        try {
            // Each call uses a new Subject and drops the LoginContext, so nothing of the login is
            // kept; success means only that login returned without throwing.
            LoginContext lc = new LoginContext("CIMOM", new Subject(), handler, configuration);
            lc.login();
            return true;
        }
        catch (LoginException e) {
            Log.println("Login failed for user " + user + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * OPTIONS requests ask for a login too.
     */
    public boolean optionsRequireLogin() {
        return true;
    }
}
