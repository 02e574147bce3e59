/*
 * Checks that password files encrypted with HPLoginModule's seed can be read back. One test runs
 * HPPasswordFileParser.main in a child JVM on passwords.txt and compares its printed group and
 * user lines. The other test drives HPLoginModule.login through a callback handler against a
 * "passwords" file, including after that file is rewritten. All files live in one temporary folder
 * that serves as the startup directory for the whole class.
 */
package com.hp.wbemjaas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.ralraria.wbemcmd.utils.Crypt;

/** Password files as PasswordsConfig lays them out, written with the login module's seed. */
public class HPPasswordFileParserTest {

    /**
     * Because this folder is static and not a JUnit rule, it is created in startupDir and deleted
     * in cleanup by hand.
     */
    static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startupDir() throws Exception {
        tmp.create();
        System.setProperty("org.ralraria.wbem.cimom.startup", tmp.getRoot().getPath());
    }

    @AfterClass
    public static void cleanup() {
        tmp.delete();
    }

    static void write(String name, String text) throws Exception {
        byte[] b = text.getBytes();
        // Crypt encrypts the byte array in place, so the bytes written are the encrypted text, in
        // the form both the parser and the login module read.
        new Crypt(HPPasswordFileParser.SEED).encrypt(b, b.length);
        FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), name));
        out.write(b);
        out.close();
    }

    @Test
    public void mainPrintsGroupsAndUsersOfPasswordsTxt() throws Exception {
        write("passwords.txt", "GROUP:Administrator\nalice:secret1\nGROUP:User\nbob:secret2\n");
        // The parser runs in a separate JVM on the same classpath, with the temporary folder as
        // its working directory. stderr is merged into stdout so that any error text shows up in
        // the assertion message.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                        System.getProperty("java.class.path"), HPPasswordFileParser.class.getName())
                        .directory(tmp.getRoot()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // The child must exit with status 0 before its output is checked.
        assertEquals(0, p.waitFor());
        assertTrue(out, out.contains("GroupName:Administrator\nUserName:alice\nGroupName:User\nUserName:bob\n"));
    }

    static boolean login(HPLoginModule module, final String user, final String password) throws Exception {
        // The handler assumes the name callback comes first and the password callback second, and
        // casts them by position.
        module.initialize(new Subject(), new CallbackHandler() {
            public void handle(Callback[] cb) {
                ((NameCallback) cb[0]).setName(user);
                ((PasswordCallback) cb[1]).setPassword(password.toCharArray());
            }
        }, new HashMap(), new HashMap());
        return module.login();
    }

    @Test
    public void loginModuleChecksUserAndPasswordAndSeesChanges() throws Exception {
        HPLoginModule module = new HPLoginModule();
        // No "passwords" file exists yet, so even correct credentials fail.
        assertFalse(login(module, "alice", "secret1"));
        write("passwords", "GROUP:Administrator\nalice:secret1\nGROUP:User\nbob:secret2\n");
        assertTrue(login(module, "alice", "secret1"));
        assertTrue(login(module, "bob", "secret2"));
        assertFalse(login(module, "bob", "secret1"));
        assertFalse(login(module, "carol", "secret2"));
        // the file is read again once it changes
        write("passwords", "GROUP:User\nbob:secret9\n");
        // The modification time is pushed a minute ahead so the rewrite counts as a change even if
        // both writes fall within the same timestamp.
        new File(tmp.getRoot(), "passwords").setLastModified(System.currentTimeMillis() + 60000);
        assertTrue(login(module, "bob", "secret9"));
        // alice is no longer in the rewritten file, so her old credentials fail.
        assertFalse(login(module, "alice", "secret1"));
    }
}
