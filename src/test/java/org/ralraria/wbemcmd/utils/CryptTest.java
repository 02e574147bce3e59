/*
 * Checks that Crypt transforms a buffer in place with a keystream drawn from its seed, so a second
 * pass from a restarted keystream undoes the first. It also checks that decodeFile restarts the
 * keystream and reads a whole encrypted file back as lines.
 */
package org.ralraria.wbemcmd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CryptTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final String TEXT = "GROUP:Administrator\nalice:secret1\nGROUP:User\nbob:secret2\n";

    @Test
    public void passwordTextRoundTripsOnlyWithItsKey() throws Exception {
        Crypt crypt = new Crypt("seed one");
        byte[] data = TEXT.getBytes();
        crypt.encrypt(data, data.length);
        assertFalse(new String(data).contains("alice"));
        byte[] enc = data.clone();

        // resetKey goes back to the constructor's seed, setKey restarts from any key
        crypt.resetKey();
        // Encrypting the ciphertext again from the restarted keystream restores TEXT, so the same
        // method both encrypts and decrypts.
        crypt.encrypt(data, data.length);
        assertEquals(TEXT, new String(data));
        crypt.setKey("seed one");
        crypt.encrypt(data, data.length);
        // Restarting with setKey and the same seed reproduces the first ciphertext byte for byte.
        assertEquals(Arrays.toString(enc), Arrays.toString(data));

        byte[] other = enc.clone();
        // Decrypting with a different seed does not recover the plaintext.
        new Crypt("seed two").encrypt(other, other.length);
        assertFalse(new String(other).contains("alice"));
    }

    @Test
    public void decodeFileReadsWholeFileAndFailsWhenAbsent() throws Exception {
        byte[] data = TEXT.getBytes();
        new Crypt("k").encrypt(data, data.length);
        File f = tmp.newFile("passwords");
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();

        Crypt crypt = new Crypt("k");
        crypt.encrypt(new byte[7], 7); // a used keystream is restarted by decodeFile
        BufferedReader r = crypt.decodeFile(f.getPath());
        assertEquals("GROUP:Administrator", r.readLine());
        assertEquals("alice:secret1", r.readLine());
        // Skips the GROUP:User line.
        r.readLine();
        assertEquals("bob:secret2", r.readLine());
        try {
            // An absent file surfaces as FileNotFoundException.
            crypt.decodeFile(new File(tmp.getRoot(), "none").getPath());
            fail();
        } catch (FileNotFoundException e) {
        }
    }
}
