/*
 * Drives PasswordFileGenerator.main with command lines as a user would type them. It checks the
 * printed output and the passwords file in a temporary startup directory. The class setup points
 * the startup property at that directory once, each test begins with no file, and run captures
 * everything main prints.
 */
package org.ralraria.wbemcmd.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs PasswordsConfig as its users do, on the passwords file of a temporary startup dir. */
public class PasswordFileGeneratorTest {

    /**
     * A plain static field rather than a rule, so the folder is created and deleted by hand around
     * the whole class.
     */
    static TemporaryFolder tmp = new TemporaryFolder();
    static File file;

    @BeforeClass
    public static void startupDir() throws Exception {
        tmp.create();
        System.setProperty("org.ralraria.wbem.cimom.startup", tmp.getRoot().getPath());
        file = new File(tmp.getRoot(), "passwords");
    }

    @AfterClass
    public static void cleanup() {
        tmp.delete();
    }

    @Before
    public void noFile() {
        // Removing the file before each test keeps users from leaking between tests.
        file.delete();
    }

    /**
     * Sends both System.out and System.err into one buffer and restores them in finally, even if
     * main throws. Arguments are split on single spaces, so no argument may contain a space.
     */
    static String run(String args) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(buf, true);
        System.setOut(p);
        System.setErr(p);
        try {
            PasswordFileGenerator.main(args.split(" "));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    public void addUsersThenListGroups() throws Exception {
        run("-AU -G Administrator -U alice -P secret1");
        run("-AU -G User -U bob -P secret2");
        String list = run("-LG");
        // Groups are listed in the order they were added, each with its user and clear-text
        // password.
        assertTrue(list, list.matches("(?s).*Groupname:Administrator\\s+UserName:alice\\s+Password:secret1"
                        + "\\s+Groupname:User\\s+UserName:bob\\s+Password:secret2\\s*"));
        // The stored file must not hold the user name in clear.
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("alice"));
    }

    @Test
    public void changePasswordOnlyWithTheOldOne() throws Exception {
        run("-AU -G Administrator -U alice -P secret1");
        run("-CP -U alice -O secret1 -N secret3");
        byte[] before = Files.readAllBytes(file.toPath());
        // After the change the old password is refused, and the refused change leaves the file
        // byte for byte the same.
        assertTrue(run("-CP -U alice -O secret1 -N secret4").contains("Incorrect password!!"));
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        assertTrue(run("-LG").contains("Password:secret3"));
    }

    @Test
    public void deleteUserAndErrors() throws Exception {
        run("-AU -G Administrator -U alice -P secret1");
        run("-AU -G User -U bob -P secret2");
        assertTrue(run("-DU -U bob").contains("User is successfully deleted!!!"));
        assertFalse(run("-LG").contains("bob"));
        // A user name already present in any group is refused.
        assertTrue(run("-AU -G User -U alice -P x").contains("User alice already exists"));
        String missing = run("-AU -G User -U carol");
        // Without -P, main prints an error and the usage text and adds no one.
        assertTrue(missing.contains("ERROR: Not all the required parameters are provided"));
        assertTrue(missing.contains("USAGE:"));
        assertFalse(run("-LG").contains("carol"));
        assertTrue(run("-h").contains("PasswordsConfig -(AU|AddUser) -G <Group>"));
    }

    @Test
    public void oldFileKeepsUsersBeforeAnyGroupLabel() throws Exception {
        // Builds a file whose first user precedes any GROUP line, encrypted with the tool's own
        // seed. Adding a user must not drop that earlier user.
        byte[] b = "olduser:pw0\nGROUP:Administrator\nalice:secret1\n".getBytes();
        new Crypt(PasswordFileGenerator.SEED).encrypt(b, b.length);
        Files.write(file.toPath(), b);
        run("-AU -G User -U bob -P secret2");
        assertTrue(run("-LG").contains("UserName:olduser"));
    }
}
