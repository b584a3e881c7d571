/*
 * Stand-in for libeOkaoDt, the face-detection library that com.ixdadex.okao.FaceDetection and
 * FaceDetectionResult load. Detect_* finds at most one face in the image handle's gray plane: the
 * largest bright face-shaped component inside the edge mask (the search area) whose width is in
 * the size range (see okao_core.c). A face that overlaps the previous frame's keeps its id and
 * counts up its hold count; a new one starts at 0. The tuning setters are kept and read back by the
 * getters; the rotation argument is not used (frames come upright).
 */
#include "okao_jni.h"

#define FD_FN(name) Java_com_ixdadex_okao_FaceDetection_##name
#define FDR_FN(name) Java_com_ixdadex_okao_FaceDetectionResult_##name

#define FD_GET_HANDLE()                                             \
    ok_fd *fd = (ok_fd *)ok_handle(h, OK_MAGIC_FD);                 \
    (void)self;                                                     \
    if (fd == NULL) return OK_ERR_NOHANDLE

#define PUT(holder, v)                                              \
    if (okj_set_int(env, (holder), (v)) != 0) return OK_ERR_INVALIDPARAM

/* one int setting with its getter */
#define FD_PARAM1(setName, getName, field)                                              \
    JNIEXPORT jint JNICALL FD_FN(setName)(JNIEnv *env, jobject self, jlong h, jint v)    \
    {                                                                                   \
        FD_GET_HANDLE();                                                                \
        (void)env;                                                                      \
        fd->field = v;                                                                  \
        return OK_NORMAL;                                                               \
    }                                                                                   \
    JNIEXPORT jint JNICALL FD_FN(getName)(JNIEnv *env, jobject self, jlong h, jobject out) \
    {                                                                                   \
        FD_GET_HANDLE();                                                                \
        PUT(out, fd->field);                                                            \
        return OK_NORMAL;                                                               \
    }

/* two int settings with their getter */
#define FD_PARAM2(setName, getName, f1, f2)                                             \
    JNIEXPORT jint JNICALL FD_FN(setName)(JNIEnv *env, jobject self, jlong h, jint a, jint b) \
    {                                                                                   \
        FD_GET_HANDLE();                                                                \
        (void)env;                                                                      \
        fd->f1 = a;                                                                     \
        fd->f2 = b;                                                                     \
        return OK_NORMAL;                                                               \
    }                                                                                   \
    JNIEXPORT jint JNICALL FD_FN(getName)(JNIEnv *env, jobject self, jlong h, jobject a, jobject b) \
    {                                                                                   \
        FD_GET_HANDLE();                                                                \
        PUT(a, fd->f1);                                                                 \
        PUT(b, fd->f2);                                                                 \
        return OK_NORMAL;                                                               \
    }

JNIEXPORT jint JNICALL FD_FN(GetVersion)(JNIEnv *env, jclass c, jobject major, jobject minor)
{
    (void)c;
    return okj_version(env, major, minor, 1, 0);
}

JNIEXPORT jlong JNICALL FD_FN(CreateHandleNative)(JNIEnv *env, jobject self, jlong memHandle,
        jint motion, jint density)
{
    ok_fd *fd = (ok_fd *)ok_alloc(sizeof(ok_fd), OK_MAGIC_FD);
    (void)env; (void)self; (void)memHandle;
    if (fd == NULL) {
        return 0;
    }
    fd->motion = motion;
    fd->density = density;
    fd->threshold = 500;
    fd->minSize = 20;
    fd->maxSize = 0; /* no upper limit */
    return (jlong)(intptr_t)fd;
}

JNIEXPORT jint JNICALL FD_FN(DeleteHandle)(JNIEnv *env, jobject self, jlong h)
{
    FD_GET_HANDLE();
    (void)env;
    ok_free(fd);
    return OK_NORMAL;
}

