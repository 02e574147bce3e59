package org.ralraria.wbemcmd.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The keyed, symmetric cipher of the password file: encrypt applied twice with the same key gives
 * back the input. Each byte is XORed with the next byte of a keystream drawn from a linear
 * congruential generator seeded from the key; setKey and resetKey restart the keystream.
 * It is an encoding of the file format, not a protection.
 */
public class Crypt {

    /** key given to the constructor, to which resetKey returns */
    private String seed;

    /** generator state */
    private long state;

    public Crypt(String seed) {
        // Keeps the key so resetKey can restart the keystream from it.
        this.seed = seed;
        setKey(seed);
    }

    /**
     * Restarts the keystream from the given key.
     */
    public void setKey(String key) {
        // Hashes every char of the key into the 64-bit start state, so each key gives its own
        // keystream.
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < key.length(); i++) {
            h ^= key.charAt(i);
            h *= 0x100000001b3L;
        }
        state = h;
    }

    /**
     * Restarts the keystream from the constructor's seed.
     */
    public void resetKey() {
        setKey(seed);
    }

    /**
     * Encrypts (or decrypts) the first length bytes of data in place, going on with the keystream.
     */
    public void encrypt(byte[] data, int length) {
        for (int i = 0; i < length; i++) {
            // Advances the generator once per byte. The stream continues across calls until setKey
            // or resetKey.
            state = state * 6364136223846793005L + 1442695040888963407L;
            // Uses the top byte, because the low bits of a power-of-two-modulus generator repeat
            // with short periods.
            data[i] ^= (byte) (state >>> 56);
        }
    }

    /**
     * Reads the whole file and decrypts it from the seed. An unreadable file gives an empty reader.
     */
    public BufferedReader decodeFile(String fileName) throws FileNotFoundException {
        FileInputStream fis = new FileInputStream(fileName);
        byte[] bytes;
        try {
            // A missing file throws from the constructor above; only a read error gives empty
            // content.
            bytes = fis.readAllBytes();
        } catch (IOException e) {
            Log.println("Crypt: cannot read " + fileName + ": " + e);
            bytes = new byte[0];
        } finally {
            try { fis.close(); } catch (IOException e) { }
        }
        // Restarts from the seed, so any earlier encrypt calls cannot shift the keystream used to
        // decode.
        resetKey();
        encrypt(bytes, bytes.length);
        return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes)));
    }
}
