/*
 * Loads server-wide settings once, in the static initializer, into public static fields that other
 * code reads directly. The initializer works out the startup directory and properties file name
 * from system properties, copies each recognized key from that file into its field, then scans the
 * startup directory for files ending in ".provider" and passes each one to readProviderConfig.
 * That method fills two per-namespace tables, authorizer class names and audit log objects, keyed
 * by lower-cased namespace. GetAuthorizer and GetAuditLog read those tables back and fall back to
 * the basic authorization module or the default audit log. The socket helpers map an integer mode
 * to a socket provider name or instance.
 */
package org.ralraria.wbemcfg;

import com.hp.utils.AuditLog;
import com.hp.utils.AuditLogSMIS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.xml.SocketProvider;

public class GlobalConfig {
    /**
     * Maps a lower-cased namespace to the authorization module class name from a .provider file;
     * only readProviderConfig fills it.
     */
    private static Hashtable htAuthorizers  = new Hashtable(5);
    /**
     * Maps a lower-cased namespace to an AuditLog instance that readProviderConfig creates by
     * reflection.
     */
    private static Hashtable htAuditLogs    = new Hashtable();

    /**
     * Bare file name; the static block joins it with startup_dir.
     */
    static String m_auditLogFile            = "audit.log";
    /**
     * Created at class load; the static block points it at "audit.log" in startup_dir.
     */
    static AuditLog m_defaultAuditLog       = new AuditLogSMIS(m_auditLogFile);


    public static boolean DEBUG_XML=false;
    public static boolean DEBUG_XMLDECODE=false;
    public static String startup_dir = ".";
    public static boolean debugExceptions = false;
    public static boolean sslenabled = true;
    public static String tempPath = "temp"+File.separator;
    public static String clientDebugFile = "clientout.txt";
    public static String serverDebugFile = "serverout.txt";
    public static String clientXMLFile = "clientin";
    public static String serverXMLFile = "serverin";
    public static boolean disconnectAfterTransfer = false;
    public static String defaultLogFile = "log.txt";
    public static boolean compressStrings = true;
    public static boolean useHTTP11 = false;
    public static boolean useContentLength = true;
    public static boolean useThreads = true;
    public static int maxThreadCounter = 32;
    public static boolean forceYield = true;
    public static boolean strictParse = false;
    public static int classInfo = 11;
    public static boolean usePersistence = true;
    public static String basicAuthModule = "org.ralraria.wbemcmd.xml.BasicAuthorization";
    public static boolean requireAuthorization = true;
    public static boolean logResponsesSeparate = false;
    public static int logFilesCount = 5;
    /**
     * 15 * 1024 * 1024 = 15728640 bytes.
     */
    public static long maxLogFileSize = 15 * 1024 * 1024;
    public static String defaultResponseLogFile="Response.txt";
    public static String httpClient = "org.ralraria.wbemcmd.xml.HTTPOutputSimple"; 
    private static final String PLAIN_SOCKET_PROVIDER = "org.ralraria.wbemcmd.xml.PlainSocketProvider";
    private static final String JSSE_SOCKET_PROVIDER = "org.ralraria.wbemcmd.xml.JSSESocketProvider";
    /**
     * Stays on the JSSE provider unless the properties file sets enableSSL to "false".
     */
    public static String socketProviderName = JSSE_SOCKET_PROVIDER;
    /**
     * Set in the static block to startup_dir plus "persistence" and a trailing separator, e.g.
     * "/opt/cimom" gives "/opt/cimom/persistence/".
     */
    public static String persistenceDir;
    public static boolean callMethodsWithValues = false;

    final static int DEFAULT_PERIODICITY = 30;