FD_PARAM1(SetThreshold, GetThreshold, threshold)
FD_PARAM1(SetSearchDensity, GetSearchDensity, density)
FD_PARAM1(MV_1SetMajorSize, MV_1GetMajorSize, majorSize)
FD_PARAM1(MV_1SetMajorSearchCycle, MV_1GetMajorSearchCycle, majorCycle)
FD_PARAM1(MV_1SetDirectionMask, MV_1GetDirectionMask, directionMask)
FD_PARAM1(MV_1SetDelayCount, MV_1GetDelayCount, delayCount)
FD_PARAM1(MV_1SetAccuracy, MV_1GetAccuracy, accuracy)
FD_PARAM1(MV_1SetAngleExtension, MV_1GetAngleExtension, angleExt)
FD_PARAM1(MV_1SetTrackingSwapParam, MV_1GetTrackingSwapParam, swapParam)
FD_PARAM1(MV_1SetHeadThreshInfo, MV_1GetHeadThreshInfo, headThresh)
FD_PARAM2(MV_1SetLostParam, MV_1GetLostParam, lostCount, lostRate)
FD_PARAM2(MV_1SetSteadinessParam, MV_1GetSteadinessParam, steadyThresh, steadyMax)
FD_PARAM2(MV_1SetPoseExtension, MV_1GetPoseExtension, poseR, poseC)

