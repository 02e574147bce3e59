/*
 * Stand-in for the OpenSLP C library (the RFC 2614 C API), which Debian no longer ships. It
 * sends nothing over the network: each call works at once (synchronous handles only) on one
 * plain registry file shared with the Java stand-in (stubs/src/main/java/com/solers/slp), one
 * registration a line:
 *     URL <tab> lifetime <tab> service type <tab> scopes <tab> attributes
 * The file is the property "slp.registry" (SLPSetProperty), else $SLP_REGISTRY, else
 * /tmp/slp-registry. Registrations do not expire and search filters are not supported.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "slp.h"

typedef struct {
    char *url;
    int lifetime;
    char *type;
    char *scopes;
    char *attrs;
} Reg;

static struct { char *name; char *value; } props[32];

const char *SLPGetProperty(const char *pcName)
{
    int i;
    for (i = 0; pcName && i < 32 && props[i].name; i++)
        if (strcmp(props[i].name, pcName) == 0)
            return props[i].value;
    return NULL;
}

void SLPSetProperty(const char *pcName, const char *pcValue)
{
    int i;
    if (!pcName || !pcValue)
        return;
    for (i = 0; i < 32 && props[i].name && strcmp(props[i].name, pcName) != 0; i++)
        ;
    if (i == 32)
        return;
    if (!props[i].name)
        props[i].name = strdup(pcName);
    free(props[i].value);
    props[i].value = strdup(pcValue);
}

static const char *registry_path(void)
{
    const char *p = SLPGetProperty("slp.registry");
    if (!p || !*p)
        p = getenv("SLP_REGISTRY");
    return p && *p ? p : "/tmp/slp-registry";
}

/* The scopes asked for, else net.slp.useScopes, else DEFAULT. */
static const char *use_scopes(const char *pcScopeList)
{
    const char *s = pcScopeList && *pcScopeList ? pcScopeList : SLPGetProperty("net.slp.useScopes");
    return s && *s ? s : "DEFAULT";
}

/* Whether the comma-separated list holds the len bytes at item, ignoring case and blanks. */
static int in_list(const char *list, const char *item, size_t len)
{
    while (len && isspace((unsigned char)*item))
        item++, len--;
    while (len && isspace((unsigned char)item[len - 1]))
        len--;
    while (list && *list) {
        const char *b = list, *e = list + strcspn(list, ",");
        list = *e ? e + 1 : e;
        while (b < e && isspace((unsigned char)*b))
            b++;
        while (e > b && isspace((unsigned char)e[-1]))
            e--;
        if ((size_t)(e - b) == len && strncasecmp(b, item, len) == 0)
            return 1;
    }
    return 0;
}

static int lists_meet(const char *a, const char *b)
{
    while (*a) {
        size_t n = strcspn(a, ",");
        if (in_list(b, a, n))
            return 1;
        a += n + (a[n] != 0);
    }
    return 0;
}

/* Appends the n bytes at s to the comma-separated list *buf (allocated here). */
static void join(char **buf, const char *s, size_t n)
{
    size_t len = *buf ? strlen(*buf) : 0;
    char *b = realloc(*buf, len + n + 2);
    if (!b)
        return;
    if (len)
        b[len++] = ',';
    memcpy(b + len, s, n);
    b[len + n] = 0;
    *buf = b;
}

/* Length of the attribute item at s: up to the next comma outside parentheses. */
static size_t item_len(const char *s)
{
    size_t i;
    int depth = 0;
    for (i = 0; s[i] && (depth || s[i] != ','); i++)
        depth += s[i] == '(' ? 1 : s[i] == ')' ? -1 : 0;
    return i;
}

/* The tag of the item at s ("(tag=value)" or a keyword); *n is the item's length, then the tag's. */
static const char *tag_of(const char *s, size_t *n)
{
    const char *eq;
    if (*n == 0 || *s != '(')
        return s;
    eq = memchr(s, '=', *n);
    *n = eq ? (size_t)(eq - s - 1) : *n - 1 - (s[*n - 1] == ')');
    return s + 1;
}

/* Joins to *out the items of attrs whose tag is (keep) or is not (!keep) in tags; an empty tags
   list keeps all. */
