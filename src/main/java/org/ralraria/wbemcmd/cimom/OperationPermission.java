package org.ralraria.wbemcmd.cimom;

/**
 * Whether operations are checked against the permissions of the logged in user.
 */
public class OperationPermission {
    /**
     * cleared for the interop namespace
     */
    public static boolean requiresCheck = true;
}
