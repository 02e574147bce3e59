/*
 * Records how the CIM server was started in a file named cimom.startup inside a startup directory,
 * taken from GlobalConfig.startup_dir or from the constructor argument. Construction only builds
 * the File object; write then replaces the file's contents with three key=value lines: whether SSL
 * is enabled, the port CIMServer reports as active, and the local host address. IO failures are
 * reported on standard output and not rethrown.
 */
package com.hp.wbem.cimom;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMServer;

public class Startup
{

    File startup_file = null;
    String startup_directory = null;
    String filename = "cimom.startup";

    
    public Startup()
    {
       startup_directory = GlobalConfig.startup_dir;
       
       create();
	 	   
    }
    
    
    public Startup(String startup_dir)
    {
       startup_directory = startup_dir;
       
       create(); 
    }
    
    public void create()
    {
       System.out.println("Creating startup file");
      
       // With a null directory, File(parent, child) resolves the name against the working
       // directory.
       startup_file = new File(startup_directory, filename);
       
    }
    public void write()
    {
       PrintWriter out = null;
       try
       {
          // Truncates any existing file; if an exception occurs after opening, the writer is
          // still closed and the file keeps the lines written before it.
          out = new PrintWriter( new BufferedWriter( new FileWriter( startup_file ) ) );
          //Obtain the ssl, port, ip info
	  out.println("sslenabled="+ GlobalConfig.sslenabled );
	  out.println("portstarted="+CIMServer.getActivePort());
	  // getLocalHost can throw UnknownHostException, an IOException, which the catch below
	  // handles.
	  out.println("ipaddress="+InetAddress.getLocalHost().getHostAddress());
	  out.close();

       }
       catch ( EOFException e )
       {
          System.out.println( "End of stream" );

       }
       catch ( IOException ioe )
       {
          System.out.println( "IO Exception encountered!!!" );

          System.out.println( "Could not create CIMOM startup file!!!" );
       }
       finally
       {
          if (out != null) out.close();
       }

	 
    }
 
    

    
} // Startup
