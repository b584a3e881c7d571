/*
 * Stand-in for the face-analysis libraries that com.ixdadex.okao loads: JNI access to the Java
 * holder classes (see okao_jni.h).
 */
#include "okao_jni.h"

#include <stdlib.h>

static jmethodID method_of(JNIEnv *env, jclass c, const char *name, const char *sig)
{
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (m == NULL) {
        (*env)->ExceptionClear(env);
    }
    return m;
}

static jfieldID field_of(JNIEnv *env, jclass c, const char *name, const char *sig)
{
    jfieldID f = (*env)->GetFieldID(env, c, name, sig);
    if (f == NULL) {
        (*env)->ExceptionClear(env);
    }
    return f;
}

/* calls setter(int) on obj, or stores the int field; 0 on success */
static int put_int(JNIEnv *env, jobject obj, const char *setter, const char *field, jint v)
{
    jclass c;
    jmethodID m;
    jfieldID f;
    int rc = -1;
    if (obj == NULL) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, obj);
    if ((m = method_of(env, c, setter, "(I)V")) != NULL) {
        (*env)->CallVoidMethod(env, obj, m, v);
        rc = (*env)->ExceptionCheck(env) ? -1 : 0;
    } else if (field != NULL && (f = field_of(env, c, field, "I")) != NULL) {
        (*env)->SetIntField(env, obj, f, v);
        rc = 0;
    }
    (*env)->DeleteLocalRef(env, c);
    return rc;
}

static int take_int(JNIEnv *env, jobject obj, const char *getter, const char *field, jint *v)
{
    jclass c;
    jmethodID m;
    jfieldID f;
    int rc = -1;
    if (obj == NULL) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, obj);
    if ((m = method_of(env, c, getter, "()I")) != NULL) {
        *v = (*env)->CallIntMethod(env, obj, m);
        rc = (*env)->ExceptionCheck(env) ? -1 : 0;
    } else if (field != NULL && (f = field_of(env, c, field, "I")) != NULL) {
        *v = (*env)->GetIntField(env, obj, f);
        rc = 0;
    }
    (*env)->DeleteLocalRef(env, c);
    return rc;
}

int okj_set_int(JNIEnv *env, jobject holder, jint v)
{
    return put_int(env, holder, "setIntValue", "value", v);
}

int okj_get_int(JNIEnv *env, jobject holder, jint *v)
{
    return take_int(env, holder, "getIntValue", "value", v);
}

int okj_set_long(JNIEnv *env, jobject holder, jlong v)
{
    jclass c;
    jmethodID m;
    jfieldID f;
    int rc = -1;
    if (holder == NULL) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, holder);
    if ((m = method_of(env, c, "setLongValue", "(J)V")) != NULL) {
        (*env)->CallVoidMethod(env, holder, m, v);
        rc = (*env)->ExceptionCheck(env) ? -1 : 0;
    } else if ((f = field_of(env, c, "value", "J")) != NULL) {
        (*env)->SetLongField(env, holder, f, v);
        rc = 0;
    }
    (*env)->DeleteLocalRef(env, c);
    return rc;
}

int okj_get_long(JNIEnv *env, jobject holder, jlong *v)
{
    jclass c;
    jmethodID m;
    jfieldID f;
    int rc = -1;
    if (holder == NULL) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, holder);
    if ((m = method_of(env, c, "getLongValue", "()J")) != NULL) {
        *v = (*env)->CallLongMethod(env, holder, m);
        rc = (*env)->ExceptionCheck(env) ? -1 : 0;
    } else if ((f = field_of(env, c, "value", "J")) != NULL) {
        *v = (*env)->GetLongField(env, holder, f);
        rc = 0;
    }
    (*env)->DeleteLocalRef(env, c);
    return rc;
}

int okj_set_point(JNIEnv *env, jobject pt, int x, int y)
{
    if (put_int(env, pt, "setX", "x", x) != 0) return -1;
    return put_int(env, pt, "setY", "y", y);
}

int okj_get_point(JNIEnv *env, jobject pt, int *x, int *y)
{
    jint vx, vy;
    if (take_int(env, pt, "getX", "x", &vx) != 0 || take_int(env, pt, "getY", "y", &vy) != 0) {
        return -1;
    }
    *x = vx;
    *y = vy;
    return 0;
}

static const char *RECT_GET[4] = {"getLeft", "getTop", "getRight", "getBottom"};
static const char *RECT_SET[4] = {"setLeft", "setTop", "setRight", "setBottom"};
static const char *RECT_FIELD[4] = {"left", "top", "right", "bottom"};

int okj_get_rect(JNIEnv *env, jobject rect, int v[4])
{
    int i;
    for (i = 0; i < 4; i++) {
        jint t;
        if (take_int(env, rect, RECT_GET[i], RECT_FIELD[i], &t) != 0) return -1;
        v[i] = t;
    }
    return 0;
}

int okj_set_rect(JNIEnv *env, jobject rect, const int v[4])
{
    int i;
    for (i = 0; i < 4; i++) {
        if (put_int(env, rect, RECT_SET[i], RECT_FIELD[i], v[i]) != 0) return -1;
    }
    return 0;
}