    static {
	// Properties file name, resolved against startup_dir; defaults to "cim.properties".
	String value = System.getProperty("org.ralraria.wbem.cimom.properties");
	if (value == null)
	    value = "cim.properties";

	// Falls back to the working directory, which then holds the properties file, the default audit
	// log and the .provider files.
	startup_dir = System.getProperty("org.ralraria.wbem.cimom.startup");
	if (startup_dir == null)
	    startup_dir = System.getProperty("user.dir") ;

	persistenceDir = startup_dir + File.separator + "persistence" + File.separator;
	// Has to follow the startup_dir lookup, because the default audit log was built from the bare
	// file name when the field was initialized.
	m_defaultAuditLog.setAuditLogFilename(startup_dir + File.separator + m_auditLogFile);
	System.out.println("Persistence directory is:" + persistenceDir);

	Properties cfg = new Properties();
	try {
	    Log.println("Properties file is:" + startup_dir + File.separator + value);
	    // A missing file throws FileNotFoundException, which lands in the IOException handler
	    // below, so every field keeps its default.
	    FileInputStream ins = new FileInputStream(startup_dir + File.separator + value);
	    try {
		// The finally block closes the stream even when load throws.
		cfg.load(ins);
	    }
	    finally {
		ins.close();
	    }

	    // Each setting below changes only when its key is present; Boolean parsing gives true only
	    // for "true" in any case, and any other text gives false rather than an error.
	    value = cfg.getProperty("DEBUG_XML");
	    if (value != null)
		DEBUG_XML = new Boolean(value).booleanValue();

	    value = cfg.getProperty("DEBUG_XMLDECODE");
	    if (value != null)
		DEBUG_XMLDECODE = new Boolean(value).booleanValue();

	    value = cfg.getProperty("DEBUG_EXCEPTIONS");
	    if (value != null)
		debugExceptions = new Boolean(value).booleanValue();

	    value = cfg.getProperty("tempPath");
	    // The separator is appended so callers can concatenate a file name, e.g. "tmp" becomes
	    // "tmp/".
	    if (value != null) 
		tempPath =  value + File.separator;

	    value = cfg.getProperty("clientDebugFile");
	    if (value != null)
		clientDebugFile = value;

	    value = cfg.getProperty("serverDebugFile");
	    if (value != null)
		serverDebugFile = value;

	    value = cfg.getProperty("clientXMLFile");
	    if (value != null) 
		clientXMLFile = value;

	    value = cfg.getProperty("serverXMLFile");
	    if (value != null) 
		serverXMLFile = value;

	    value = cfg.getProperty("disconnectAfterTransfer");
	    if (value != null) 
		disconnectAfterTransfer = new Boolean(value).booleanValue();

	    value = cfg.getProperty("defaultLogFile");
	    if (value != null) 
		defaultLogFile = value;

	    value = cfg.getProperty("compressStrings");
	    if (value != null) 
		compressStrings = new Boolean(value).booleanValue();

	    value = cfg.getProperty("useHTTP11");
	    if (value != null) 
		useHTTP11 = new Boolean(value).booleanValue();

	    value = cfg.getProperty("useContentLength");
	    if (value != null) 
		useContentLength = new Boolean(value).booleanValue();

	    value = cfg.getProperty("useThreads");
	    if (value != null) 
		useThreads = new Boolean(value).booleanValue();

	    value = cfg.getProperty("maxThreadCounter");
	    // A non-numeric value throws NumberFormatException, which the generic handler at the end
	    // catches; every key after this one is then skipped and keeps its default.
	    if (value != null) 
		maxThreadCounter = new Integer(value).intValue();

	    value = cfg.getProperty("forceYield");
	    if (value != null) 
		forceYield = new Boolean(value).booleanValue();

	    value = cfg.getProperty("strictParse");
	    if (value != null) 
		strictParse = new Boolean(value).booleanValue();

	    // The key is "Classinfo" with a lower-case i, and Properties keys are case-sensitive.
	    value = cfg.getProperty("Classinfo");
	    if (value != null) 
		classInfo = new Integer(value).intValue();

	    value = cfg.getProperty("usePersistence");
	    if (value != null) 
		usePersistence = new Boolean(value).booleanValue();

	    value = cfg.getProperty("persistenceDir");

	    // every client must log in
	    requireAuthorization = true;

	    value = cfg.getProperty("httpClient");
	    if (value != null) 
		httpClient = value;

	    value = cfg.getProperty("enableSSL");
	    // Only an explicit "false" (trimmed, any case) turns SSL off; a missing key or any other
	    // value keeps SSL and the JSSE provider.
	    if (value != null && value.trim().equalsIgnoreCase("false"))
		{
		sslenabled = false;
		socketProviderName = PLAIN_SOCKET_PROVIDER;
		}

	    value = cfg.getProperty("LogResponsesSeparate");
	    if (value != null)
		{
		// Any value other than a trimmed "true" in any case turns separate response logging off.
		if (value.trim().equalsIgnoreCase("true"))
		    logResponsesSeparate = true;
		else
		    logResponsesSeparate = false;
		}

		value = cfg.getProperty("LogFilesCount");
		if (value != null)
		    {
		    // Errors are caught here, so a bad count does not stop the keys after it from loading.
		    try {
			logFilesCount = Integer.parseInt(value);
			}
		    catch (Exception e)
			{
			System.err.println("Failed to set LogFilesCount");
			e.printStackTrace();
			}
		    }

		value = cfg.getProperty("MaxLogFileSize");
		if (value != null)
		    {
		    try {
			maxLogFileSize = Long.parseLong(value);
			}
		    catch (Exception e)
			{
			System.err.println("Failed to set MaxLogFileSize");
			e.printStackTrace();
			}
		    }

		value = cfg.getProperty("ResponseLogFileName");
		if (value != null)
		    {
		    defaultResponseLogFile = value;
		    }

	}
	catch (IOException e) {
	    System.out.println("Could not find property file, CIMOM uses default configuration settings.\n");
	}
	catch (Exception e) {
	    System.out.println("Error setting properties, CIMOM uses default configuration settings.\n");
	}
	// Provider files are scanned even when the properties file could not be loaded.
	File cimomDir = new File(startup_dir);
	String[] startupFiles = cimomDir.list();
	// list() yields null when the startup directory cannot be read
	if (startupFiles != null) {
	    for (int i = 0; i < startupFiles.length; i++) {
		// Only the bare file name is passed; readProviderConfig adds the startup_dir prefix
		// itself.
		if (startupFiles[i].endsWith(".provider")) {
		    readProviderConfig(startupFiles[i]);
		}
	    }
	}
    }
    /**
     * Reads one file of KEY=value lines, matching keys in any case; when a key repeats, the last
     * occurrence wins. Nothing is registered without a NAMESPACE line. Any exception, including a
     * failed class load, is printed and swallowed, so one bad file does not stop the caller's loop
     * over the others.
     */
    public static void readProviderConfig(String providerFile) {
	Log.println("Reading config file : " + providerFile);
	BufferedReader reader = null;
	try {
	    reader = new BufferedReader(
				    new InputStreamReader(
							  new FileInputStream(startup_dir + File.separator + providerFile)));
	    String  line = null, namespace = null, authModule = null, buff = null,
		    auditLogClass = null, auditLogFile = null;
	    StringTokenizer st = null;
	    AuditLog auditLog = null;
	    Class classDef = null;
	    while (true) {
		line = reader.readLine();
		if (line == null)
		    break;
				//skip if line is empty or starts with '#'
		line = line.trim();
		if ( line.startsWith("#") || (line.length() <= 0))
		    continue;
		// The "=" tokenizer drops empty tokens, so "NAMESPACE=root/cimv2" gives two tokens, a
		// value is cut at any further "=", and "KEY=" yields no value and leaves the variable
		// unchanged.
		st = new StringTokenizer(line, "=");
		if (!st.hasMoreTokens()) continue;
		buff = st.nextToken();
		if (buff.equalsIgnoreCase("NAMESPACE")) {
		    if (st.hasMoreTokens())
			namespace = st.nextToken().toLowerCase();
		}
		else if (buff.equalsIgnoreCase("AUTHORIZATION_MODULE")) {
		    if (st.hasMoreTokens())
			authModule = st.nextToken();
		}
		else if (buff.equalsIgnoreCase("AUDIT_LOGGER")) {
		    if (st.hasMoreTokens())
			auditLogClass = st.nextToken();
		}
		else if (buff.equalsIgnoreCase("AUDIT_LOG_FILENAME")) {
		    if (st.hasMoreTokens())
			auditLogFile = st.nextToken();
		}
	    }
	    // The authorizer is stored before the audit logger is built, so it stays registered even
	    // if the logger class then fails to load.
	    if ((namespace != null) && (authModule != null)) {
		htAuthorizers.put(namespace, authModule);
	    }
	    if ((namespace != null) && (auditLogClass != null)) {
		// The class must implement AuditLog and have an accessible no-argument constructor;
		// otherwise the exception is caught below and this namespace falls back to the default
		// log.
		classDef = Class.forName(auditLogClass);
		auditLog = (AuditLog)classDef.newInstance();
		auditLog.setAuditLogFilename(auditLogFile);
		htAuditLogs.put(namespace, auditLog);
	    }
	    Log.println("Namespace       : " + namespace);
	    Log.println("Auth Module     : " + authModule);
	    Log.println("Audit Log Class : " + auditLogClass);
	    Log.println("Audit Log File  : " + auditLogFile);
	}
	catch(Exception io)
	    {
	    System.out.println("Caught exception while reading config file");
	    io.printStackTrace();
	    }
	finally {
	    try {
		// reader stays null when opening the file fails.
		if (reader != null)
		    reader.close();
	    }
	    catch (IOException e) {
	    }
	}
	}


