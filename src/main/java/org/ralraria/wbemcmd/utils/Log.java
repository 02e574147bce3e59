package org.ralraria.wbemcmd.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import org.ralraria.wbemcfg.GlobalConfig;

/**
 * The server log: GlobalConfig.defaultLogFile in the startup directory, rotated when it reaches
 * GlobalConfig.maxLogFileSize so that at most GlobalConfig.logFilesCount files are kept (log.txt,
 * log.txt.1, ...). Transaction lines are written only when GlobalConfig.DEBUG_XML is on.
 */
public class Log {

    private static PrintWriter writer = null;
    private static File logFile = null;

    /**
     * start time of the transaction of each thread
     */
    private static ThreadLocal transactionStart = new ThreadLocal();

    public static synchronized void println(String text) {
	// Re-resolved on every call, so a change of startup_dir or defaultLogFile takes effect at the
	// next line.
	File file = new File(GlobalConfig.startup_dir, GlobalConfig.defaultLogFile);
	try {
	    // The size check is skipped on the call that (re)opens the file.
	    if (writer == null || !file.equals(logFile)) {
		close();
		logFile = file;
	    }
	    else if (logFile.length() >= GlobalConfig.maxLogFileSize) {
		// The size is checked before writing, so a file can pass maxLogFileSize by one line.
		close();
		rotate();
	    }
	    if (writer == null)
		writer = new PrintWriter(new FileWriter(logFile, true));
	    // Flushed each line so the file length seen by the size check stays current.
	    writer.println(new Date() + " " + text);
	    writer.flush();
	}
	catch (IOException e) {
	    // The line still reaches stderr when the file cannot be opened or written.
	    System.err.println("Failed to write log file " + file + ": " + text);
	}
    }

    public static void startTransaction() {
	// Per thread, so concurrent transactions each measure their own time.
	transactionStart.set(new Long(System.currentTimeMillis()));
    }

    public static void printlnTransaction(String text) {
	if (!GlobalConfig.DEBUG_XML)
	    return;
	Long start = (Long)transactionStart.get();
	// 0 ms when this thread never called startTransaction.
	long elapsed = (start == null) ? 0 : System.currentTimeMillis() - start.longValue();
	println("[" + Thread.currentThread().getName() + " +" + elapsed + "ms] " + text);
    }

    private static void close() {
	if (writer != null)
	    writer.close();
	writer = null;
    }

    /**
     * log.txt.(n-2) becomes log.txt.(n-1), ..., log.txt becomes log.txt.1; the oldest is dropped.
     */
    private static void rotate() {
	String name = logFile.getPath();
	int count = GlobalConfig.logFilesCount;
	// With one file or fewer allowed, the full log is simply deleted and restarted.
	if (count <= 1) {
	    logFile.delete();
	    return;
	}
	// Renames go from the highest number down so none overwrites another. With count 3, .2 is
	// dropped, .1 becomes .2, and log.txt becomes .1.
	new File(name + "." + (count - 1)).delete();
	for (int i = count - 2; i >= 1; i--)
	    new File(name + "." + i).renameTo(new File(name + "." + (i + 1)));
	logFile.renameTo(new File(name + ".1"));
    }
}
