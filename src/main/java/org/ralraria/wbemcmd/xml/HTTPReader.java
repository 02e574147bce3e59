/*
 * Reads one HTTP message at a time from a socket and serves as the InputStream that the XML parser
 * pulls the message body from. parseRequest, or parseIndicationData for indication traffic, reads
 * the start line and headers through a shared byte cache. Along the way it records the content
 * length, any connection close, the credentials and the target namespace, runs authentication, and
 * then calls XMLParse.parse, which reads back through read() and read(byte[],...). Bytes left in
 * the cache after the header lines are handed out first as body, and the remaining content length
 * limits any further socket reads. Authorization modules are loaded by reflection and kept until
 * the namespace changes; each parse call first clears the cache position, length and header state.
 */
package org.ralraria.wbemcmd.xml;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Vector;

import org.ralraria.wbemcfg.GlobalConfig;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.cimom.OperationPermission;
import org.ralraria.wbemcmd.utils.Log;
import org.ralraria.wbemcmd.utils.ThreadAttachUserName;

/**
 * An HTTP parser that stops when it reaches the end of the content.
 */
public class HTTPReader extends InputStream
{
    private static HTTPCounter globalCount =
	new HTTPCounter(GlobalConfig.maxThreadCounter * 10);

    /**
     * Protocol codes stored in httpVersion; HTTP_VER_BAD stays when a start line names neither
     * HTTP/1.0 nor HTTP/1.1.
     */
    private static int HTTP_VER_BAD = 0;
    private static int HTTP_VER_10 = 1;
    private static int HTTP_VER_11 = 2;

    private static FileOutputStream outputFile = null;
    private static FileOutputStream outputFile1 = null;

    /**
     * Parser built over this reader, so its parse() consumes the message body through this class's
     * read methods.
     */
    private XMLParse xml;

    // web server's input stream which is the data the client sent
    private DataInputStream in;

    // mostly for debugging
    private String reqProtocol = null;

    // obey connection: close
    private boolean forceClose = false;

    /**
     * header lines ("name: value") that are not handled by HTTPReader
     * itself, collected while parsing the input stream.
     */
    private Vector headers = new Vector();

    /**
     * size of the input buffer at the current time
     */
    private int bufSize = 0;
    /**
     * current position of the input buffer
     */
    private int bufPos = 0;
    /**
     * true if the original source is using HTTP 1.1.
     */
    private boolean http11Request = true;


    /**
     * size of the input buffer
     */
    private int maxBufSize = 512000;

    /**
     * input buffer
     */
    private byte[] inputBuf = new byte[maxBufSize];

    /**
     * String formed by joining single chunks from the buffer
     */
    private String intermediateString = "";

    /**
     * Scratch buffer where readLine and readLineForIndication assemble one line, without CR and
     * LF, before turning it into a String.
     */
    static int copyBufferSize = 512000;
    byte[] copyBuffer = new byte[copyBufferSize];

    /**
     * Version from the last start line seen; it persists between calls, and parseRequest rejects a
     * message with 400 if it is still HTTP_VER_BAD before the body is fetched.
     */
    int httpVersion = HTTP_VER_BAD;
    /**
     * Raw Content-Length value. Null means no such header, which sets forceClose and makes
     * read(byte[],...) pass bytes through until end of stream.
     */
    String contentLength = null;
    /**
     * Body bytes still owed under Content-Length; both read methods lower it, and once it reaches
     * zero the array read returns -1.
     */
    int length = 0;
    String realm = "";

    /**
     * Authorization module currently held and the namespace it was loaded for; getAuthorizer
     * reuses it while the namespace matches case-insensitively.
     */
    Authorizer authorizer = null;
    String currNamespace = null;

    /**
     * true enables tracing of the HTTP traffic when XML debugging is on
     */
    private boolean HTTP_TRACE = true;

    /**
     * create and HTTPReader
     * @param s socket whose input stream is read
     * @param hostName The name of the host we are running on, for the
     * Authorization string
     * @param portNo The port we are running on, for the
     * Authorization string
     */
    public HTTPReader(Socket s, String hostName, int portNo) throws IOException
    {
	in = new DataInputStream(s.getInputStream());
	// realm becomes host and port joined by a colon, for example myhost:5988, and is quoted in
	// WWW-Authenticate challenges.
	xml = new XMLParse(this);
	realm = hostName + ":" + portNo;
    }

