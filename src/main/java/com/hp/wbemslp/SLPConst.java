/*
 * Groups the integer codes used with the SLP calls and maps error codes back to their constant
 * names through getErrorString; the switch there must list an error code for that code to get a
 * name.
 */
package com.hp.wbemslp;

public class SLPConst {
    // Code indicating that this is the last reply to this call.
    public static final int SLP_LAST_CALL = 1;

    // Error code definitions
    public static final int SLP_OK = 0;
    /**
     * Every error code is negative, so none collides with SLP_OK at zero or SLP_LAST_CALL at one.
     */
    public static final int SLP_LANGUAGE_NOT_SUPPORTED = -1;
    public static final int SLP_PARSE_ERROR = -2;
    public static final int SLP_INVALID_REGISTRATION = -3;
    public static final int SLP_SCOPE_NOT_SUPPORTED = -4;
    public static final int SLP_AUTHENTICATION_ABSENT = -6;
    public static final int SLP_AUTHENTICATION_FAILED = -7;

    /**
     * The sequence has gaps: -5, -8 to -12, -14 and -16 have no constant, so getErrorString
     * returns null for those values.
     */
    public static final int SLP_INVALID_UPDATE = -13;
    public static final int SLP_REFRESH_REJECTED = -15;
    public static final int SLP_NOT_IMPLEMENTED = -17;
    public static final int SLP_BUFFER_OVERFLOW = -18;
    public static final int SLP_NETWORK_TIMED_OUT = -19;
    public static final int SLP_NETWORK_INIT_FAILED = -20;
    public static final int SLP_MEMORY_ALLOC_FAILED = -21;
    public static final int SLP_PARAMETER_BAD = -22;
    public static final int SLP_NETWORK_ERROR = -23;
    public static final int SLP_INTERNAL_SYSTEM_ERROR = -24;
    public static final int SLP_HANDLE_IN_USE = -25;
    public static final int SLP_TYPE_ERROR = -26;

    // Boolean definitions
    public static final int SLP_FALSE = 0;
    /**
     * SLP_TRUE shares the value 1 with SLP_LAST_CALL, and SLP_FALSE shares 0 with SLP_OK, so
     * getErrorString(0) yields SLP_OK and getErrorString(1) yields null.
     */
    public static final int SLP_TRUE = 1;

    // Lifetime definitions
    // 3 hour lifetime for reg
    public static final int SLP_LIFETIME_DEFAULT = 10800;
    /**
     * 65535 is the largest value an unsigned 16-bit field can hold.
     */
    public static final int SLP_LIFETIME_MAXIMUM = 65535;

    /**
     * Returns the constant name for a known error code, or null for any other int because the
     * switch has no default branch; for example -19 gives SLP_NETWORK_TIMED_OUT and -5 gives null.
     */
    public static String getErrorString(int error) {

        String errorString = null;
        // Java rejects duplicate case labels, so adding a constant that reuses an existing error
        // value here would stop the class compiling.
        switch (error) {
                 case SLPConst.SLP_LANGUAGE_NOT_SUPPORTED:
				     errorString = "SLP_LANGUAGE_NOT_SUPPORTED";
				     break;
                 case SLPConst.SLP_PARSE_ERROR:
				     errorString = "SLP_PARSE_ERROR";
				     break;
                        case SLPConst.SLP_INVALID_REGISTRATION:
					    errorString = "SLP_INVALID_REGISTRATION";
					    break;
                            case SLPConst.SLP_SCOPE_NOT_SUPPORTED:
						    errorString = "SLP_SCOPE_NOT_SUPPORTED";
						    break;
                                case SLPConst.SLP_AUTHENTICATION_ABSENT:
							     errorString = "SLP_AUTHENTICATION_ABSENT";
							     break;
                                     case SLPConst.SLP_AUTHENTICATION_FAILED:
								     errorString = "SLP_AUTHENTICATION_FAILED";
								     break;
                                         case SLPConst.SLP_INVALID_UPDATE:
									     errorString = "SLP_INVALID_UPDATE";
									     break;
                                       case SLPConst.SLP_REFRESH_REJECTED:
									     errorString = "SLP_REFRESH_REJECTED";
									     break;
                                         case SLPConst.SLP_NOT_IMPLEMENTED:
									     errorString = "SLP_NOT_IMPLEMENTED";
									     break;
                                       case SLPConst.SLP_BUFFER_OVERFLOW:
									     errorString = "SLP_BUFFER_OVERFLOW";
									     break;
                                             case SLPConst.SLP_NETWORK_TIMED_OUT:
									     errorString = "SLP_NETWORK_TIMED_OUT";
									     break;
                                           case SLPConst.SLP_NETWORK_INIT_FAILED:
									     errorString = "SLP_NETWORK_INIT_FAILED";
									     break;
                                        case SLPConst.SLP_MEMORY_ALLOC_FAILED:
									     errorString = "SLP_MEMORY_ALLOC_FAILED";
									     break;
								  case  SLPConst.SLP_PARAMETER_BAD:
									     errorString = "SLP_PARAMETER_BAD";
									     break;
                                       case  SLPConst.SLP_NETWORK_ERROR:
									     errorString = "SLP_NETWORK_ERROR";
									     break;
                                 case  SLPConst.SLP_INTERNAL_SYSTEM_ERROR:
									     errorString = "SLP_INTERNAL_SYSTEM_ERROR";
									     break;
									case  SLPConst.SLP_HANDLE_IN_USE:
									     errorString = "SLP_HANDLE_IN_USE";
									     break;
                                           case  SLPConst.SLP_TYPE_ERROR:
									     errorString = "SLP_TYPE_ERROR";
									     break;
                                       // SLP_OK is listed last, but order does not matter since
                                       // each label is a distinct value and each case ends in
                                       // break.
                                       case  SLPConst.SLP_OK:
									     errorString = "SLP_OK";
									     break;

	    }
	    return errorString;
	}//end of method
    }//end of class
