package org.ralraria.wbemcmd.utils;

/**
 * The server log.
 */
public class Log {

    public static void println(String text) {
        throw new UnsupportedOperationException("pending: model");
    }

    public static void startTransaction() {
        throw new UnsupportedOperationException("pending: model");
    }

    public static void printlnTransaction(String text) {
        throw new UnsupportedOperationException("pending: model");
    }
}