static jobject new_point(JNIEnv *env, int x, int y)
{
    jclass c = (*env)->FindClass(env, OKJ_POINT_CLASS);
    jmethodID ctor;
    jobject p;
    if (c == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    ctor = method_of(env, c, "<init>", "()V");
    p = ctor != NULL ? (*env)->NewObject(env, c, ctor) : NULL;
    if (p == NULL) {
        (*env)->ExceptionClear(env);
    } else {
        okj_set_point(env, p, x, y);
    }
    (*env)->DeleteLocalRef(env, c);
    return p;
}

int okj_set_info(JNIEnv *env, jobject info, const ok_face *f)
{
    jclass c;
    jmethodID m;
    jobject center = NULL;
    if (info == NULL) {
        return -1;
    }
    if (put_int(env, info, "SetWidth", "nWidth", f->width) != 0
            || put_int(env, info, "SetHeight", "nHeight", f->height) != 0
            || put_int(env, info, "SetConfidence", "nConfidence", f->confidence) != 0
            || put_int(env, info, "SetAngle", "nAngle", f->angle) != 0
            || put_int(env, info, "SetPose", "nPose", f->pose) != 0
            || put_int(env, info, "SetID", "nID", f->id) != 0
            || put_int(env, info, "SetHoldCount", "nHoldCount", f->hold) != 0
            || put_int(env, info, "SetDetectionMethod", "nDetectionMethod", f->method) != 0
            || put_int(env, info, "SetObjectType", "nObjectType", 0x010000) != 0
            || put_int(env, info, "SetDetectorType", "nDetectorType", 0) != 0) {
        return -1;
    }
    c = (*env)->GetObjectClass(env, info);
    if ((m = method_of(env, c, "GetptCenter", "()L" OKJ_POINT_CLASS ";")) != NULL) {
        center = (*env)->CallObjectMethod(env, info, m);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->DeleteLocalRef(env, c);
            return -1;
        }
    }
    if (center != NULL) {
        okj_set_point(env, center, f->cx, f->cy);
    } else if ((m = method_of(env, c, "SetptCenter", "(L" OKJ_POINT_CLASS ";)V")) != NULL) {
        center = new_point(env, f->cx, f->cy);
        if (center != NULL) {
            (*env)->CallVoidMethod(env, info, m, center);
        }
    }
    (*env)->DeleteLocalRef(env, c);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

int okj_get_info(JNIEnv *env, jobject info, ok_face *f)
{
    jclass c;
    jmethodID m;
    jobject center = NULL;
    jint v;
    if (info == NULL) {
        return -1;
    }
    if (take_int(env, info, "GetWidth", "nWidth", &v) != 0) return -1;
    f->width = v;
    if (take_int(env, info, "GetHeight", "nHeight", &v) != 0) return -1;
    f->height = v;
    if (take_int(env, info, "GetAngle", "nAngle", &v) == 0) f->angle = v;
    if (take_int(env, info, "GetPose", "nPose", &v) == 0) f->pose = v;
    c = (*env)->GetObjectClass(env, info);
    if ((m = method_of(env, c, "GetptCenter", "()L" OKJ_POINT_CLASS ";")) != NULL) {
        center = (*env)->CallObjectMethod(env, info, m);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->DeleteLocalRef(env, c);
            return -1;
        }
    }
    (*env)->DeleteLocalRef(env, c);
    if (center == NULL || okj_get_point(env, center, &f->cx, &f->cy) != 0) {
        return -1;
    }
    f->found = 1;
    return 0;
}

int okj_put_points(JNIEnv *env, jobjectArray arr, const int *x, const int *y, int n)
{
    int i, len;
    if (arr == NULL) {
        return -1;
    }
    len = (*env)->GetArrayLength(env, arr);
    if (n > len) {
        n = len;
    }
    for (i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, arr, i);
        if (p == NULL) {
            p = new_point(env, x[i], y[i]);
            if (p == NULL) return -1;
            (*env)->SetObjectArrayElement(env, arr, i, p);
        } else if (okj_set_point(env, p, x[i], y[i]) != 0) {
            return -1;
        }
        (*env)->DeleteLocalRef(env, p);
    }
    return 0;
}

int okj_take_points(JNIEnv *env, jobjectArray arr, int *x, int *y, int n)
{
    int i, len;
    for (i = 0; i < n; i++) {
        x[i] = y[i] = -1;
    }
    if (arr == NULL) {
        return 0;
    }
    len = (*env)->GetArrayLength(env, arr);
    if (n > len) {
        n = len;
    }
    for (i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, arr, i);
        if (p != NULL) {
            okj_get_point(env, p, &x[i], &y[i]);
            (*env)->DeleteLocalRef(env, p);
        }
    }
    return n;
}

int okj_put_ints(JNIEnv *env, jintArray arr, const int *v, int n)
{
    jint buf[OK_PT_KIND_MAX];
    int i, len;
    if (arr == NULL) {
        return -1;
    }
    len = (*env)->GetArrayLength(env, arr);
    if (n > len) n = len;
    if (n > OK_PT_KIND_MAX) n = OK_PT_KIND_MAX;
    for (i = 0; i < n; i++) buf[i] = v[i];
    (*env)->SetIntArrayRegion(env, arr, 0, n, buf);
    return 0;
}

int okj_take_ints(JNIEnv *env, jintArray arr, int *v, int n)
{
    jint buf[OK_PT_KIND_MAX];
    int i, len;
    for (i = 0; i < n; i++) v[i] = 0;
    if (arr == NULL) {
        return 0;
    }
    len = (*env)->GetArrayLength(env, arr);
    if (n > len) n = len;
    if (n > OK_PT_KIND_MAX) n = OK_PT_KIND_MAX;
    (*env)->GetIntArrayRegion(env, arr, 0, n, buf);
    for (i = 0; i < n; i++) v[i] = buf[i];
    return n;
}

int okj_version(JNIEnv *env, jobject major, jobject minor, int vMajor, int vMinor)
{
    if (okj_set_int(env, major, vMajor) != 0 || okj_set_int(env, minor, vMinor) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    return OK_NORMAL;
}