    public HTTPReader(Socket s) throws IOException
    {
	in = new DataInputStream(s.getInputStream());
	// realm keeps its empty default here, so challenges from this reader carry Basic "".
	xml = new XMLParse(this);
    }

    /**
     * @return true force request stream to close
     */
    public boolean isForceClose()
    {
	// Set by a Connection header containing close, by a missing Content-Length or by a rejected
	// start line; cleared at the start of each parse call.
	return forceClose;
    }

    /**
     * @return Return the headers
     */
    public Vector getHeaders()
    {
	return headers;
    }

    public boolean isHTTP11Request()
    {
	// Starts true and only changes when a start line names HTTP/1.0 or HTTP/1.1, so a reader that
	// has parsed nothing yet reports HTTP 1.1.
	return http11Request;
    }

    public XMLNode parseIndicationData1(Vector returnedHeaders)
    throws IOException, HTTPException {
        DataInputStream inputStream = new DataInputStream(in);
        String inputLine;
        while((inputLine = inputStream.readLine()) != null) {
            try {
                Thread.sleep(2000);
            } catch (Exception ex) {
            }
        }
        return null;
    }

    /**
     * Reads an indication message. readLineForIndication buffers everything up to the closing
     * </CIM> tag before returning the first line, so headers and body arrive together. Headers are
     * handled as in parseRequest but without authentication or namespace handling, and the body is
     * then parsed from the bytes still cached.
     */
    public XMLNode parseIndicationData(Vector returnedHeaders)
    throws IOException, HTTPException {
	if ( returnedHeaders == null) {
	    returnedHeaders = new Vector();
	}

	boolean isbody = false;
	boolean isMPOST = false;
	// when read request is called it could be closed depending
	// on the request
	forceClose = false;
	String s;

	bufSize = 0;
	bufPos = 0;
	length = 0;
	contentLength = null;
	boolean authenticated = false;
	String requestedRealm = "" ;

	// to capture request timings, startTransaction
	// and endTransaction are required
	if (GlobalConfig.DEBUG_XML)
	    Log.startTransaction();

	// Headers of the previous message are discarded, so getHeaders reports only this message's
	// unhandled lines.
	headers.removeAllElements();

	// Leading blank lines are skipped; the line readers return null for an empty line, so both
	// null and empty mean keep reading.
	do {
	    s = readLineForIndication(in);
	    if(GlobalConfig.DEBUG_XML && HTTP_TRACE) {
		Log.printlnTransaction("IN:" + s);
	    }
	} while (s == null || s.length() == 0);

        // Only a start line of exactly three tokens, such as POST /cimlistener HTTP/1.1, is
        // accepted; any other count lands in default and raises 400.
        String[] tokens = Utils.splitStr(s);
        int index;
        //checking for indications
        switch (tokens.length) {
            case 3: {
                reqProtocol = tokens[2];
                if (tokens[2].equalsIgnoreCase("HTTP/1.0")) {
                    httpVersion = HTTP_VER_10;
                    http11Request = false;
                    if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
                        Log.printlnTransaction("IN: handling a HTTP 1.0 request");
                }
                else if (tokens[2].equalsIgnoreCase("HTTP/1.1")) {
                    httpVersion = HTTP_VER_11;
                    if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
                        Log.printlnTransaction("IN: handling a HTTP 1.1 request");
                    http11Request = true;
                } 
                while ((s = readLineForIndication(in))!=null
                        && s.length() != 0) {
                    if (GlobalConfig.DEBUG_XML && HTTP_TRACE)
                        Log.printlnTransaction("IN:" + s);
                    // Lines without a colon followed by a space are dropped. content-length is
                    // matched case-insensitively anywhere in the name, while Connection is matched
                    // only with that exact case.
                    int colonBlank = s.indexOf(": ");
                    if (colonBlank != -1) {
                        String key = s.substring(0, colonBlank);
                        String keyToLookFor = key.toLowerCase();
                        if ((index = keyToLookFor.indexOf("content-length"))!= -1) {
                            contentLength = s.substring(colonBlank + 2);
                        }
                        else if ((index=key.indexOf("Connection")) != -1) {
                            if (s.substring(colonBlank + 2).indexOf("close") != -1) {
                                forceClose = true;
                            }
                        }
                        else {
                            headers.addElement(s);
                        }
                    }
                }
                // Without Content-Length the connection is marked to close, because the body then
                // ends only at end of stream.
                if (contentLength == null) {
                    forceClose = true;
                }
                else if ( httpVersion == HTTP_VER_11 || httpVersion == HTTP_VER_10) {
                    // A non-numeric value makes the Integer constructor throw
                    // NumberFormatException out of this method.
                    length = new Integer(contentLength).intValue();
                    if (length == 0) {
                        System.err.println("HTTPReader:ContentLength is Zero" );
                        return null;
                    }
                }
                if (GlobalConfig.DEBUG_XML && HTTP_TRACE)
                    Log.printlnTransaction("IN: (fetching body)");
                // XMLParse pulls the body through read, which first hands out the bytes already
                // cached in inputBuf.
                return xml.parse();
            }
            default : {
                Log.printlnTransaction("\n********************" +
                                       "  Forced close in default " +
                                       "***********************\n");
                forceClose = true;
                throw new HTTPException( "HTTP_ERR_UNKNOWN" , 400);
            }

        }
    }