    /**
     * Modes 0 and 1 return the JSSE provider name and any other value returns the plain one. Mode
     * 0 also sets sslenabled and socketProviderName as a side effect.
     */
    public static String GetSocketProviderName (int sslMode)
	{
	if (sslMode == 0 )
	    {
            // Because sslenabled is forced true just above, the check that follows always picks
            // the JSSE name.
            sslenabled = true;    
	    if (sslenabled == true )
		socketProviderName = JSSE_SOCKET_PROVIDER;
	    else
		socketProviderName = PLAIN_SOCKET_PROVIDER;
            return socketProviderName;
	    }
 	else if (sslMode == 1)  
	    {
	    return JSSE_SOCKET_PROVIDER;
	    }
        else if (sslMode == 1)
	    {
	    return PLAIN_SOCKET_PROVIDER;
	    }	

	//default: use plaintext
	return PLAIN_SOCKET_PROVIDER;
	}



    /**
     * Returns the default provider for mode 0, the secure one for 1, the plain one for 2, and null
     * for any other mode.
     */
    public static SocketProvider GetSocketProvider(int sslMode)
	{
	SocketProvider sp = null;
	if (sslMode == 0)
	    {
	    sp = SocketProvider.getProvider();
	    }
 	else if (sslMode == 1)
	    {
	    sp = SocketProvider.getSecureProvider();
	    }
        else if (sslMode == 2)
	    {
	    sp = SocketProvider.getPlainProvider();
	    }
	return sp;
	}


    /**
     * Lower-cased to match the stored keys; a null namespace throws NullPointerException. E.g.
     * "Root/CIMV2" with no .provider entry yields basicAuthModule.
     */
    public static String GetAuthorizer(String namespace) {
	String authorizer = null;
	authorizer = (String)htAuthorizers.get(namespace.toLowerCase());
	if (authorizer == null)
	    authorizer = basicAuthModule;
	return authorizer;
    }

    /**
     * The same lookup as GetAuthorizer; an unmatched namespace gets the shared default log, which
     * writes to audit.log in startup_dir.
     */
    public static AuditLog GetAuditLog(String namespace) {
	AuditLog auditLog = null;
	auditLog = (AuditLog)htAuditLogs.get(namespace.toLowerCase());
	if (auditLog == null) {
	    auditLog = m_defaultAuditLog;
	}
	return auditLog;
    }




}
