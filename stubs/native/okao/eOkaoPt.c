/*
 * Stand-in for libeOkaoPt, the face-parts library that com.ixdadex.okao.FacePartsDetection and
 * FacePartsDetectionResult load. The face region comes from SetPosition (the bounding box of the
 * points given: OkaoLiveCheckEngine passes the face box's four corners), SetPositionFromHandle (a
 * detection result) or SetPositionIP (the two eyes). DetectPoint_* then finds the eyes and the mouth
 * as dark blobs inside that face oval of the gray plane and places the nose; a part not found is
 * placed by face proportions with a lower confidence (still above what callers reject), so the eyes
 * are reported on every frame, closed or open. The eye on the image's left is LEFT_EYE. Face
 * direction: roll from the eye line, yaw from the eyes' offset, pitch from their height.
 */
#include <math.h>

#include "okao_jni.h"

#define PT_FN(name) Java_com_ixdadex_okao_FacePartsDetection_##name
#define PTR_FN(name) Java_com_ixdadex_okao_FacePartsDetectionResult_##name

#define PT_GET_HANDLE()                                             \
    ok_pt *pt = (ok_pt *)ok_handle(h, OK_MAGIC_PT);                 \
    (void)self;                                                     \
    if (pt == NULL) return OK_ERR_NOHANDLE

JNIEXPORT jint JNICALL PT_FN(GetVersion)(JNIEnv *env, jclass c, jobject major, jobject minor)
{
    (void)c;
    return okj_version(env, major, minor, 1, 0);
}

JNIEXPORT jlong JNICALL PT_FN(CreateHandleNative)(JNIEnv *env, jobject self, jlong memHandle)
{
    (void)env; (void)self; (void)memHandle;
    return (jlong)(intptr_t)ok_alloc(sizeof(ok_pt), OK_MAGIC_PT);
}

JNIEXPORT jint JNICALL PT_FN(DeleteHandle)(JNIEnv *env, jobject self, jlong h)
{
    PT_GET_HANDLE();
    (void)env;
    ok_free(pt);
    return OK_NORMAL;
}