    /**
     * Parses one request when isAResponse is false, or one response when it is true. newNamespace
     * is emptied and then filled from a CIMObject header, and returnedHeaders receives a
     * WWW-Authenticate line whenever a 401 is thrown. Outcomes without a body to parse, such as
     * OPTIONS, failed authentication or bad syntax, are reported as an HTTPException carrying the
     * status to send; a zero Content-Length returns null.
     */
    public XMLNode parseRequest(Vector returnedHeaders, boolean isAResponse, StringBuffer newNamespace)
    throws IOException, HTTPException
    {
	boolean isbody = false;
	boolean isMPOST = false;
	// when read request is called it could be closed depending
	// on the request
	forceClose = false;
	String s;

	bufSize = 0;
	bufPos = 0;
	length = 0;
	contentLength = null;
	boolean authenticated = false;
	String requestedRealm = "";
	String authorized = null; // from Authorization: header

	// The caller's buffer is emptied so that a namespace from an earlier message cannot carry over
	// when this one has no CIMObject header.
	if(newNamespace.length() != 0) {
	    newNamespace.delete(0, newNamespace.length());
	}

	// to capture request timings, startTransaction
	// and endTransaction are required
	if (GlobalConfig.DEBUG_XML)
	    Log.startTransaction();

	headers.removeAllElements();

	do {
	    s = readLine(in);
	    if(GlobalConfig.DEBUG_XML && HTTP_TRACE) {
		Log.printlnTransaction("IN:" + s);
	    }
	} while (s == null || s.length() == 0);

	// A request looks like M-POST /cimom HTTP/1.1 and a response like HTTP/1.1 200 OK; for
	// responses tokens[0] is the version and tokens[1] the status.
	String[] tokens = Utils.splitStr(s);

	int index;
	switch (tokens.length) {
            case 3:
		reqProtocol = tokens[2];
		// For a response tokens[2] is the reason phrase, so the version is taken from tokens[0]
		// further down instead.
		if(!isAResponse) {
		    if (tokens[2].equalsIgnoreCase("HTTP/1.0")) {
			httpVersion = HTTP_VER_10;
			http11Request = false;
			if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
			    Log.printlnTransaction("IN: handling a HTTP 1.0 request");
		    }
		    else if (tokens[2].equalsIgnoreCase("HTTP/1.1")) {
			httpVersion = HTTP_VER_11;
			if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
			    Log.printlnTransaction("IN: handling a HTTP 1.1 request");
			http11Request = true;
		    }
		}

		while ((s = readLine(in))!=null
                        && s.length() != 0) {
		    if(GlobalConfig.DEBUG_XML && HTTP_TRACE) {
			Log.printlnTransaction("IN:" + s);
		    }
		    int colonBlank = s.indexOf(": ");
		    if (colonBlank != -1) {
			String key = s.substring(0, colonBlank);
                        String keyToLookFor = key.toLowerCase();
			// Order matters: a name containing content-length wins before Authorization and
			// Connection are tested, and those two are matched case-sensitively.
			if ((index = keyToLookFor.indexOf("content-length"))!= -1) {
                            contentLength = s.substring(colonBlank + 2);
			}
			else if ((index = key.indexOf("Authorization"))!= -1) {
                            authorized = s.substring(colonBlank + 2);
			}
			else if ((index=key.indexOf("Connection")) != -1) {
                            if (s.substring(colonBlank + 2).indexOf("close") != -1) {
				forceClose = true;
                            }
			} else {
			    // The value is URL-decoded and cut at its first colon, so root%2Fcimv2 yields
			    // root/cimv2 and root/cimv2:CIM_Foo also yields root/cimv2.
			    index = key.toLowerCase().indexOf("cimobject");
			    if (index != -1) {
				String cimobject = s.substring(colonBlank + 2);
                                // Need to decode the string from URL style encoding.
				try {
				    cimobject = URLDecoder.decode(cimobject, "UTF-8");
				} catch(UnsupportedEncodingException uee) {
				    Log.println("Received string belonging to unsupported encoding format!");
				    uee.printStackTrace();
				}
				int colindex = cimobject.toLowerCase().indexOf(":");
				if(colindex != -1) {
				    newNamespace.append(cimobject.substring(0, colindex));
				} else {
				    newNamespace.append(cimobject);
				}
			    }
			    else {
				headers.addElement(s);
			    }
			}
		    }
		}
		// Authentication runs only after the header loop, because the namespace it needs may
		// arrive in a header that follows Authorization.
		if(!isAResponse)
		    authenticated =
			performBasicAuthentication(authorized, newNamespace.toString());
		if(isAResponse) {
		    // A 401 response is drained of whatever is currently available and then reported as an
		    // HTTPException with code 401.
		    if (tokens[1].equals("401")) {
			do {
			    byte[] trash = new byte[available()];
			    read(trash, 0, trash.length);
			} while (available() > 0);
			throw new HTTPException("HTTP_ERR_AUTHENTICATE", 401);
		    }
		    if(tokens[0].equalsIgnoreCase("HTTP/1.0")) {
			httpVersion = HTTP_VER_10;
			http11Request = false;
			if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
			    Log.printlnTransaction("IN: handling a HTTP 1.0 response");
		    }
		    else if (tokens[0].equalsIgnoreCase("HTTP/1.1")) {
			httpVersion = HTTP_VER_11;
			if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
			    Log.printlnTransaction("IN: handling a HTTP 1.1 response");
			http11Request = true;
		    }
		}
		else {
		    // An OPTIONS request without a body is answered by throwing: 401 with a challenge when
		    // a login is required and missing, otherwise 202 to signal that capabilities were
		    // requested.
		    if (tokens[0].equalsIgnoreCase("OPTIONS") && contentLength == null ) {
			// Return only after successful login
			// or if login has not been requested
			// for OPTIONS
			if ( !authenticated && optionsRequireLogin() ) {
			    returnedHeaders.addElement("WWW-Authenticate: Basic \"" + realm +"\"");
			    throw new HTTPException("HTTP_ERR_AUTHENTICATE", 401);
			}
			else
			    throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED", 202);
		    } else if (tokens[0].equalsIgnoreCase("M-POST")) {
			isMPOST = true;
		    } else if (!tokens[0].equalsIgnoreCase("POST")) {
			System.err.println("Forced close in strange connection");
			forceClose = true;
			throw new HTTPException("HTTP_ERR_UNKNOWN",400);
		    }
		}
		if (httpVersion == HTTP_VER_BAD) {
		    throw new HTTPException("HTTP_ERR_ILLEGALRESPONSE",400);
		}
		//
		// Check if authentication is NEEDED by the server
		//
		if (!isAResponse) {
		    // Requests fail with 401 and a challenge when the configuration requires authorization
		    // and the credentials did not pass; responses skip this check.
		    if (!authenticated && GlobalConfig.requireAuthorization) {
			returnedHeaders.addElement("WWW-Authenticate: Basic \"" + realm +"\"");
			throw new HTTPException("HTTP_ERR_AUTHENTICATE", 401);
		    }
		}

		if ( httpVersion == HTTP_VER_11 || httpVersion == HTTP_VER_10) {
		    if (contentLength == null) {
			forceClose = true;
		    }
		    else {
			// Content-Length: 0 returns null without reading a body; otherwise length bounds how
			// many bytes read(byte[],...) may take from the socket.
			length = new Integer(contentLength).intValue();
			if (length == 0) {
			    return null;
			}
		    }
		}
		if(GlobalConfig.DEBUG_XML && HTTP_TRACE)
		    Log.printlnTransaction("IN: (fetching body)");

		//
		// An OPTIONS request with a body is answered with the capabilities too
		//
		if ( tokens[0].equalsIgnoreCase("OPTIONS")) {
		    throw new HTTPException("HTTP_ERR_OPTIONSREQUESTED", 202);
		}

		if (!( httpVersion == HTTP_VER_11 || httpVersion == HTTP_VER_10) )
		    throw new HTTPException("HTTP_ERR_UNKNOWN",400);

		return xml.parse();
            default:
		System.err.println("Forced close in default");
		forceClose = true;
		throw new HTTPException( "HTTP_ERR_UNKNOWN" , 400);
	}
    }

