/*
 * JNI glue for com.hp.wbemslp.SLPWrapper: each native method calls the RFC 2614 C API (slp.h)
 * and hands results back through the setters of the Java objects it was given. A Java SLPHandle
 * holds a small number (set with setSLPHandle) that indexes the open C handles kept here; the
 * callbacks' SethSLP get the same number. A String cookie is passed back to SetpvCookie as its
 * decimal value (0 when it is none).
 */
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include "slp.h"
#include "com_hp_wbemslp_SLPWrapper.h"

#define MAXHANDLES 64

static SLPHandle handles[MAXHANDLES + 1];

/* What a C callback needs to reach the Java callback object. */
struct ctx {
    JNIEnv *env;
    jobject obj;
    jint id;
    jint cookie;
};

static char *cstr(JNIEnv *env, jstring s)
{
    const char *c;
    char *copy;
    if (s == NULL)
        return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL)
        return NULL;
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static jint cookie_of(JNIEnv *env, jstring s)
{
    char *c = cstr(env, s);
    jint v = c ? atoi(c) : 0;
    free(c);
    return v;
}

static jint int_field(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jfieldID f;
    if (o == NULL)
        return 0;
    f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig);
    if (f == NULL)
        return 0;
    return sig[0] == 'J' ? (jint)(*env)->GetLongField(env, o, f) : (*env)->GetIntField(env, o, f);
}

static jint handle_id(JNIEnv *env, jobject hSLP)
{
    jint id = int_field(env, hSLP, "val", "J");
    return id > 0 && id <= MAXHANDLES && handles[id] ? id : 0;
}

static void set_int(JNIEnv *env, jobject o, const char *name, jint v)
{
    jmethodID m;
    if (o == NULL || (*env)->ExceptionCheck(env))
        return;
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, "(I)V");
    if (m != NULL)
        (*env)->CallVoidMethod(env, o, m, v);
}

/* Calls o.name(s) with a String argument; ret is the method's return type. */
static void set_str(JNIEnv *env, jobject o, const char *name, const char *ret, const char *s)
{
    char sig[64] = "(Ljava/lang/String;)";
    jmethodID m;
    jstring js;
    jobject r;
    if (o == NULL || (*env)->ExceptionCheck(env))
        return;
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, o), name, strcat(sig, ret));
    if (m == NULL || (js = (*env)->NewStringUTF(env, s)) == NULL)
        return;
    if (ret[0] == 'V') {
        (*env)->CallVoidMethod(env, o, m, js);
    } else if ((r = (*env)->CallObjectMethod(env, o, m, js)) != NULL) {
        (*env)->DeleteLocalRef(env, r);
    }
    (*env)->DeleteLocalRef(env, js);
}

static void report(struct ctx *c, SLPError err)
{
    set_int(c->env, c->obj, "SethSLP", c->id);
    set_int(c->env, c->obj, "SeterrCode", err);
    set_int(c->env, c->obj, "SetpvCookie", c->cookie);
}

static void reg_report(SLPHandle h, SLPError err, void *cookie)
{
    report((struct ctx *)cookie, err);
}

static SLPBoolean url_callback(SLPHandle h, const char *url, unsigned short life, SLPError err,
                               void *cookie)
{
    struct ctx *c = cookie;
    if (url != NULL) {
        set_str(c->env, c->obj, "SetpcSrvURL", "V", url);
        set_int(c->env, c->obj, "SetsLifetime", life);
    }
    report(c, err);
    return (*c->env)->ExceptionCheck(c->env) ? SLP_FALSE : SLP_TRUE;
}

static SLPBoolean type_callback(SLPHandle h, const char *types, SLPError err, void *cookie)
{
    struct ctx *c = cookie;
    if (types != NULL)
        set_str(c->env, c->obj, "SetpcSrvTypes", "V", types);
    report(c, err);
    return (*c->env)->ExceptionCheck(c->env) ? SLP_FALSE : SLP_TRUE;
}