static void select_attrs(char **out, const char *attrs, const char *tags, int keep)
{
    while (*attrs) {
        size_t n = item_len(attrs), k = n;
        const char *tag = tag_of(attrs, &k);
        if (n && (keep ? !*tags || in_list(tags, tag, k) : !in_list(tags, tag, k)))
            join(out, attrs, n);
        attrs += n + (attrs[n] != 0);
    }
}

/* Whether a registered type is the type asked for, or a concrete type of that abstract type. */
static int type_matches(const char *type, const char *want)
{
    size_t n = strlen(want);
    return strncasecmp(type, want, n) == 0 && (type[n] == 0 || type[n] == ':');
}

/* Whether a type's naming authority (after a '.' in its name, none for IANA) is na; "*" is any. */
static int na_matches(const char *type, const char *na)
{
    const char *name = strncasecmp(type, "service:", 8) == 0 ? type + 8 : type;
    size_t n = strcspn(name, ":");
    const char *dot = memchr(name, '.', n);
    if (strcmp(na, "*") == 0)
        return 1;
    if (!dot)
        return !*na;
    n -= dot + 1 - name;
    return strlen(na) == n && strncasecmp(dot + 1, na, n) == 0;
}

static void release(Reg *r, int n)
{
    int i;
    for (i = 0; i < n; i++) {
        free(r[i].url);
        free(r[i].type);
        free(r[i].scopes);
        free(r[i].attrs);
    }
    free(r);
}

/* Reads the registry into *regs; a missing file holds nothing. */
static int load(Reg **regs)
{
    FILE *f = fopen(registry_path(), "r");
    char *line = NULL, *field[5], *p;
    size_t cap = 0;
    ssize_t len;
    int n = 0, i;
    Reg *r;

    *regs = NULL;
    if (!f)
        return 0;
    while ((len = getline(&line, &cap, f)) >= 0) {
        while (len && (line[len - 1] == '\n' || line[len - 1] == '\r'))
            line[--len] = 0;
        for (p = line, i = 0; i < 5 && p; i++)
            field[i] = strsep(&p, "\t");
        if (i < 5 || !*field[0] || !(r = realloc(*regs, (n + 1) * sizeof *r)))
            continue;
        *regs = r;
        r[n].url = strdup(field[0]);
        r[n].lifetime = atoi(field[1]);
        r[n].type = strdup(field[2]);
        r[n].scopes = strdup(field[3]);
        r[n].attrs = strdup(field[4]);
        n++;
    }
    free(line);
    fclose(f);
    return n;
}

/* Writes the registrations back, leaving out those whose url was cleared. */
static SLPError save(Reg *r, int n)
{
    FILE *f = fopen(registry_path(), "w");
    int i;
    if (!f)
        return SLP_INTERNAL_SYSTEM_ERROR;
    for (i = 0; i < n; i++)
        if (r[i].url)
            fprintf(f, "%s\t%d\t%s\t%s\t%s\n", r[i].url, r[i].lifetime, r[i].type, r[i].scopes,
                    r[i].attrs);
    return fclose(f) == 0 ? SLP_OK : SLP_INTERNAL_SYSTEM_ERROR;
}

static int find(Reg *r, int n, const char *url)
{
    int i;
    for (i = 0; i < n; i++)
        if (r[i].url && strcasecmp(r[i].url, url) == 0)
            return i;
    return -1;
}

/* A handle is the language tag it was opened with; only synchronous handles are offered. */
SLPError SLPOpen(const char *pcLang, SLPBoolean isAsync, SLPHandle *phSLP)
{
    if (!phSLP)
        return SLP_PARAMETER_BAD;
    *phSLP = NULL;
    if (isAsync)
        return SLP_NOT_IMPLEMENTED;
    *phSLP = strdup(pcLang && *pcLang ? pcLang : "en");
    return *phSLP ? SLP_OK : SLP_MEMORY_ALLOC_FAILED;
}

void SLPClose(SLPHandle hSLP)
{
    free(hSLP);
}