    /**
     * read from the HTTP message body.
     * @param b the array to put characters into
     * @param off the offset in b to start filling
     * @param len the maximum number of bytes to read
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
	if(GlobalConfig.DEBUG_XML && HTTP_TRACE) {
	    Log.printlnTransaction("IN: message body reads: bufPos=" + bufPos +
				   " bufSize=" + bufSize + " Want=" + len);
	}
	// having previously read the header, we should read the
	// content length if it is known, otherwise until EOF
	if (contentLength == null) {
	    // Without Content-Length, bytes cached during header reading are returned first, up to len
	    // per call; after that each call reads the socket directly until it returns -1.
	    if (bufSize > 0) {
		int newlen = len;
		if (newlen > bufSize) {
		    newlen = bufSize;
		}
		// pass these bytes to the calling class
		int i = bufPos, j=0;
		while ( j < newlen) {
		    b[off + j] = inputBuf[i];
		    ++j;
		    ++i;
		}
		bufSize -= j;
		bufPos = i;
		if(GlobalConfig.DEBUG_XML) {
		    Log.printlnTransaction("IN (BODY CACHE with no content len):" + new String(b,off,j));
		}
		return j;


	    }

	    int cnt = in.read(b, off, len);
	    if (GlobalConfig.DEBUG_XML) {
		Log.printlnTransaction("IN with no content len read length=" + cnt);
		if(cnt >= 0)
		    Log.printlnTransaction("IN with no content len :" + new String(b,off,cnt));
	    }
	    return cnt;
	}
	// With Content-Length, the cache is drained first and length drops by what it supplied.
	// Example: Content-Length 100 with 40 body bytes cached after the blank line; a call asking
	// for 4096 returns 40 and leaves length at 60, and the next call asks the socket for at most
	// 60.
	if (bufSize > 0) {
	    int newlen = len;
	    if (newlen > bufSize) {
		newlen = bufSize;
	    }
	    // pass these bytes to the calling class
	    int i = bufPos, j=0;
	    while ( j < newlen) {
		b[off + j] = inputBuf[i];
		++j;
		++i;
	    }
	    bufSize -= j;
	    bufPos = i;
	    length -= j;

	    if(GlobalConfig.DEBUG_XML) {
		Log.printlnTransaction("IN (BODY CACHE):" + new String(b,off,j));
	    }
	    return j;
	}
	if(GlobalConfig.DEBUG_XMLDECODE) {
	    Log.printlnTransaction("remaining characters to read :" + length);
	}
	// Capping len at length keeps the reader from consuming bytes beyond this body; once length is
	// zero the body is complete and -1 signals end of stream.
	if (len > length) {
	    len = length;
	}
	if (len <=0) {
	    return -1;
	}
	int cnt = in.read(b, off, len);
	if(cnt < 0) {
	    return cnt;
	}
	length -= cnt;

	if(GlobalConfig.DEBUG_XML) {
	    Log.printlnTransaction("IN :" + new String(b, off,cnt));
	}
	return cnt;
   }

   public int available() throws IOException
   {
       // Counts cached bytes as well as what the socket can supply without blocking.
       return in.available() + bufSize;
   }

   public void close() throws IOException
   {
       // do nothing--the stream closing happens at a higher-level.
   }

   public synchronized void mark(int readlimit)
   {
   }

   /**
    * mark and reset do nothing, so callers cannot re-read body bytes.
    */
   public boolean markSupported()
   {
      return false;
   }

