/*
 * Stand-in for libeOkaoGb, the gaze and eye-closure library that com.ixdadex.okao.GazeBlinkEstimation
 * and GazeBlinkEstimationResult load. The eye points come from a face-parts result
 * (GB_SetPointFromHandle) or from arrays (GB_SetPoint); GB_Estimate then measures, on the gray frame,
 * how open each eye is (height/width of the dark blob at the eye point) and turns it into an
 * eye-close ratio from 0 (as open as the most open seen on this handle) to 1000 (closed). It returns
 * -8 when there are no eye points (no face). GB_GetEyeCloseRatio writes the LEFT ratio into its first
 * Int and the RIGHT ratio into its second, as OkaoLiveCheckEngine reads them (-1 = unknown). The gaze
 * direction is reported as 0 (straight ahead).
 */
#include <string.h>

#include "okao_jni.h"

#define GB_FN(name) Java_com_ixdadex_okao_GazeBlinkEstimation_##name
#define GBR_FN(name) Java_com_ixdadex_okao_GazeBlinkEstimationResult_##name

JNIEXPORT jint JNICALL GB_FN(GB_1GetVersion)(JNIEnv *env, jclass c, jobject major, jobject minor)
{
    (void)c;
    return okj_version(env, major, minor, 1, 0);
}

JNIEXPORT jlong JNICALL GB_FN(CreateHandle)(JNIEnv *env, jobject self)
{
    (void)env; (void)self;
    return (jlong)(intptr_t)ok_alloc(sizeof(ok_gb), OK_MAGIC_GB);
}

JNIEXPORT jint JNICALL GB_FN(GB_1DeleteHandle)(JNIEnv *env, jobject self, jlong h)
{
    ok_gb *gb = (ok_gb *)ok_handle(h, OK_MAGIC_GB);
    (void)env; (void)self;
    if (gb == NULL) return OK_ERR_NOHANDLE;
    ok_free(gb);
    return OK_NORMAL;
}

