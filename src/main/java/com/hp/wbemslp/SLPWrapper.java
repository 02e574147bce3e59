/*
 * Exposes the SLP operations as static native methods implemented in the SLPWrapper library, with
 * no Java logic of its own; results come back through int return values or through holder and
 * callback objects passed in, such as SLPHandle, StringBuffer and SLPSrvURLCallback.
 */
package com.hp.wbemslp;

public class SLPWrapper {
	static {
		// Runs once when the class is initialised; if the library is not on the native library
		// path, System.loadLibrary throws UnsatisfiedLinkError and no method here can be called.
		System.loadLibrary("SLPWrapper");
	}

public static native int SLPOpen(String lang, SLPBoolean isAsync, SLPHandle hSLP);

public static native void SLPClose(SLPHandle hSLP);

public static native int SLPParseSrvURL(String in, SLPSrvURL out);

/** in  buffer input buffer to perform escapes on. isTagEscaped is the SLPBoolean that
  * determines either tag or value escaping
  * out buffer output buffer
  */
public static native int SLPEscape(String in, StringBuffer out, SLPBoolean isTagEscaped);

public static native int SLPUnescape(String in, StringBuffer out, SLPBoolean isTagEscaped);

public static native void SLPFree(String in);

public static native int SLPReg(SLPHandle hSLP, String srvURL, int lifetime, String srvType,
                          String attrs, SLPBoolean fresh, SLPRegReport report, String cookie);

public static native int SLPDereg(SLPHandle hSLP, String srvURL, SLPRegReport report, String cookie);

public static native int SLPDelAttrs(SLPHandle hSLP, String srvURL, String tags,
                               SLPAttrCallback attrCB, String cookie);

public static native int SLPGetRefreshInterval();

public static native int SLPFindScopes(SLPHandle hSLP,StringBuffer pcScopeList);

public static native String SLPGetProperty(String name);


public static native void SLPSetProperty(String name, String value);

/**
 * Unlike SLPReg, SLPDereg, SLPFindSrvTypes and SLPFindAttrs, this call takes its cookie as an int,
 * not a String.
 */
public static native int SLPFindSrvs(SLPHandle hSLP,String srvType, String scopes,
                               String searchFilter, SLPSrvURLCallback callback, int cookie);

public static native int  SLPFindSrvTypes(SLPHandle hSLP, String namingAuthority, String scopes,
                               SLPSrvTypeCallback srvCB, String cookie);

public static native int  SLPFindAttrs(SLPHandle hSLP, String urlOrType, String scopes, String attrIds, SLPAttrCallback attrCB, String cookie);

}