   public int read() throws IOException
   {
       if(GlobalConfig.DEBUG_XML && HTTP_TRACE) {
	   Log.printlnTransaction("IN: read single byte, bufsize = " +
				  bufSize);
       }

       // Cached bytes are used first. The & 0xff mask maps the signed byte into 0 to 255, so a
       // 0xFF data byte is not mistaken for the -1 end marker.
       if (bufSize > 0) {
	   --bufSize;
	   --length;
	   return inputBuf[bufPos++] & 0xff;
       }
       // When the cache is empty it is refilled from the socket with up to maxBufSize bytes.
       readIntoBuffer(in);
       if (bufSize == 0) {
	   return -1;
       }
       bufSize--;
       length--;
       return inputBuf[bufPos++] & 0xff;
   }

   public synchronized void reset() throws IOException
   {
   }

   public long skip(long n) throws IOException
   {
       return n;
   }

    /**
     * Identify the permission module given the namespace, and instantiate on the fly.
     * The module is reused while the namespace stays the same.
     */
    public Authorizer getAuthorizer(String namespace) {
	System.out.println("Namespace for which authorizer is requested: " + namespace);
	String authModule = null;
        // The comparison is case-insensitive, and a null currNamespace never matches, so the first
        // call always loads a module. For the interop namespace OperationPermission.requiresCheck
        // is cleared, which is a static setting shared by every reader.
        if(namespace.equalsIgnoreCase(currNamespace)) {
            if(currNamespace.equalsIgnoreCase(CIMServer.m_INTEROP_NAMESPACE)) {
                OperationPermission.requiresCheck = false;
            }
            return authorizer;
        }
   	try {
            // The class name comes from the configuration for this namespace and needs a public
            // no-argument constructor. On any caught failure the error is logged, currNamespace
            // stays unchanged and the authorizer already held, possibly null, is returned.
            authModule = GlobalConfig.GetAuthorizer(namespace);
            Class cp = Class.forName(authModule);
            System.out.println("Name of authorizer class: " + cp.getName());
            if(cp == null)
                Log.println("Failed to load class:" + authModule);
            authorizer = (Authorizer)cp.newInstance();
            authorizer.init();
            currNamespace = namespace;
        }catch ( InstantiationException ie ) {
            Log.println( "failed to instantiate " + ie);
        } catch (IllegalAccessException ie) {
            Log.println( "failed to instantiate (IllegalAccessException) " + ie);
        } catch (ClassNotFoundException cfe) {
            Log.println( "failed to load provider for " + authModule);
        }
        if(currNamespace != null && currNamespace.equalsIgnoreCase(CIMServer.m_INTEROP_NAMESPACE)) {
            OperationPermission.requiresCheck = false;
        }
        return authorizer;
    }