/* Registers pcSrvURL in the scopes in use; a service: URL gives its own type. An update
   (fresh false) of a registered URL replaces only the attributes whose tags pcAttrs names. The
   result goes to the callback and is also returned. */
SLPError SLPReg(SLPHandle hSLP, const char *pcSrvURL, const unsigned short usLifetime,
                const char *pcSrvType, const char *pcAttrs, SLPBoolean fresh,
                SLPRegReport callback, void *pvCookie)
{
    SLPSrvURL *u;
    Reg *all, *r;
    char *tags = NULL, *attrs = NULL;
    const char *type, *a;
    size_t k, t;
    int n, i;
    SLPError err;

    if (!hSLP || !pcSrvURL || !callback || usLifetime == 0)
        return SLP_PARAMETER_BAD;
    if (SLPParseSrvURL(pcSrvURL, &u) != SLP_OK)
        return SLP_INVALID_REGISTRATION;
    if (!pcAttrs)
        pcAttrs = "";
    type = strncasecmp(pcSrvURL, "service:", 8) == 0 || !pcSrvType || !*pcSrvType
        ? u->s_pcSrvType : pcSrvType;
    if (strpbrk(pcSrvURL, "\t\r\n") || strpbrk(pcAttrs, "\t\r\n") || strpbrk(type, "\t\r\n")) {
        SLPFree(u);
        return SLP_PARSE_ERROR;
    }
    n = load(&all);
    i = find(all, n, pcSrvURL);
    if (i < 0 && !fresh) {
        err = SLP_INVALID_UPDATE;
    } else if (i < 0 && !(r = realloc(all, (n + 1) * sizeof *r))) {
        err = SLP_MEMORY_ALLOC_FAILED;
    } else {
        if (i < 0) {
            all = r;
            i = n++;
            memset(&all[i], 0, sizeof *all);
            all[i].url = strdup(pcSrvURL);
        } else if (!fresh) {
            for (a = pcAttrs; *a; a += k + (a[k] != 0)) {
                k = t = item_len(a);
                join(&tags, tag_of(a, &t), t);
            }
            select_attrs(&attrs, all[i].attrs, tags ? tags : "", 0);
        }
        if (*pcAttrs)
            join(&attrs, pcAttrs, strlen(pcAttrs));
        all[i].lifetime = usLifetime;
        free(all[i].type);
        free(all[i].scopes);
        free(all[i].attrs);
        all[i].type = strdup(type);
        all[i].scopes = strdup(use_scopes(NULL));
        all[i].attrs = attrs ? attrs : strdup("");
        err = save(all, n);
    }
    release(all, n);
    free(tags);
    SLPFree(u);
    callback(hSLP, err, pvCookie);
    return err;
}

/* Removes every registration of pcSrvURL; none is SLP_INVALID_REGISTRATION. */
SLPError SLPDereg(SLPHandle hSLP, const char *pcSrvURL, SLPRegReport callback, void *pvCookie)
{
    Reg *all;
    int n, i;
    SLPError err = SLP_INVALID_REGISTRATION;

    if (!hSLP || !pcSrvURL || !callback)
        return SLP_PARAMETER_BAD;
    n = load(&all);
    while ((i = find(all, n, pcSrvURL)) >= 0) {
        free(all[i].url);
        all[i].url = NULL;
        err = SLP_OK;
    }
    if (err == SLP_OK)
        err = save(all, n);
    release(all, n);
    callback(hSLP, err, pvCookie);
    return err;
}

/* Deletes from the registration of pcSrvURL the attributes whose tags pcAttrs names. */
SLPError SLPDelAttrs(SLPHandle hSLP, const char *pcSrvURL, const char *pcAttrs,
                     SLPRegReport callback, void *pvCookie)
{
    Reg *all;
    char *attrs = NULL;
    int n, i;
    SLPError err = SLP_INVALID_REGISTRATION;

    if (!hSLP || !pcSrvURL || !pcAttrs || !callback)
        return SLP_PARAMETER_BAD;
    n = load(&all);
    if ((i = find(all, n, pcSrvURL)) >= 0) {
        select_attrs(&attrs, all[i].attrs, pcAttrs, 0);
        free(all[i].attrs);
        all[i].attrs = attrs ? attrs : strdup("");
        err = save(all, n);
    }
    release(all, n);
    callback(hSLP, err, pvCookie);
    return err;
}