JNIEXPORT jint JNICALL FD_FN(SetSizeRange)(JNIEnv *env, jobject self, jlong h, jint minSize, jint maxSize)
{
    FD_GET_HANDLE();
    (void)env;
    if (minSize < 0 || maxSize < 0 || (maxSize > 0 && maxSize < minSize)) {
        return OK_ERR_INVALIDPARAM;
    }
    fd->minSize = minSize;
    fd->maxSize = maxSize;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(GetSizeRange)(JNIEnv *env, jobject self, jlong h, jobject minSize, jobject maxSize)
{
    FD_GET_HANDLE();
    PUT(minSize, fd->minSize);
    PUT(maxSize, fd->maxSize);
    return OK_NORMAL;
}

static jint set_thresh(int t[3][6], jint mode, jint a, jint b, jint c, jint d, jint e, jint f)
{
    if (mode < 0 || mode > 2) {
        return OK_ERR_INVALIDPARAM;
    }
    t[mode][0] = a; t[mode][1] = b; t[mode][2] = c;
    t[mode][3] = d; t[mode][4] = e; t[mode][5] = f;
    return OK_NORMAL;
}

static jint get_thresh(JNIEnv *env, int t[3][6], jint mode, jobject a, jobject b, jobject c, jobject d,
                       jobject e, jobject f)
{
    if (mode < 0 || mode > 2) {
        return OK_ERR_INVALIDPARAM;
    }
    PUT(a, t[mode][0]); PUT(b, t[mode][1]); PUT(c, t[mode][2]);
    PUT(d, t[mode][3]); PUT(e, t[mode][4]); PUT(f, t[mode][5]);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(SetThreshInfo)(JNIEnv *env, jobject self, jlong h, jint mode, jint up,
        jint right, jint bottom, jint left, jint roll, jint pitch)
{
    FD_GET_HANDLE();
    (void)env;
    return set_thresh(fd->thresh, mode, up, right, bottom, left, roll, pitch);
}

JNIEXPORT jint JNICALL FD_FN(GetThreshInfo)(JNIEnv *env, jobject self, jlong h, jint mode, jobject up,
        jobject right, jobject bottom, jobject left, jobject roll, jobject pitch)
{
    FD_GET_HANDLE();
    return get_thresh(env, fd->thresh, mode, up, right, bottom, left, roll, pitch);
}

JNIEXPORT jint JNICALL FD_FN(MV_1SetThreshInfo)(JNIEnv *env, jobject self, jlong h, jint mode, jint up,
        jint right, jint bottom, jint left, jint roll, jint pitch)
{
    FD_GET_HANDLE();
    (void)env;
    return set_thresh(fd->mvThresh, mode, up, right, bottom, left, roll, pitch);
}

JNIEXPORT jint JNICALL FD_FN(MV_1GetThreshInfo)(JNIEnv *env, jobject self, jlong h, jint mode, jobject up,
        jobject right, jobject bottom, jobject left, jobject roll, jobject pitch)
{
    FD_GET_HANDLE();
    return get_thresh(env, fd->mvThresh, mode, up, right, bottom, left, roll, pitch);
}

JNIEXPORT jint JNICALL FD_FN(MV_1SetMajorAngle)(JNIEnv *env, jobject self, jlong h, jint kind, jint angle)
{
    FD_GET_HANDLE();
    (void)env;
    if (kind < 0 || kind > 15) return OK_ERR_INVALIDPARAM;
    fd->majorAngle[kind] = angle;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(MV_1GetMajorAngle)(JNIEnv *env, jobject self, jlong h, jint kind, jobject angle)
{
    FD_GET_HANDLE();
    if (kind < 0 || kind > 15) return OK_ERR_INVALIDPARAM;
    PUT(angle, fd->majorAngle[kind]);
    return OK_NORMAL;
}

/* SetAngle(pose, angles): the roll angles searched for one pose kind */
JNIEXPORT jint JNICALL FD_FN(SetAngle)(JNIEnv *env, jobject self, jlong h, jint pose, jint angle)
{
    FD_GET_HANDLE();
    (void)env;
    if (pose < 0 || pose > 15) return OK_ERR_INVALIDPARAM;
    fd->angle[pose] = angle;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(GetAngle)(JNIEnv *env, jobject self, jlong h, jint pose, jobject angle)
{
    FD_GET_HANDLE();
    if (pose < 0 || pose > 15) return OK_ERR_INVALIDPARAM;
    PUT(angle, fd->angle[pose]);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(MV_1SetSearchCycle)(JNIEnv *env, jobject self, jlong h, jint normal,
        jint med, jint low)
{
    FD_GET_HANDLE();
    (void)env;
    fd->cycle[0] = normal;
    fd->cycle[1] = med;
    fd->cycle[2] = low;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(MV_1GetSearchCycle)(JNIEnv *env, jobject self, jlong h, jobject normal,
        jobject med, jobject low)
{
    FD_GET_HANDLE();
    PUT(normal, fd->cycle[0]);
    PUT(med, fd->cycle[1]);
    PUT(low, fd->cycle[2]);
    return OK_NORMAL;
}

/* an edge mask whose right/bottom do not exceed its left/top means the whole frame */
static jint set_mask(JNIEnv *env, jobject rect, int *isSet, int v[4])
{
    if (okj_get_rect(env, rect, v) != 0) {
        return OK_ERR_INVALIDPARAM;
    }
    *isSet = v[2] > v[0] && v[3] > v[1];
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(SetEdgeMask)(JNIEnv *env, jobject self, jlong h, jobject rect)
{
    FD_GET_HANDLE();
    return set_mask(env, rect, &fd->edgeSet, fd->edge);
}

JNIEXPORT jint JNICALL FD_FN(GetEdgeMask)(JNIEnv *env, jobject self, jlong h, jobject rect)
{
    FD_GET_HANDLE();
    return okj_set_rect(env, rect, fd->edge) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FD_FN(MV_1SetTrackingEdgeMask)(JNIEnv *env, jobject self, jlong h, jobject rect)
{
    FD_GET_HANDLE();
    return set_mask(env, rect, &fd->trackEdgeSet, fd->trackEdge);
}

JNIEXPORT jint JNICALL FD_FN(MV_1GetTrackingEdgeMask)(JNIEnv *env, jobject self, jlong h, jobject rect)
{
    FD_GET_HANDLE();
    return okj_set_rect(env, rect, fd->trackEdge) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FD_FN(MV_1ToggleTrackingLock)(JNIEnv *env, jobject self, jlong h, jint isLock)
{
    FD_GET_HANDLE();
    (void)env;
    fd->trackLock = isLock;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(MV_1ResetTracking)(JNIEnv *env, jobject self, jlong h)
{
    FD_GET_HANDLE();
    (void)env;
    fd->last.found = 0;
    return OK_NORMAL;
}

static jint detect(jlong h, jlong img, jlong res)
{
    ok_fd *fd = (ok_fd *)ok_handle(h, OK_MAGIC_FD);
    ok_image *im = (ok_image *)ok_handle(img, OK_MAGIC_IMAGE);
    ok_fdresult *r = (ok_fdresult *)ok_handle(res, OK_MAGIC_FDRESULT);
    ok_face f;
    int n;
    if (fd == NULL || im == NULL || r == NULL) {
        return OK_ERR_NOHANDLE;
    }
    n = ok_detect_face(im->gray, im->w, im->h, fd, &f);
    if (n < 0) {
        return n;
    }
    r->count = n;
    r->face = f;
    fd->last = f;
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FD_FN(Detect_1GRAYFromImgHandle)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint method, jlong res)
{
    (void)env; (void)self; (void)method;
    return detect(h, img, res);
}

JNIEXPORT jint JNICALL FD_FN(Detect_1YUV420SPFromImgHandle)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint method, jlong res)
{
    (void)env; (void)self; (void)method;
    return detect(h, img, res);
}

JNIEXPORT jint JNICALL FD_FN(Detect_1YUV420FPFromImgHandle)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint method, jlong res)
{
    (void)env; (void)self; (void)method;
    return detect(h, img, res);
}

JNIEXPORT jint JNICALL FD_FN(Detect_1YUV422FromImgHandle)(JNIEnv *env, jobject self, jlong h, jlong img,
        jint method, jlong res)
{
    (void)env; (void)self; (void)method;
    return detect(h, img, res);
}

/* ------------------------------------------------------------------ FaceDetectionResult */

JNIEXPORT jlong JNICALL FDR_FN(CreateResultHandleNative)(JNIEnv *env, jobject self, jlong memHandle)
{
    (void)env; (void)self; (void)memHandle;
    return (jlong)(intptr_t)ok_alloc(sizeof(ok_fdresult), OK_MAGIC_FDRESULT);
}

JNIEXPORT jint JNICALL FDR_FN(DeleteResultHandle)(JNIEnv *env, jobject self, jlong h)
{
    ok_fdresult *r = (ok_fdresult *)ok_handle(h, OK_MAGIC_FDRESULT);
    (void)env; (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    ok_free(r);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL FDR_FN(GetResultCount)(JNIEnv *env, jobject self, jlong h, jobject count)
{
    ok_fdresult *r = (ok_fdresult *)ok_handle(h, OK_MAGIC_FDRESULT);
    (void)self;
    if (r == NULL) return OK_ERR_NOHANDLE;
    PUT(count, r->count);
    return OK_NORMAL;
}

static jint result_info(JNIEnv *env, jlong h, jint face, jobject info)
{
    ok_fdresult *r = (ok_fdresult *)ok_handle(h, OK_MAGIC_FDRESULT);
    if (r == NULL) return OK_ERR_NOHANDLE;
    if (face < 0 || face >= r->count) return OK_ERR_INVALIDPARAM;
    return okj_set_info(env, info, &r->face) == 0 ? OK_NORMAL : OK_ERR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FDR_FN(GetResultInfo)(JNIEnv *env, jobject self, jlong h, jint face, jobject info)
{
    (void)self;
    return result_info(env, h, face, info);
}

JNIEXPORT jint JNICALL FDR_FN(GetRawResultInfo)(JNIEnv *env, jobject self, jlong h, jint face, jobject info)
{
    (void)self;
    return result_info(env, h, face, info);
}