   private void readIntoBuffer(DataInputStream in) throws IOException
   {
       // Only called when the cache is empty, so resetting bufPos loses nothing. One socket read
       // may bring in header lines and body bytes together, and later reads hand out the rest from
       // the cache. End of stream becomes an IOException.
       bufPos = 0;
       bufSize = in.read(inputBuf, 0, maxBufSize);
       if ( bufSize < 0 ) {
	   bufSize = 0;
	   throw new IOException("IO terminated in HTTP headers");
       }
   }

   // Reads indication data up to and including the next </CIM> end tag
   // into the input buffer; the rest is kept for the next call.
   private void readIntoBufferForIndication(DataInputStream in)
       throws IOException {
       int size;
       byte[] tempByteArr = new byte[maxBufSize];
       String sockStr;
       int patInd;
       bufPos = 0;
       String patternString;
       boolean endTagFound = false;
       while(true) {
           patternString = "</CIM>";
           // Socket data keeps being appended until the accumulated text contains </CIM>, so a
           // message split across several reads is joined.
           patInd = intermediateString.indexOf(patternString);
           if(patInd == -1) {
               size = readFromSocket(tempByteArr, 0, maxBufSize);
           }
           else
               break;
           // readFromSocket gives 0 at the end of the stream
           if ( size <= 0 ) {
               bufSize = 0;
               throw new IOException("IO terminated in HTTP headers");
           }
           // one char a byte, so a character cut between two reads stays whole
           sockStr = new String(tempByteArr, 0, size, "ISO-8859-1");
           // Leftover text that is only whitespace is replaced instead of being kept in front of
           // the new data.
           if(intermediateString.trim().length() != 0)
               intermediateString += sockStr;
           else
               intermediateString = sockStr;
	}
        // Example: with intermediateString holding POST ... <CIM>...</CIM>HTTP/1.1 ..., the buffer
        // receives everything through </CIM> plus two spaces and a newline, so the last line ends
        // with a line feed, and HTTP/1.1 ... stays for the next call.
        sockStr = intermediateString.substring(0, patInd + patternString.length());
        sockStr += "  \n";
        intermediateString = intermediateString.substring(patInd +
                                                          patternString.length());
        // Converting back with ISO-8859-1 restores the socket bytes unchanged.
        byte[] byteArr = sockStr.getBytes("ISO-8859-1");
        if(byteArr.length == 0)
            return;
        System.arraycopy(byteArr, 0, inputBuf, 0, byteArr.length);
        bufSize = byteArr.length;
        if ( bufSize < 0 ) {
	   bufSize = 0;
	   throw new IOException("IO terminated in HTTP headers");
        }
    }

