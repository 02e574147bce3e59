package org.ralraria.wbemcmd.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;

/**
 * The keyed, symmetric cipher of the password file: encrypt applied twice with the same key gives
 * back the input.
 */
public class Crypt {

    public Crypt(String seed) {
        throw new UnsupportedOperationException("pending: model");
    }

    public void setKey(String key) {
        throw new UnsupportedOperationException("pending: model");
    }

    public void resetKey() {
        throw new UnsupportedOperationException("pending: model");
    }

    public void encrypt(byte[] data, int length) {
        throw new UnsupportedOperationException("pending: model");
    }

    public BufferedReader decodeFile(String fileName) throws FileNotFoundException {
        throw new UnsupportedOperationException("pending: model");
    }
}