SLPError SLPFindSrvTypes(SLPHandle hSLP, const char *pcNamingAuthority, const char *pcScopeList,
                         SLPSrvTypeCallback callback, void *pvCookie)
{
    const char *scopes = use_scopes(pcScopeList), *na = pcNamingAuthority ? pcNamingAuthority : "";
    char *types = NULL;
    Reg *all;
    int n, i;

    if (!hSLP || !callback)
        return SLP_PARAMETER_BAD;
    n = load(&all);
    for (i = 0; i < n; i++)
        if (na_matches(all[i].type, na) && lists_meet(all[i].scopes, scopes)
            && !in_list(types, all[i].type, strlen(all[i].type)))
            join(&types, all[i].type, strlen(all[i].type));
    release(all, n);
    if (!types || callback(hSLP, types, SLP_OK, pvCookie))
        callback(hSLP, NULL, SLP_LAST_CALL, pvCookie);
    free(types);
    return SLP_OK;
}

SLPError SLPFindSrvs(SLPHandle hSLP, const char *pcServiceType, const char *pcScopeList,
                     const char *pcSearchFilter, SLPSrvURLCallback callback, void *pvCookie)
{
    const char *scopes = use_scopes(pcScopeList);
    SLPBoolean more = SLP_TRUE;
    Reg *all;
    int n, i;

    if (!hSLP || !pcServiceType || !*pcServiceType || !callback)
        return SLP_PARAMETER_BAD;
    if (pcSearchFilter && *pcSearchFilter)
        return SLP_NOT_IMPLEMENTED;
    n = load(&all);
    for (i = 0; i < n && more; i++)
        if (type_matches(all[i].type, pcServiceType) && lists_meet(all[i].scopes, scopes))
            more = callback(hSLP, all[i].url, (unsigned short)all[i].lifetime, SLP_OK, pvCookie);
    release(all, n);
    if (more)
        callback(hSLP, NULL, 0, SLP_LAST_CALL, pvCookie);
    return SLP_OK;
}

/* The attributes of one URL, or of every registration of a service type, in one callback. */
SLPError SLPFindAttrs(SLPHandle hSLP, const char *pcURLOrServiceType, const char *pcScopeList,
                      const char *pcAttrIds, SLPAttrCallback callback, void *pvCookie)
{
    const char *scopes = use_scopes(pcScopeList), *want = pcURLOrServiceType;
    char *attrs = NULL;
    int n, i, found = 0, isurl;
    Reg *all;

    if (!hSLP || !want || !*want || !callback)
        return SLP_PARAMETER_BAD;
    isurl = strstr(want, "://") != NULL;
    n = load(&all);
    for (i = 0; i < n; i++)
        if (lists_meet(all[i].scopes, scopes)
            && (isurl ? strcasecmp(all[i].url, want) == 0 : type_matches(all[i].type, want))) {
            found = 1;
            select_attrs(&attrs, all[i].attrs, pcAttrIds ? pcAttrIds : "", 1);
        }
    release(all, n);
    if (!found || callback(hSLP, attrs ? attrs : "", SLP_OK, pvCookie))
        callback(hSLP, NULL, SLP_LAST_CALL, pvCookie);
    free(attrs);
    return SLP_OK;
}

/* No directory agent asks for a minimum refresh interval. */
unsigned short SLPGetRefreshInterval(void)
{
    return 0;
}

/* The scopes in use, then those of the registrations. */
SLPError SLPFindScopes(SLPHandle hSLP, char **ppcScopeList)
{
    const char *s = use_scopes(NULL);
    char *list = NULL;
    Reg *all;
    int n, i;
    size_t k;

    if (!hSLP || !ppcScopeList)
        return SLP_PARAMETER_BAD;
    join(&list, s, strlen(s));
    n = load(&all);
    for (i = 0; i < n; i++)
        for (s = all[i].scopes; *s; s += k + (s[k] != 0))
            if (!in_list(list, s, k = strcspn(s, ",")))
                join(&list, s, k);
    release(all, n);
    *ppcScopeList = list;
    return list ? SLP_OK : SLP_MEMORY_ALLOC_FAILED;
}