   // read one line from the buffer, dropping carriage returns
   private String readLine(DataInputStream in)
       throws IOException
   {
       int buf;
       int i = 0;

       while(true) {
	   // Refills from the socket whenever the cache runs out; bytes after the returned line stay
	   // in inputBuf for the next line or for body reads.
	   if (bufSize == 0) {
	       readIntoBuffer(in);
	       if( bufSize == 0 ) {
		   if ( i == 0 ) {
		       return null;
		   }
		   return new String(copyBuffer,0,i);

	       }
	   }

	   // The byte is sign-extended, so values of 0x80 and above never equal LF or CR and are
	   // copied unchanged.
	   buf = inputBuf[bufPos++];
	   --bufSize;

	   // unix (and internet protocols)
	   if ((char)buf == '\n')  {
	       break;
           }

	   if((char)buf == '\r') {
	       // skip EOLN
	       continue;
	   }

	   copyBuffer[i++] = (byte)buf;
       }
       // An empty line returns null just as end of stream does, which is how callers detect the
       // blank line that ends the headers.
       if(i==0) {
	   return null;
       }
       return new String(copyBuffer, 0,i);
   }


   /**
    * Same line splitting as readLine, but refills come from readIntoBufferForIndication, so no
    * line is returned until a whole message through </CIM> has been buffered.
    */
   private String readLineForIndication(DataInputStream in) throws IOException
   {
       int buf;
       int i = 0;

       while(true) {
           if (bufSize == 0) {
               readIntoBufferForIndication(in);
               if( bufSize == 0 ) {
                   break;
               }
           }

           buf = inputBuf[bufPos++];
           --bufSize;

           if ((char)buf == '\n')  {
               break;
           }

           if((char)buf == '\r') {
               // skip EOLN
               continue;
           }
           copyBuffer[i++] = (byte)buf;
       }
       if(i==0) {
           return null;
       }
       return new String(copyBuffer, 0,i);
   }


    private void loadAuthorizer() {
        // Loads the module named by basicAuthModule only when no authorizer is held, whichever
        // namespace an existing one came from; any error is logged and leaves authorizer null.
        if(authorizer == null) {
            String authenticationModule = GlobalConfig.basicAuthModule;
            try {
                Class cp = Class.forName(authenticationModule);
                if(cp == null)
                    Log.println("Failed to load class:" + authenticationModule);
                authorizer = (Authorizer)cp.newInstance();
                authorizer.init();
            } catch ( InstantiationException ie ) {
                Log.println( "failed to instantiate " + ie);
            } catch (IllegalAccessException ie) {
                Log.println( "failed to instantiate (IllegalAccessException) " + ie);
            } catch (ClassNotFoundException cfe) {
                Log.println( "failed to load provider for " + authenticationModule);
            }
        }
    }



