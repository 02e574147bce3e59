/*
 * Reads a service URL and lifetime from the file named by m_logFilename, deregisters that URL
 * through the SLP advertiser and then deletes the file. deregisterWithSLP drives the sequence:
 * getServiceURLFromLog parses the file, log4j is set to report warnings only, and the advertiser
 * comes from ServiceLocationManager. The file is deleted whether or not a URL was read and even
 * after a ServiceLocationException. When debug is true, details go to a separate debug file opened
 * at the start and closed at the end of the run.
 */
package com.hp.utils;

import com.solers.slp.Advertiser;
import com.solers.slp.ServiceLocationException;
import com.solers.slp.ServiceLocationManager;
import com.solers.slp.ServiceURL;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public class SLPDeregister {
    
    /**
     * Off by default; when true, debugLog and stack traces write to m_slpDebugWriter, which
     * openSLPDebugLogFile must open first.
     */
    static boolean      debug = false;
    //Debug log file.
    static String m_slpDebugLog        = "SLPDebug.log";
    static PrintWriter  m_slpDebugWriter = null;
    
    /**
     * Relative name, resolved against the working directory; each line is expected as
     * "url,lifetime".
     */
    public static String m_logFilename       = "SLPDeregister.log";
    
    public static void deregisterWithSLP()
    {
	//File holding the registered service URL
	File logFile = new File(m_logFilename);
	
	if (debug)
	{
	    //Open the debug log file.
	    openSLPDebugLogFile();
	}
	
	ServiceURL servURL = getServiceURLFromLog(logFile);
	// Set up before the SLP library is initialized, so the root category reports only warnings and
	// above.
	BasicConfigurator.configure(); 
	Category.getRoot().setPriority(Priority.WARN);
	
	Properties p = new Properties();
	
	// A null URL (unreadable file, no usable line, bad lifetime) skips deregistration, but the
	// file is still deleted below.
	if(servURL != null)
	{
	    Advertiser adv  = null;
	    
	    try
	    {
		ServiceLocationManager.init(p);
		adv = ServiceLocationManager.getAdvertiser(Locale.getDefault());
		adv.deregister(servURL);
		
	    }
	    catch(ServiceLocationException sle)
	    {
		System.out.println("deregisterWithSLP: Caught ServiceLocationException");
		if (debug) sle.printStackTrace(m_slpDebugWriter);
	    }
	}
	
	//Remove the URL log file.
	removeSLPRegisterFile(logFile);
	
	if (debug)
	{
	    //Close file only in case opened for debug
	    closeSLPDebugLogFile();
	}
    }
    
    public static ServiceURL getServiceURLFromLog(File logFile)
    {
	
	BufferedReader reader = null;
	String url = null;
	String lifetime = null;
	
	try
	{
	    // The reader is closed once the whole file is read.
	    reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)));
	    String inputStr = null;
	    StringTokenizer st = null;
	    
	    // Reads the whole file; the last non-empty line wins
	    while ((inputStr=reader.readLine()) != null)
	    {
		inputStr = inputStr.trim();
		if (inputStr.length()>0)
		{
		    // Example: "u, 60" gives url "u" and lifetime "60"; tokens after the second are
		    // ignored, and a line without a comma keeps the lifetime of an earlier line.
		    st = new StringTokenizer(inputStr, ",");
		    
		    if(st.hasMoreTokens())
		    {
			url = st.nextToken().trim();
		    }
		    
		    if(st.hasMoreTokens())
		    {
			lifetime = st.nextToken().trim();
		    }
		    
		}
		
	    }
	    reader.close();
	    
	}
	
	catch (Exception io)
	{
	    System.out.println("Caught exception while reading config file");
	    io.printStackTrace();
	    // Any read failure, including a missing file, returns null before a URL is built.
	    return null;
	}
	
	System.out.println(url + "  " + lifetime);
	
	if (debug)
	{
	    debugLog("URL : " + url);
	    debugLog("timestamp : " + lifetime);
	}
	
	ServiceURL servURL = null;
	
	try
	{
	    // A missing lifetime makes parseInt throw on null, and a non-numeric one throws as well;
	    // both end with a null result.
	    servURL = new ServiceURL(url, Integer.parseInt(lifetime));
	}
	catch(Exception e)
	{	
	    System.out.println("getServiceURLFromLog: Caught Exception"); 
	    if (debug) e.printStackTrace(m_slpDebugWriter);
	    servURL = null;
	}
	
	return servURL;
    }
    
    public static void removeSLPRegisterFile(File logFile)
    {
	
	if (debug)
	{
	    debugLog("Deleting " + logFile);
	}
	
	try
	{
	    // File.delete reports failure by returning false, which is not checked; the catch only
	    // sees exceptions.
	    logFile.delete();
	}
	
	catch (Exception e)
	{
	    System.out.println("Caught exception while deleting the SLP url log file");
	}
    }
    
    public static int openSLPDebugLogFile()
    {
	try
	{
	    // false truncates the debug log, so each run starts with an empty file.
	    m_slpDebugWriter = new PrintWriter(
					       new BufferedWriter(
								  new FileWriter(
										 m_slpDebugLog, false)));
	}
	catch(IOException e)
	{
	    System.out.println("Error while opening debug log file "
			       +m_slpDebugLog);
	    e.printStackTrace();
	    return -1;
	}
	
	return 0;
    }
    
    public static void debugLog(String log)
    {
	// Only reached when debug is true, after openSLPDebugLogFile has run.
	m_slpDebugWriter.println(log);
    }

    public static int closeSLPDebugLogFile()
    {
	try
	{
	    m_slpDebugWriter.close();
	}
	catch(Exception io)
	{
	    System.out.println("Could not close file");
	    io.printStackTrace();
	    return -1;
	}
	
	return 0;
    }
    
    public static void main(String [] args)
    {
	deregisterWithSLP();
    }
    
}