static jint detect_point(jlong h, jlong img, jint faceIdx, jlong res)
{
    ok_pt *pt = (ok_pt *)ok_handle(h, OK_MAGIC_PT);
    ok_image *im = (ok_image *)ok_handle(img, OK_MAGIC_IMAGE);
    ok_ptresult *r = (ok_ptresult *)ok_handle(res, OK_MAGIC_PTRESULT);
    if (pt == NULL || im == NULL || r == NULL) {
        return OK_ERR_NOHANDLE;
    }
    if (faceIdx < 0) {
        return OK_ERR_INVALIDPARAM;
    }
    if (!pt->boxSet) {
        return OK_ERR_PROCESSCONDITION; /* no face position was set */
    }
    /* a box outside the frame gives no points (-1,-1), confidence 0 */
    ok_detect_parts(im->gray, im->w, im->h, pt->box, r);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL PT_FN(DetectPoint_1GRAY)(JNIEnv *env, jobject self, jlong h, jlong img, jint idx, jlong res)
{
    (void)env; (void)self;
    return detect_point(h, img, idx, res);
}

JNIEXPORT jint JNICALL PT_FN(DetectPoint_1YUV420SP)(JNIEnv *env, jobject self, jlong h, jlong img, jint idx, jlong res)
{
    (void)env; (void)self;
    return detect_point(h, img, idx, res);
}

JNIEXPORT jint JNICALL PT_FN(DetectPoint_1YUV420FP)(JNIEnv *env, jobject self, jlong h, jlong img, jint idx, jlong res)
{
    (void)env; (void)self;
    return detect_point(h, img, idx, res);
}

JNIEXPORT jint JNICALL PT_FN(DetectPoint_1YUV422)(JNIEnv *env, jobject self, jlong h, jlong img, jint idx, jlong res)
{
    (void)env; (void)self;
    return detect_point(h, img, idx, res);
}

/* the face box is the bounding box of the points given (at least two) */
JNIEXPORT jint JNICALL PT_FN(SetPosition)(JNIEnv *env, jobject self, jlong h, jobject p0, jobject p1,
        jobject p2, jobject p3, jint size, jint mode)
{
    jobject pts[4];
    int i, n = 0, box[4] = {0, 0, 0, 0};
    PT_GET_HANDLE();
    (void)mode;
    pts[0] = p0; pts[1] = p1; pts[2] = p2; pts[3] = p3;
    for (i = 0; i < 4; i++) {
        int x, y;
        if (pts[i] == NULL || okj_get_point(env, pts[i], &x, &y) != 0 || (x == -1 && y == -1)) {
            continue;
        }
        if (n == 0) {
            box[0] = box[2] = x;
            box[1] = box[3] = y;
        } else {
            if (x < box[0]) box[0] = x;
            if (x > box[2]) box[2] = x;
            if (y < box[1]) box[1] = y;
            if (y > box[3]) box[3] = y;
        }
        n++;
    }
    if (n < 2 || box[2] - box[0] < 4 || box[3] - box[1] < 4) {
        return OK_ERR_INVALIDPARAM;
    }
    for (i = 0; i < 4; i++) pt->box[i] = box[i];
    pt->boxSet = 1;
    pt->pose = size;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL PT_FN(SetPositionFromHandle)(JNIEnv *env, jobject self, jlong h, jlong fdRes, jint faceIdx)
{
    ok_fdresult *r = (ok_fdresult *)ok_handle(fdRes, OK_MAGIC_FDRESULT);
    PT_GET_HANDLE();
    (void)env;
    if (r == NULL) return OK_ERR_NOHANDLE;
    if (faceIdx < 0 || faceIdx >= r->count) return OK_ERR_INVALIDPARAM;
    pt->box[0] = r->face.cx - r->face.width / 2;
    pt->box[1] = r->face.cy - r->face.height / 2;
    pt->box[2] = r->face.cx + r->face.width / 2;
    pt->box[3] = r->face.cy + r->face.height / 2;
    pt->boxSet = 1;
    pt->pose = r->face.pose;
    return OK_NORMAL;
}

/* from the two eyes: the face is 2.5 eye distances wide, 1.25 times as high, eyes at 40% height */
JNIEXPORT jint JNICALL PT_FN(SetPositionIP)(JNIEnv *env, jobject self, jlong h, jint degree, jint size,
        jint mode, jint lx, jint ly, jint rx, jint ry)
{
    double d, fw, fh, mx, my;
    PT_GET_HANDLE();
    (void)env; (void)degree; (void)size;
    d = hypot(rx - lx, ry - ly);
    if (d < 2) return OK_ERR_INVALIDPARAM;
    fw = 2.5 * d;
    fh = 1.25 * fw;
    mx = (lx + rx) / 2.0;
    my = (ly + ry) / 2.0;
    pt->box[0] = (int)lround(mx - fw / 2);
    pt->box[2] = (int)lround(mx + fw / 2);
    pt->box[1] = (int)lround(my - 0.4 * fh);
    pt->box[3] = (int)lround(my + 0.6 * fh);
    pt->boxSet = 1;
    pt->pose = mode;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL PT_FN(SetMode)(JNIEnv *env, jobject self, jlong h, jint mode)
{
    PT_GET_HANDLE();
    (void)env;
    if (mode < 0 || mode > 2) return OK_ERR_INVALIDPARAM;
    pt->mode = mode;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL PT_FN(GetMode)(JNIEnv *env, jobject self, jlong h, jobject mode)
{
    PT_GET_HANDLE();
    return okj_set_int(env, mode, pt->mode) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL PT_FN(SetConfMode)(JNIEnv *env, jobject self, jlong h, jint mode)
{
    PT_GET_HANDLE();
    (void)env;
    if (mode < 0 || mode > 1) return OK_ERR_INVALIDPARAM;
    pt->confMode = mode;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL PT_FN(GetConfMode)(JNIEnv *env, jobject self, jlong h, jobject mode)
{
    PT_GET_HANDLE();
    return okj_set_int(env, mode, pt->confMode) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

/* ------------------------------------------------------------------ FacePartsDetectionResult */

JNIEXPORT jlong JNICALL PTR_FN(CreateResultHandleNative)(JNIEnv *env, jobject self, jlong memHandle)
{
    ok_ptresult *r = (ok_ptresult *)ok_alloc(sizeof(ok_ptresult), OK_MAGIC_PTRESULT);
    int i;
    (void)env; (void)self; (void)memHandle;
    if (r != NULL) {
        for (i = 0; i < OK_PT_KIND_MAX; i++) r->x[i] = r->y[i] = -1;
    }
    return (jlong)(intptr_t)r;
}

JNIEXPORT jint JNICALL PTR_FN(DeleteResultHandle)(JNIEnv *env, jobject self, jlong h)
{
    ok_ptresult *r = (ok_ptresult *)ok_handle(h, OK_MAGIC_PTRESULT);
    (void)env; (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    ok_free(r);
    return OK_NORMAL;
}

/* fills the first `count` points (PT_POINT_KIND_MAX for all) and their confidences */
JNIEXPORT jint JNICALL PTR_FN(GetResult)(JNIEnv *env, jobject self, jlong h, jint count, jobjectArray pts,
        jintArray likeli)
{
    ok_ptresult *r = (ok_ptresult *)ok_handle(h, OK_MAGIC_PTRESULT);
    (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    if (count <= 0 || count > OK_PT_KIND_MAX || pts == NULL) return OK_ERR_INVALIDPARAM;
    if (okj_put_points(env, pts, r->x, r->y, count) != 0) return OK_ERR_INVALIDPARAM;
    if (likeli != NULL && okj_put_ints(env, likeli, r->conf, count) != 0) return OK_ERR_INVALIDPARAM;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL PTR_FN(GetFaceDirection)(JNIEnv *env, jobject self, jlong h, jobject yaw,
        jobject roll, jobject pitch)
{
    ok_ptresult *r = (ok_ptresult *)ok_handle(h, OK_MAGIC_PTRESULT);
    (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    if (okj_set_int(env, yaw, r->yaw) != 0 || okj_set_int(env, roll, r->roll) != 0
            || okj_set_int(env, pitch, r->pitch) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    return OK_NORMAL;
}
