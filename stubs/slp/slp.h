/*
 * Stand-in for the OpenSLP C library's slp.h: the RFC 2614 declarations that the SLPWrapper JNI
 * glue (src/main/c) calls. Debian no longer ships OpenSLP; stubs/slp/slp.c implements these
 * calls over the plain registry file it shares with the Java stand-in (stubs/src/main/java/
 * com/solers/slp).
 */
#ifndef SLP_H
#define SLP_H

typedef void *SLPHandle;

typedef enum { SLP_FALSE = 0, SLP_TRUE = 1 } SLPBoolean;

typedef enum {
    SLP_LAST_CALL = 1,
    SLP_OK = 0,
    SLP_LANGUAGE_NOT_SUPPORTED = -1,
    SLP_PARSE_ERROR = -2,
    SLP_INVALID_REGISTRATION = -3,
    SLP_SCOPE_NOT_SUPPORTED = -4,
    SLP_AUTHENTICATION_ABSENT = -6,
    SLP_AUTHENTICATION_FAILED = -7,
    SLP_INVALID_UPDATE = -13,
    SLP_REFRESH_REJECTED = -15,
    SLP_NOT_IMPLEMENTED = -17,
    SLP_BUFFER_OVERFLOW = -18,
    SLP_NETWORK_TIMED_OUT = -19,
    SLP_NETWORK_INIT_FAILED = -20,
    SLP_MEMORY_ALLOC_FAILED = -21,
    SLP_PARAMETER_BAD = -22,
    SLP_NETWORK_ERROR = -23,
    SLP_INTERNAL_SYSTEM_ERROR = -24,
    SLP_HANDLE_IN_USE = -25,
    SLP_TYPE_ERROR = -26
} SLPError;

#define SLP_LIFETIME_DEFAULT 10800
#define SLP_LIFETIME_MAXIMUM 65535

typedef struct srvurl {
    char *s_pcSrvType;
    char *s_pcHost;
    int s_iPort;
    char *s_pcNetFamily;
    char *s_pcSrvPart;
} SLPSrvURL;

typedef void SLPRegReport(SLPHandle hSLP, SLPError errCode, void *pvCookie);
typedef SLPBoolean SLPSrvTypeCallback(SLPHandle hSLP, const char *pcSrvTypes, SLPError errCode,
                                      void *pvCookie);
typedef SLPBoolean SLPSrvURLCallback(SLPHandle hSLP, const char *pcSrvURL,
                                     unsigned short sLifetime, SLPError errCode, void *pvCookie);
typedef SLPBoolean SLPAttrCallback(SLPHandle hSLP, const char *pcAttrList, SLPError errCode,
                                   void *pvCookie);

SLPError SLPOpen(const char *pcLang, SLPBoolean isAsync, SLPHandle *phSLP);
void SLPClose(SLPHandle hSLP);
SLPError SLPReg(SLPHandle hSLP, const char *pcSrvURL, const unsigned short usLifetime,
                const char *pcSrvType, const char *pcAttrs, SLPBoolean fresh,
                SLPRegReport callback, void *pvCookie);
SLPError SLPDereg(SLPHandle hSLP, const char *pcSrvURL, SLPRegReport callback, void *pvCookie);
SLPError SLPDelAttrs(SLPHandle hSLP, const char *pcSrvURL, const char *pcAttrs,
                     SLPRegReport callback, void *pvCookie);
SLPError SLPFindSrvTypes(SLPHandle hSLP, const char *pcNamingAuthority, const char *pcScopeList,
                         SLPSrvTypeCallback callback, void *pvCookie);
SLPError SLPFindSrvs(SLPHandle hSLP, const char *pcServiceType, const char *pcScopeList,
                     const char *pcSearchFilter, SLPSrvURLCallback callback, void *pvCookie);
SLPError SLPFindAttrs(SLPHandle hSLP, const char *pcURLOrServiceType, const char *pcScopeList,
                      const char *pcAttrIds, SLPAttrCallback callback, void *pvCookie);
unsigned short SLPGetRefreshInterval(void);
SLPError SLPFindScopes(SLPHandle hSLP, char **ppcScopeList);
SLPError SLPParseSrvURL(const char *pcSrvURL, SLPSrvURL **ppSrvURL);
SLPError SLPEscape(const char *pcInbuf, char **ppcOutBuf, SLPBoolean isTag);
SLPError SLPUnescape(const char *pcInbuf, char **ppcOutBuf, SLPBoolean isTag);
void SLPFree(void *pvMem);
const char *SLPGetProperty(const char *pcName);
void SLPSetProperty(const char *pcName, const char *pcValue);

#endif