/* Splits "type://host[:port][/part]"; the result is one block for SLPFree. */
SLPError SLPParseSrvURL(const char *pcSrvURL, SLPSrvURL **ppSrvURL)
{
    const char *sep, *host, *end, *colon;
    char *p, *q;
    long port = 0;
    SLPSrvURL *u;

    if (!pcSrvURL || !ppSrvURL)
        return SLP_PARAMETER_BAD;
    *ppSrvURL = NULL;
    sep = strstr(pcSrvURL, "://");
    if (!sep || sep == pcSrvURL)
        return SLP_PARSE_ERROR;
    host = sep + 3;
    end = host + strcspn(host, "/;");
    colon = memchr(host, ':', end - host);
    if ((colon ? colon : end) == host)
        return SLP_PARSE_ERROR;
    if (colon) {
        port = strtol(colon + 1, &p, 10);
        if (!isdigit((unsigned char)colon[1]) || p != end || port > 65535)
            return SLP_PARSE_ERROR;
    }
    if (!(u = malloc(sizeof *u + strlen(pcSrvURL) + 4)))
        return SLP_MEMORY_ALLOC_FAILED;
    u->s_pcSrvType = q = (char *)(u + 1);
    q = mempcpy(q, pcSrvURL, sep - pcSrvURL);
    *q++ = 0;
    u->s_pcHost = q;
    q = mempcpy(q, host, (colon ? colon : end) - host);
    *q++ = 0;
    u->s_pcNetFamily = q;
    *q++ = 0;
    u->s_pcSrvPart = strcpy(q, end);
    u->s_iPort = (int)port;
    *ppSrvURL = u;
    return SLP_OK;
}

static int reserved(int c)
{
    return c < 0x20 || c == 0x7f || strchr("(),\\!<=>~", c) != NULL;
}

static int bad_tag(int c)
{
    return c == '*' || c == '_' || c == '\r' || c == '\n' || c == '\t';
}

/* Writes the reserved characters as \XX; a tag must not hold * _ CR LF or TAB. */
SLPError SLPEscape(const char *pcInbuf, char **ppcOutBuf, SLPBoolean isTag)
{
    const unsigned char *s = (const unsigned char *)pcInbuf;
    char *out, *q;

    if (!pcInbuf || !ppcOutBuf)
        return SLP_PARAMETER_BAD;
    if (!(out = q = malloc(3 * strlen(pcInbuf) + 1)))
        return SLP_MEMORY_ALLOC_FAILED;
    for (; *s; s++) {
        if (isTag && bad_tag(*s)) {
            free(out);
            return SLP_PARSE_ERROR;
        }
        q += reserved(*s) ? sprintf(q, "\\%02X", *s) : (*q = (char)*s, 1);
    }
    *q = 0;
    *ppcOutBuf = out;
    return SLP_OK;
}

SLPError SLPUnescape(const char *pcInbuf, char **ppcOutBuf, SLPBoolean isTag)
{
    const char *s = pcInbuf;
    char *out, *q, hex[3] = "";
    int c;

    if (!pcInbuf || !ppcOutBuf)
        return SLP_PARAMETER_BAD;
    if (!(out = q = malloc(strlen(pcInbuf) + 1)))
        return SLP_MEMORY_ALLOC_FAILED;
    for (; *s; s++) {
        c = (unsigned char)*s;
        if (c == '\\') {
            if (!isxdigit((unsigned char)s[1]) || !isxdigit((unsigned char)s[2])) {
                free(out);
                return SLP_PARSE_ERROR;
            }
            memcpy(hex, s + 1, 2);
            c = (int)strtol(hex, NULL, 16);
            s += 2;
        }
        if (isTag && bad_tag(c)) {
            free(out);
            return SLP_PARSE_ERROR;
        }
        *q++ = (char)c;
    }
    *q = 0;
    *ppcOutBuf = out;
    return SLP_OK;
}

void SLPFree(void *pvMem)
{
    free(pvMem);
}