    private boolean performBasicAuthentication(String info, String namespace) {
	if(GlobalConfig.DEBUG_XMLDECODE) {
	    Log.printlnTransaction("Entering performBasicAuthentication");
	    Log.println("Auth header present = " + (info != null));
	    Log.println("Namespace = " + namespace);
	}

	if(info == null || namespace == null) {
	    Log.println("Error! Either authentication header or namespace is null");
	    return false;
	}

	int index;
	String decoded = null;
        // Basic is searched for anywhere in the header value first; if it is absent the other
        // scheme name is tried, and when neither is present the result is false.
        index = info.indexOf("Basic");
        boolean isCSSIAuth = false;
        //
        // If basic auth is not present , then check if HPCSSI authentication is present
        //
        if ( index == -1 ) {
            index = info.indexOf("HPCSSI");
            if ( index == -1 ) {
                return false;
            }
            else {
                System.out.println("HTTPReader: We have a HPCSSI login!");
                isCSSIAuth = true;
            }
        }
	// Offset 6 covers Basic plus the following space, or exactly the six letters of the other
	// scheme name, leaving only the credential text.
	String cookie = info.substring(index + 6);
        if(!isCSSIAuth) {
            try {
                Base64Decoder b = new Base64Decoder(cookie);
                decoded = b.processString();
            }catch ( Base64FormatException e ) {
                Log.println("Invalid BASE64 encoding of credentials");
                return false;
            }
        }

        //
        // Totally avoid any base64 decoding when the authentication is CSSI
        //

        if (isCSSIAuth) {
            System.out.println("HTTPReader: Taking different authentication approach" );
            authorizer = getAuthorizer(namespace);
            if(authorizer == null)
                return false;
            // The token check is looked up by reflection as a one-String method declared on the
            // authorizer's own class and is given the raw text after the scheme name; a missing
            // method or any exception during the call yields false.
            Class cls = authorizer.getClass();
            Class[] paraTypes = new Class[1];
            paraTypes[0] = String.class;
            Object[] invokeArgs = new Object[1];
            invokeArgs[0] = cookie;
            try {
                System.out.println("HTTPReader: Trying to locate method CheckandAttachCSSIToken()");
                Method m = cls.getDeclaredMethod("CheckandAttachCSSIToken", paraTypes);
                cls.newInstance();
                Boolean b = (Boolean) m.invoke(authorizer, invokeArgs );
                if ( b == false ) {
                    return false;
                }
            } catch ( NoSuchMethodException nsme) {
                System.out.println("HTTPReader: Could not find method EVAAuthorizer.CheckandAttachCSSIToken()");
                return false;
            } catch (Exception e ) {
                System.out.println("HTTPReader: Exception encountered" + e);
                e.printStackTrace();
                return false;
            }
            return true;
        }

	int icolon;
	// A non-empty name and password are required: user:pass gives name user and password pass,
	// while :pass or user: falls through to the syntax error. The split is at the first colon, so
	// a password may itself contain colons.
	if ( ((icolon = decoded.indexOf(':')) > 0) &&
	     icolon+1 < decoded.length() ) {
	    String name = decoded.substring(0, icolon);
	    String password = decoded.substring(icolon+1);
	    // The module is chosen per namespace, so credentials are checked by whatever is configured
	    // for the namespace named in the CIMObject header.
	    authorizer = getAuthorizer(namespace);
	    if(authorizer == null) {
		Log.println("Authorization module not found");
		return false;
	    }

	    boolean b = authorizer.authenticate(name, password);
	    // Attach the verified name to the thread, so that we can use it later
	    // while authorizing the SMI op
	    ThreadAttachUserName.attach(b ? name : null);
	    return b;
	}
	Log.println("Invalid credentials syntax");
	return false;
    }

    // check if OPTIONS request requires a login
    private boolean optionsRequireLogin() {
	// Falls back to the basic module when none is held; if loading fails, OPTIONS is treated as
	// not requiring a login.
	if( authorizer == null ) {
	    loadAuthorizer();
	}
	if ( authorizer == null ) {
	    Log.println("Authorization module not found");
	    return false;
	}
	return authorizer.optionsRequireLogin();
    }


    public int readFromSocket(byte[] b, int off, int len) throws IOException {
	// End of stream is reported as 0 instead of -1, so callers test for a size of zero or less.
	int bytesRead = in.read(b, off, len);
	if(bytesRead == -1)
	    return 0;
        return bytesRead;
    }
}
