package org.ralraria.wbemcmd.utils;

/**
 * This class used to attach user name to a thread
 */
public class ThreadAttachUserName {
   /**
    * Each thread sees only its own value. get returns null until attach is called on that thread.
    */
   private static ThreadLocal _local =
    new ThreadLocal();

   public static String get() {
       return (String)_local.get();
   }

   public static void attach(String username) {
        _local.set(username);
   }
}