static jint estimate(ok_gb *gb, const uint8_t *g, int w, int hgt, jlong res)
{
    ok_gbresult *r = (ok_gbresult *)ok_handle(res, OK_MAGIC_GBRESULT);
    int eyeW;
    float oL, oR;
    if (r == NULL) return OK_ERR_NOHANDLE;
    r->valid = 0;
    r->closeL = r->closeR = -1;
    if (!gb->havePts || gb->x[OK_PT_LEFT_EYE] < 0 || gb->x[OK_PT_RIGHT_EYE] < 0) {
        return OK_ERR_PROCESSCONDITION; /* no face */
    }
    eyeW = gb->eyeSize > 0 ? gb->eyeSize : ok_eye_size(gb->x, gb->y, OK_PT_KIND_MAX);
    oL = ok_eye_openness(g, w, hgt, gb->x[OK_PT_LEFT_EYE], gb->y[OK_PT_LEFT_EYE], eyeW);
    oR = ok_eye_openness(g, w, hgt, gb->x[OK_PT_RIGHT_EYE], gb->y[OK_PT_RIGHT_EYE], eyeW);
    if (oL < 0 && oR < 0) {
        return OK_ERR_PROCESSCONDITION; /* the eyes lie outside this frame */
    }
    r->closeL = ok_close_ratio(&gb->baseL, oL);
    r->closeR = ok_close_ratio(&gb->baseR, oR);
    r->direction = 0;
    r->status = 1;
    r->valid = 1;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL GB_FN(GB_1Estimate)(JNIEnv *env, jobject self, jlong h, jbyteArray data, jint w,
        jint hgt, jlong res)
{
    ok_gb *gb = (ok_gb *)ok_handle(h, OK_MAGIC_GB);
    jbyte *px;
    jint rc;
    (void)self;
    if (gb == NULL) return OK_ERR_NOHANDLE;
    if (data == NULL || w <= 0 || hgt <= 0
            || (size_t)(*env)->GetArrayLength(env, data) < (size_t)w * (size_t)hgt) {
        return OK_ERR_INVALIDPARAM;
    }
    px = (*env)->GetByteArrayElements(env, data, NULL);
    if (px == NULL) return OK_ERR_ALLOCMEMORY;
    rc = estimate(gb, (const uint8_t *)px, w, hgt, res);
    (*env)->ReleaseByteArrayElements(env, data, px, JNI_ABORT);
    return rc;
}

JNIEXPORT jint JNICALL GB_FN(GB_1EstimateFromImgHandle)(JNIEnv *env, jobject self, jlong h, jlong img, jlong res)
{
    ok_gb *gb = (ok_gb *)ok_handle(h, OK_MAGIC_GB);
    ok_image *im = (ok_image *)ok_handle(img, OK_MAGIC_IMAGE);
    (void)env; (void)self;
    if (gb == NULL || im == NULL) return OK_ERR_NOHANDLE;
    return estimate(gb, im->gray, im->w, im->h, res);
}

JNIEXPORT jint JNICALL GB_FN(GB_1SetPoint)(JNIEnv *env, jobject self, jlong h, jint kind, jobjectArray pts,
        jintArray info, jint w, jint hgt)
{
    ok_gb *gb = (ok_gb *)ok_handle(h, OK_MAGIC_GB);
    (void)self; (void)info; (void)w; (void)hgt;
    if (gb == NULL) return OK_ERR_NOHANDLE;
    if (kind < 2 || kind > OK_PT_KIND_MAX || pts == NULL) return OK_ERR_INVALIDPARAM;
    okj_take_points(env, pts, gb->x, gb->y, kind);
    gb->eyeSize = 0;
    gb->havePts = 1;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL GB_FN(GB_1SetPointFromHandle)(JNIEnv *env, jobject self, jlong h, jlong ptRes)
{
    ok_gb *gb = (ok_gb *)ok_handle(h, OK_MAGIC_GB);
    ok_ptresult *r = (ok_ptresult *)ok_handle(ptRes, OK_MAGIC_PTRESULT);
    (void)env; (void)self;
    if (gb == NULL || r == NULL) return OK_ERR_NOHANDLE;
    memcpy(gb->x, r->x, sizeof(gb->x));
    memcpy(gb->y, r->y, sizeof(gb->y));
    gb->eyeSize = 0;
    gb->havePts = r->valid;
    return OK_NORMAL;
}

/* ------------------------------------------------------------------ GazeBlinkEstimationResult */

JNIEXPORT jlong JNICALL GBR_FN(CreateResultHandle)(JNIEnv *env, jobject self)
{
    ok_gbresult *r = (ok_gbresult *)ok_alloc(sizeof(ok_gbresult), OK_MAGIC_GBRESULT);
    (void)env; (void)self;
    if (r != NULL) {
        r->closeL = r->closeR = -1;
    }
    return (jlong)(intptr_t)r;
}

JNIEXPORT jint JNICALL GBR_FN(GB_1DeleteResultHandle)(JNIEnv *env, jobject self, jlong h)
{
    ok_gbresult *r = (ok_gbresult *)ok_handle(h, OK_MAGIC_GBRESULT);
    (void)env; (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    ok_free(r);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL GBR_FN(GB_1GetEyeCloseRatio)(JNIEnv *env, jobject self, jlong h, jobject left,
        jobject right)
{
    ok_gbresult *r = (ok_gbresult *)ok_handle(h, OK_MAGIC_GBRESULT);
    (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    if (okj_set_int(env, left, r->closeL) != 0 || okj_set_int(env, right, r->closeR) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL GBR_FN(GB_1GetGazeDirection)(JNIEnv *env, jobject self, jlong h, jobject dir,
        jobject status)
{
    ok_gbresult *r = (ok_gbresult *)ok_handle(h, OK_MAGIC_GBRESULT);
    (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    if (okj_set_int(env, dir, r->direction) != 0 || okj_set_int(env, status, r->valid ? r->status : -1) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    return OK_NORMAL;
}
