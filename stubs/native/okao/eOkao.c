/*
 * Stand-in for libeOkao, the common handle library of the face analysis that
 * com.ixdadex.okao.CommonV6 loads: the common handle (the "memory handle" every other Create takes),
 * an optional memory handle written back through the Long holder, the version, and the conversions
 * between a centre with a size and the four corners of a square. It also carries the Image natives
 * (image_jni.c).
 */
#include <math.h>
#include <stdlib.h>

#include "okao_jni.h"

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_CommonV6_GetVersion(JNIEnv *env, jclass c, jobject major,
        jobject minor)
{
    (void)c;
    return okj_version(env, major, minor, 6, 0);
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_CommonV6_ConvertCenterToSquare(JNIEnv *env, jclass c,
        jobject center, jint w, jint h, jobject lt, jobject rt, jobject lb, jobject rb)
{
    int cx, cy;
    (void)c;
    if (okj_get_point(env, center, &cx, &cy) != 0 || w < 0 || h < 0) {
        return OK_ERR_INVALIDPARAM;
    }
    if (okj_set_point(env, lt, cx - w / 2, cy - h / 2) != 0
            || okj_set_point(env, rt, cx + w / 2, cy - h / 2) != 0
            || okj_set_point(env, lb, cx - w / 2, cy + h / 2) != 0
            || okj_set_point(env, rb, cx + w / 2, cy + h / 2) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_CommonV6_ConvertSquareToCenter(JNIEnv *env, jclass c,
        jobject lt, jobject rt, jobject lb, jobject rb, jobject center, jobject w, jobject h)
{
    int x[4], y[4];
    double top, bottom, left, right;
    (void)c;
    if (okj_get_point(env, lt, &x[0], &y[0]) != 0 || okj_get_point(env, rt, &x[1], &y[1]) != 0
            || okj_get_point(env, lb, &x[2], &y[2]) != 0 || okj_get_point(env, rb, &x[3], &y[3]) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    /* side lengths of a possibly turned square */
    top = hypot(x[1] - x[0], y[1] - y[0]);
    bottom = hypot(x[3] - x[2], y[3] - y[2]);
    left = hypot(x[2] - x[0], y[2] - y[0]);
    right = hypot(x[3] - x[1], y[3] - y[1]);
    if (okj_set_point(env, center, (int)lround((x[0] + x[1] + x[2] + x[3]) / 4.0),
                      (int)lround((y[0] + y[1] + y[2] + y[3]) / 4.0)) != 0
            || okj_set_int(env, w, (jint)lround((top + bottom) / 2.0)) != 0
            || okj_set_int(env, h, (jint)lround((left + right) / 2.0)) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    return OK_NORMAL;
}

JNIEXPORT jlong JNICALL Java_com_ixdadex_okao_CommonV6_CreateHandleNative(JNIEnv *env, jobject self)
{
    (void)env; (void)self;
    return (jlong)(intptr_t)ok_alloc(sizeof(ok_common), OK_MAGIC_COMMON);
}

JNIEXPORT jlong JNICALL Java_com_ixdadex_okao_CommonV6_CreateHandleMemoryNative(JNIEnv *env,
        jobject self, jobject memHolder, jbyteArray shared, jint sharedSize, jbyteArray small,
        jint smallSize)
{
    ok_common *co;
    ok_memory *mem;
    (void)self; (void)shared; (void)small;
    if (sharedSize < 0 || smallSize < 0) {
        return 0;
    }
    co = (ok_common *)ok_alloc(sizeof(ok_common), OK_MAGIC_COMMON);
    mem = (ok_memory *)ok_alloc(sizeof(ok_memory), OK_MAGIC_MEMORY);
    if (co == NULL || mem == NULL) {
        ok_free(co);
        ok_free(mem);
        return 0;
    }
    mem->sharedSize = sharedSize;
    mem->smallSize = smallSize;
    co->memHandle = (long long)(intptr_t)mem;
    if (memHolder != NULL) {
        okj_set_long(env, memHolder, (jlong)co->memHandle);
    }
    return (jlong)(intptr_t)co;
}

/* the common handle owns the memory handle it made; memHandle is that same value or 0 */
JNIEXPORT jint JNICALL Java_com_ixdadex_okao_CommonV6_DeleteHandle(JNIEnv *env, jobject self,
        jlong h, jlong memHandle)
{
    ok_common *co = (ok_common *)ok_handle(h, OK_MAGIC_COMMON);
    (void)env; (void)self; (void)memHandle;
    if (co == NULL) {
        return OK_ERR_NOHANDLE;
    }
    ok_free(ok_handle(co->memHandle, OK_MAGIC_MEMORY));
    ok_free(co);
    return OK_NORMAL;
}
