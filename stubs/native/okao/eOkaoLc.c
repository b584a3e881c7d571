/*
 * Stand-in for libeOkaoLc, the live-check (anti-spoofing) library that com.ixdadex.okao.LiveCheck
 * loads. Each frame's face comes from SetFaceCondition (its feature points); PreventImpostor_* then
 * measures on that frame how closed each eye is at those points (as libeOkaoGb does, against the
 * most open value seen since the last clear) and writes the status: 0 confirming until a blink has
 * been seen, i.e. the eyes open, then closed, then open again, across frames; 1 (not an impostor,
 * live) from then on until ClearHandle. A closure lasting longer than the try count is no blink. A
 * frame without SetFaceCondition (no face) changes nothing. The four ints SetFaceCondition takes
 * after the arrays are kept as given but not used. Status 2 (impostor) is never given.
 */
#include <string.h>

#include "okao_jni.h"

#define LC_FN(name) Java_com_ixdadex_okao_LiveCheck_##name

#define LC_GET_HANDLE()                                             \
    ok_lc *lc = (ok_lc *)ok_handle(h, OK_MAGIC_LC);                 \
    (void)self;                                                     \
    if (lc == NULL) return OK_ERR_NOHANDLE

JNIEXPORT jint JNICALL LC_FN(GetVersion)(JNIEnv *env, jclass c, jobject major, jobject minor)
{
    (void)c;
    return okj_version(env, major, minor, 1, 0);
}

JNIEXPORT jlong JNICALL LC_FN(CreateHandleNative)(JNIEnv *env, jobject self, jlong source)
{
    ok_lc *lc = (ok_lc *)ok_alloc(sizeof(ok_lc), OK_MAGIC_LC);
    (void)env; (void)self;
    if (lc == NULL) {
        return 0;
    }
    lc->source = source;
    lc->frameRate = 1; /* FRAMERATE_MIDDLE */
    lc->tryCount = 90;
    return (jlong)(intptr_t)lc;
}

JNIEXPORT jint JNICALL LC_FN(DeleteHandle)(JNIEnv *env, jobject self, jlong h)
{
    LC_GET_HANDLE();
    (void)env;
    ok_free(lc);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL LC_FN(ClearHandle)(JNIEnv *env, jobject self, jlong h)
{
    LC_GET_HANDLE();
    (void)env;
    ok_lc_clear(lc);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL LC_FN(SetInputImageInfo)(JNIEnv *env, jobject self, jlong h, jint rate)
{
    LC_GET_HANDLE();
    (void)env;
    if (rate < 0 || rate > 2) return OK_ERR_INVALIDPARAM;
    lc->frameRate = rate;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL LC_FN(GetInputImageInfo)(JNIEnv *env, jobject self, jlong h, jobject rate)
{
    LC_GET_HANDLE();
    return okj_set_int(env, rate, lc->frameRate) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL LC_FN(SetTryCount)(JNIEnv *env, jobject self, jlong h, jint n)
{
    LC_GET_HANDLE();
    (void)env;
    if (n <= 0) return OK_ERR_INVALIDPARAM;
    lc->tryCount = n;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL LC_FN(GetTryCount)(JNIEnv *env, jobject self, jlong h, jobject n)
{
    LC_GET_HANDLE();
    return okj_set_int(env, n, lc->tryCount) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL LC_FN(SetFaceCondition)(JNIEnv *env, jobject self, jlong h, jint kind,
        jobjectArray pts, jintArray info, jint a, jint b, jint c, jint d)
{
    LC_GET_HANDLE();
    if (kind < 2 || kind > OK_PT_KIND_MAX || pts == NULL) return OK_ERR_INVALIDPARAM;
    lc->nPts = okj_take_points(env, pts, lc->x, lc->y, kind);
    okj_take_ints(env, info, lc->info, kind);
    lc->cond[0] = a;
    lc->cond[1] = b;
    lc->cond[2] = c;
    lc->cond[3] = d;
    lc->haveCond = 1;
    return OK_NORMAL;
}

static jint prevent(JNIEnv *env, jlong h, jlong img, jobject status)
{
    ok_lc *lc = (ok_lc *)ok_handle(h, OK_MAGIC_LC);
    ok_image *im = (ok_image *)ok_handle(img, OK_MAGIC_IMAGE);
    int st;
    if (lc == NULL || im == NULL) return OK_ERR_NOHANDLE;
    if (lc->haveCond) {
        int eyeW = ok_eye_size(lc->x, lc->y, lc->nPts);
        float oL = ok_eye_openness(im->gray, im->w, im->h, lc->x[OK_PT_LEFT_EYE], lc->y[OK_PT_LEFT_EYE], eyeW);
        float oR = ok_eye_openness(im->gray, im->w, im->h, lc->x[OK_PT_RIGHT_EYE], lc->y[OK_PT_RIGHT_EYE], eyeW);
        int cL = ok_close_ratio(&lc->baseL, oL);
        int cR = ok_close_ratio(&lc->baseR, oR);
        st = ok_lc_step(lc, cL, cR);
        lc->haveCond = 0;
    } else {
        st = lc->phase == 3 ? 1 : 0;
    }
    return okj_set_int(env, status, st) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL LC_FN(PreventImpostor_1GRAY)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint rotate, jobject status)
{
    (void)self; (void)rotate;
    return prevent(env, h, img, status);
}

JNIEXPORT jint JNICALL LC_FN(PreventImpostor_1YUV420FP)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint rotate, jobject status)
{
    (void)self; (void)rotate;
    return prevent(env, h, img, status);
}

JNIEXPORT jint JNICALL LC_FN(PreventImpostor_1YUV420SP)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint rotate, jobject status)
{
    (void)self; (void)rotate;
    return prevent(env, h, img, status);
}

JNIEXPORT jint JNICALL LC_FN(PreventImpostor_1YUV422)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint rotate, jobject status)
{
    (void)self; (void)rotate;
    return prevent(env, h, img, status);
}
