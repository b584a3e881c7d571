/*
 * Stand-in for libeOkaoCo, the common functions of the face-analysis library that
 * com.ixdadex.okao.Common loads: work/backup memory areas (recorded; every handle allocates its own
 * memory), colour conversions between BGR, YUV422 (Y0 Cb Y1 Cr) and gray, the version, and the
 * corners of a detection. It also carries the Image natives (image_jni.c).
 */
#include <math.h>
#include <stdlib.h>

#include "okao_jni.h"

#define CO_CLAMP8(v) ((v) < 0 ? 0 : ((v) > 255 ? 255 : (v)))

static int wMemory, bMemory;

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_setWMemoryArea(JNIEnv *env, jclass c, jint size)
{
    (void)env; (void)c;
    if (size <= 0) {
        return OK_ERR_INVALIDPARAM;
    }
    wMemory = size;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_freeWMemoryArea(JNIEnv *env, jclass c)
{
    (void)env; (void)c;
    wMemory = 0;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_setBMemoryArea(JNIEnv *env, jclass c, jint size)
{
    (void)env; (void)c;
    if (size <= 0) {
        return OK_ERR_INVALIDPARAM;
    }
    bMemory = size;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_freeBMemoryArea(JNIEnv *env, jclass c)
{
    (void)env; (void)c;
    bMemory = 0;
    return OK_NORMAL;
}

/* pins both arrays after checking they hold n_in and n_out bytes; NULL on a bad argument */
static int pin(JNIEnv *env, jbyteArray in, size_t nIn, jbyteArray out, size_t nOut,
               jbyte **pi, jbyte **po)
{
    if (in == NULL || out == NULL
            || (size_t)(*env)->GetArrayLength(env, in) < nIn
            || (size_t)(*env)->GetArrayLength(env, out) < nOut) {
        return -1;
    }
    *pi = (*env)->GetByteArrayElements(env, in, NULL);
    *po = (*env)->GetByteArrayElements(env, out, NULL);
    if (*pi == NULL || *po == NULL) {
        if (*pi) (*env)->ReleaseByteArrayElements(env, in, *pi, JNI_ABORT);
        if (*po) (*env)->ReleaseByteArrayElements(env, out, *po, JNI_ABORT);
        return -1;
    }
    return 0;
}

static void unpin(JNIEnv *env, jbyteArray in, jbyte *pi, jbyteArray out, jbyte *po)
{
    (*env)->ReleaseByteArrayElements(env, in, pi, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, po, 0);
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_convertImgBGRtoYUV422(JNIEnv *env, jclass c,
        jbyteArray bgr, jint w, jint h, jbyteArray yuv)
{
    jbyte *pi, *po;
    size_t n, i;
    (void)c;
    if (w <= 0 || h <= 0 || (w & 1)) return OK_ERR_INVALIDPARAM;
    n = (size_t)w * h;
    if (pin(env, bgr, 3 * n, yuv, 2 * n, &pi, &po) != 0) return OK_ERR_INVALIDPARAM;
    for (i = 0; i < n; i += 2) {
        const uint8_t *p = (const uint8_t *)pi + 3 * i;
        int y0 = (29 * p[0] + 150 * p[1] + 77 * p[2]) >> 8;
        int y1 = (29 * p[3] + 150 * p[4] + 77 * p[5]) >> 8;
        int b = (p[0] + p[3]) / 2, g = (p[1] + p[4]) / 2, r = (p[2] + p[5]) / 2;
        int u = ((-43 * r - 85 * g + 128 * b) >> 8) + 128;
        int v = ((128 * r - 107 * g - 21 * b) >> 8) + 128;
        uint8_t *q = (uint8_t *)po + 2 * i;
        q[0] = (uint8_t)CO_CLAMP8(y0);
        q[1] = (uint8_t)CO_CLAMP8(u);
        q[2] = (uint8_t)CO_CLAMP8(y1);
        q[3] = (uint8_t)CO_CLAMP8(v);
    }
    unpin(env, bgr, pi, yuv, po);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_convertImgYUV422toBGR(JNIEnv *env, jclass c,
        jbyteArray yuv, jint w, jint h, jbyteArray bgr)
{
    jbyte *pi, *po;
    size_t n, i;
    (void)c;
    if (w <= 0 || h <= 0 || (w & 1)) return OK_ERR_INVALIDPARAM;
    n = (size_t)w * h;
    if (pin(env, yuv, 2 * n, bgr, 3 * n, &pi, &po) != 0) return OK_ERR_INVALIDPARAM;
    for (i = 0; i < n; i += 2) {
        const uint8_t *q = (const uint8_t *)pi + 2 * i;
        int u = q[1] - 128, v = q[3] - 128, k;
        for (k = 0; k < 2; k++) {
            int y = q[2 * k];
            uint8_t *p = (uint8_t *)po + 3 * (i + k);
            p[0] = (uint8_t)CO_CLAMP8(y + ((454 * u) >> 8));
            p[1] = (uint8_t)CO_CLAMP8(y - ((88 * u + 183 * v) >> 8));
            p[2] = (uint8_t)CO_CLAMP8(y + ((359 * v) >> 8));
        }
    }
    unpin(env, yuv, pi, bgr, po);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_convertImgBGRtoGRAY(JNIEnv *env, jclass c,
        jbyteArray bgr, jint w, jint h, jbyteArray gray)
{
    jbyte *pi, *po;
    size_t n, i;
    (void)c;
    if (w <= 0 || h <= 0) return OK_ERR_INVALIDPARAM;
    n = (size_t)w * h;
    if (pin(env, bgr, 3 * n, gray, n, &pi, &po) != 0) return OK_ERR_INVALIDPARAM;
    for (i = 0; i < n; i++) {
        const uint8_t *p = (const uint8_t *)pi + 3 * i;
        po[i] = (jbyte)((29 * p[0] + 150 * p[1] + 77 * p[2]) >> 8);
    }
    unpin(env, bgr, pi, gray, po);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_convertImgRGBALPHAtoGRAY(JNIEnv *env, jclass c,
        jbyteArray rgba, jint w, jint h, jbyteArray gray)
{
    jbyte *pi, *po;
    size_t n, i;
    (void)c;
    if (w <= 0 || h <= 0) return OK_ERR_INVALIDPARAM;
    n = (size_t)w * h;
    if (pin(env, rgba, 4 * n, gray, n, &pi, &po) != 0) return OK_ERR_INVALIDPARAM;
    for (i = 0; i < n; i++) {
        const uint8_t *p = (const uint8_t *)pi + 4 * i;
        po[i] = (jbyte)((77 * p[0] + 150 * p[1] + 29 * p[2]) >> 8);
    }
    unpin(env, rgba, pi, gray, po);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_convertImgYUV422toGRAY(JNIEnv *env, jclass c,
        jbyteArray yuv, jint w, jint h, jbyteArray gray)
{
    jbyte *pi, *po;
    size_t n, i;
    (void)c;
    if (w <= 0 || h <= 0) return OK_ERR_INVALIDPARAM;
    n = (size_t)w * h;
    if (pin(env, yuv, 2 * n, gray, n, &pi, &po) != 0) return OK_ERR_INVALIDPARAM;
    for (i = 0; i < n; i++) {
        po[i] = pi[2 * i];
    }
    unpin(env, yuv, pi, gray, po);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_getVersion(JNIEnv *env, jclass c, jobject major,
        jobject minor)
{
    (void)c;
    return okj_version(env, major, minor, 1, 0);
}

/* the four corners of the detection's box, turned by its angle (degrees) about its centre */
JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Common_getRectangleFromInfo(JNIEnv *env, jclass c,
        jobject info, jobject lt, jobject rt, jobject lb, jobject rb)
{
    ok_face f = {0};
    double a, cs, sn, hw, hh;
    static const int sx[4] = {-1, 1, -1, 1}, sy[4] = {-1, -1, 1, 1};
    jobject out[4];
    int i;
    (void)c;
    out[0] = lt; out[1] = rt; out[2] = lb; out[3] = rb;
    if (okj_get_info(env, info, &f) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    a = f.angle * M_PI / 180.0;
    cs = cos(a);
    sn = sin(a);
    hw = f.width / 2.0;
    hh = f.height / 2.0;
    for (i = 0; i < 4; i++) {
        double dx = sx[i] * hw, dy = sy[i] * hh;
        if (okj_set_point(env, out[i], (int)lround(f.cx + dx * cs - dy * sn),
                          (int)lround(f.cy + dx * sn + dy * cs)) != 0) {
            return OK_ERR_INVALIDPARAM;
        }
    }
    return OK_NORMAL;
}