static SLPBoolean attr_callback(SLPHandle h, const char *attrs, SLPError err, void *cookie)
{
    struct ctx *c = cookie;
    if (attrs != NULL)
        set_str(c->env, c->obj, "SetpcAttrList", "V", attrs);
    report(c, err);
    return (*c->env)->ExceptionCheck(c->env) ? SLP_FALSE : SLP_TRUE;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPOpen(JNIEnv *env, jclass cls,
    jstring lang, jobject isAsync, jobject hSLP)
{
    jint id;
    char *l;
    SLPHandle h;
    SLPError err;

    if (hSLP == NULL)
        return SLP_PARAMETER_BAD;
    for (id = 1; id <= MAXHANDLES && handles[id]; id++)
        ;
    if (id > MAXHANDLES)
        return SLP_MEMORY_ALLOC_FAILED;
    l = cstr(env, lang);
    err = SLPOpen(l, int_field(env, isAsync, "val", "I") ? SLP_TRUE : SLP_FALSE, &h);
    free(l);
    if (err == SLP_OK) {
        handles[id] = h;
        set_int(env, hSLP, "setSLPHandle", id);
    }
    return err;
}

JNIEXPORT void JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPClose(JNIEnv *env, jclass cls,
    jobject hSLP)
{
    jint id = handle_id(env, hSLP);
    if (id) {
        SLPClose(handles[id]);
        handles[id] = NULL;
        set_int(env, hSLP, "setSLPHandle", 0);
    }
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPParseSrvURL(JNIEnv *env, jclass cls,
    jstring in, jobject out)
{
    char *s = cstr(env, in);
    SLPSrvURL *u;
    SLPError err = s == NULL || out == NULL ? SLP_PARAMETER_BAD : SLPParseSrvURL(s, &u);

    free(s);
    if (err != SLP_OK)
        return err;
    set_str(env, out, "SetSrvType", "V", u->s_pcSrvType);
    set_str(env, out, "SetpcHost", "V", u->s_pcHost);
    set_int(env, out, "SetiPort", u->s_iPort);
    set_str(env, out, "SetpcNetFamily", "V", u->s_pcNetFamily);
    set_str(env, out, "SetSrvPart", "V", u->s_pcSrvPart);
    SLPFree(u);
    return err;
}

static jint escape(JNIEnv *env, jstring in, jobject out, jobject isTag, int unescape)
{
    char *s = cstr(env, in), *r;
    SLPBoolean tag = int_field(env, isTag, "val", "I") ? SLP_TRUE : SLP_FALSE;
    SLPError err;

    if (s == NULL || out == NULL)
        err = SLP_PARAMETER_BAD;
    else
        err = unescape ? SLPUnescape(s, &r, tag) : SLPEscape(s, &r, tag);
    free(s);
    if (err == SLP_OK) {
        set_str(env, out, "append", "Ljava/lang/StringBuffer;", r);
        SLPFree(r);
    }
    return err;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPEscape(JNIEnv *env, jclass cls,
    jstring in, jobject out, jobject isTagEscaped)
{
    return escape(env, in, out, isTagEscaped, 0);
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPUnescape(JNIEnv *env, jclass cls,
    jstring in, jobject out, jobject isTagEscaped)
{
    return escape(env, in, out, isTagEscaped, 1);
}

/* Nothing to free: the glue copies every C result into Java objects and frees it itself. */
JNIEXPORT void JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPFree(JNIEnv *env, jclass cls,
    jstring in)
{
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPReg(JNIEnv *env, jclass cls,
    jobject hSLP, jstring srvURL, jint lifetime, jstring srvType, jstring attrs, jobject fresh,
    jobject rep, jstring cookie)
{
    struct ctx c = { env, rep, handle_id(env, hSLP), cookie_of(env, cookie) };
    char *url, *type, *list;
    SLPError err;

    if (!c.id || lifetime < 1 || lifetime > SLP_LIFETIME_MAXIMUM)
        return SLP_PARAMETER_BAD;
    url = cstr(env, srvURL);
    type = cstr(env, srvType);
    list = cstr(env, attrs);
    err = SLPReg(handles[c.id], url, (unsigned short)lifetime, type, list,
                 int_field(env, fresh, "val", "I") ? SLP_TRUE : SLP_FALSE, reg_report, &c);
    free(url);
    free(type);
    free(list);
    return err;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPDereg(JNIEnv *env, jclass cls,
    jobject hSLP, jstring srvURL, jobject rep, jstring cookie)
{
    struct ctx c = { env, rep, handle_id(env, hSLP), cookie_of(env, cookie) };
    char *url;
    SLPError err;

    if (!c.id)
        return SLP_PARAMETER_BAD;
    url = cstr(env, srvURL);
    err = SLPDereg(handles[c.id], url, reg_report, &c);
    free(url);
    return err;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPDelAttrs(JNIEnv *env, jclass cls,
    jobject hSLP, jstring srvURL, jstring tags, jobject attrCB, jstring cookie)
{
    struct ctx c = { env, attrCB, handle_id(env, hSLP), cookie_of(env, cookie) };
    char *url, *t;
    SLPError err;

    if (!c.id)
        return SLP_PARAMETER_BAD;
    url = cstr(env, srvURL);
    t = cstr(env, tags);
    err = SLPDelAttrs(handles[c.id], url, t, reg_report, &c);
    free(url);
    free(t);
    return err;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPGetRefreshInterval(JNIEnv *env,
    jclass cls)
{
    return SLPGetRefreshInterval();
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPFindScopes(JNIEnv *env, jclass cls,
    jobject hSLP, jobject pcScopeList)
{
    jint id = handle_id(env, hSLP);
    char *list;
    SLPError err;

    if (!id || pcScopeList == NULL)
        return SLP_PARAMETER_BAD;
    err = SLPFindScopes(handles[id], &list);
    if (err == SLP_OK) {
        set_str(env, pcScopeList, "append", "Ljava/lang/StringBuffer;", list);
        SLPFree(list);
    }
    return err;
}

JNIEXPORT jstring JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPGetProperty(JNIEnv *env, jclass cls,
    jstring name)
{
    char *n = cstr(env, name);
    const char *v = SLPGetProperty(n);
    free(n);
    return v == NULL ? NULL : (*env)->NewStringUTF(env, v);
}

JNIEXPORT void JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPSetProperty(JNIEnv *env, jclass cls,
    jstring name, jstring value)
{
    char *n = cstr(env, name), *v = cstr(env, value);
    SLPSetProperty(n, v);
    free(n);
    free(v);
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPFindSrvs(JNIEnv *env, jclass cls,
    jobject hSLP, jstring srvType, jstring scopes, jstring searchFilter, jobject cb, jint p)
{
    struct ctx c = { env, cb, handle_id(env, hSLP), p };
    char *type, *list, *filter;
    SLPError err;

    if (!c.id || cb == NULL)
        return SLP_PARAMETER_BAD;
    type = cstr(env, srvType);
    list = cstr(env, scopes);
    filter = cstr(env, searchFilter);
    err = SLPFindSrvs(handles[c.id], type, list, filter, url_callback, &c);
    free(type);
    free(list);
    free(filter);
    return err;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPFindSrvTypes(JNIEnv *env, jclass cls,
    jobject hSLP, jstring namingAuthority, jstring scopes, jobject cb, jstring cookie)
{
    struct ctx c = { env, cb, handle_id(env, hSLP), cookie_of(env, cookie) };
    char *na, *list;
    SLPError err;

    if (!c.id || cb == NULL)
        return SLP_PARAMETER_BAD;
    na = cstr(env, namingAuthority);
    list = cstr(env, scopes);
    err = SLPFindSrvTypes(handles[c.id], na, list, type_callback, &c);
    free(na);
    free(list);
    return err;
}

JNIEXPORT jint JNICALL Java_com_hp_wbemslp_SLPWrapper_SLPFindAttrs(JNIEnv *env, jclass cls,
    jobject hSLP, jstring urlOrType, jstring scopes, jstring attrIds, jobject cb, jstring cookie)
{
    struct ctx c = { env, cb, handle_id(env, hSLP), cookie_of(env, cookie) };
    char *want, *list, *ids;
    SLPError err;

    if (!c.id || cb == NULL)
        return SLP_PARAMETER_BAD;
    want = cstr(env, urlOrType);
    list = cstr(env, scopes);
    ids = cstr(env, attrIds);
    err = SLPFindAttrs(handles[c.id], want, list, ids, attr_callback, &c);
    free(want);
    free(list);
    free(ids);
    return err;
}
