/*
 * Stand-in for the face-analysis libraries that com.ixdadex.okao loads (eOkaoCo, eOkao, eOkaoDt,
 * eOkaoPt, eOkaoGb, eOkaoLc): the shared plain-C core. Each of the six libraries is built from its
 * own JNI file plus this core (okao_core.c, okao_jni.c), so the handles one library returns can be
 * passed to another: they are malloc'ed structs that start with a magic number, and no state lives
 * outside them.
 *
 * Method: a gray frame, a bright face on a darker background. The face is the largest bright
 * component (Otsu threshold) inside the edge mask whose width is in the size range and whose shape
 * is face-like; eyes and mouth are the dark blobs inside it; how closed an eye is comes from the
 * height/width of its dark blob against the most open value seen so far; a blink is open ->
 * closed -> open across frames.
 */
#ifndef OKAO_CORE_H
#define OKAO_CORE_H

#include <stdint.h>
#include <stddef.h>

/* error codes (OkaoErrorCodes) */
#define OK_NORMAL 0
#define OK_ERR_VARIOUS (-1)
#define OK_ERR_INVALIDPARAM (-3)
#define OK_ERR_ALLOCMEMORY (-4)
#define OK_ERR_NOHANDLE (-7)
#define OK_ERR_PROCESSCONDITION (-8)

/* handle magics */
#define OK_MAGIC_IMAGE    0x4F4B4931u
#define OK_MAGIC_COMMON   0x4F4B4332u
#define OK_MAGIC_MEMORY   0x4F4B4D33u
#define OK_MAGIC_FD       0x4F4B4434u
#define OK_MAGIC_FDRESULT 0x4F4B5235u
#define OK_MAGIC_PT       0x4F4B5036u
#define OK_MAGIC_PTRESULT 0x4F4B5137u
#define OK_MAGIC_GB       0x4F4B4738u
#define OK_MAGIC_GBRESULT 0x4F4B5839u
#define OK_MAGIC_LC       0x4F4B4C3Au

/* Image depths (Image.IMAGE_*) */
#define OK_IMAGE_GRAY 1
#define OK_IMAGE_YUV422 2
#define OK_IMAGE_BGR 3
#define OK_IMAGE_ABGR 4
#define OK_IMAGE_YUV420SP 5

/* feature points (FacePartsDetection.PT_POINT_*) */
#define OK_PT_LEFT_EYE 0
#define OK_PT_RIGHT_EYE 1
#define OK_PT_MOUTH 2
#define OK_PT_LEFT_EYE_IN 3
#define OK_PT_LEFT_EYE_OUT 4
#define OK_PT_RIGHT_EYE_IN 5
#define OK_PT_RIGHT_EYE_OUT 6
#define OK_PT_MOUTH_LEFT 7
#define OK_PT_MOUTH_RIGHT 8
#define OK_PT_NOSE_LEFT 9
#define OK_PT_NOSE_RIGHT 10
#define OK_PT_MOUTH_UP 11
#define OK_PT_KIND_MAX 12

/* point confidences: a point found in the image, and one placed by face proportions */
#define OK_CONF_FOUND 1000
#define OK_CONF_PLACED 500

typedef struct {
    uint32_t magic;
} ok_head;

typedef struct {
    uint32_t magic;
    int w, h, depth;
    size_t rawLen;
    uint8_t *raw;  /* the bytes as given, for getImageData */
    uint8_t *gray; /* w*h luminance plane used by every analysis */
} ok_image;

typedef struct {
    uint32_t magic;
    int sharedSize, smallSize;
} ok_memory;

typedef struct {
    uint32_t magic;
    long long memHandle;
} ok_common;

typedef struct {
    int found;
    int cx, cy, width, height;
    int confidence, angle, pose, id, hold, method;
} ok_face;

typedef struct {
    uint32_t magic;
    int motion, density, threshold;
    int minSize, maxSize;
    int edgeSet, edge[4];       /* left, top, right, bottom */
    int trackEdgeSet, trackEdge[4];
    int thresh[3][6], mvThresh[3][6];
    int majorSize, majorCycle, majorAngle[16], angle[16];
    int directionMask, delayCount, lostCount, lostRate;
    int steadyThresh, steadyMax, cycle[3], accuracy, angleExt, poseR, poseC;
    int swapParam, headThresh, trackLock;
    ok_face last;  /* the face of the previous frame, for the hold count */
    int nextId;
} ok_fd;

typedef struct {
    uint32_t magic;
    int count;
    ok_face face; /* one face at most */
} ok_fdresult;

typedef struct {
    uint32_t magic;
    int mode, confMode;
    int boxSet, box[4]; /* left, top, right, bottom of the face */
    int pose;
} ok_pt;

typedef struct {
    uint32_t magic;
    int valid;
    int x[OK_PT_KIND_MAX], y[OK_PT_KIND_MAX], conf[OK_PT_KIND_MAX];
    int yaw, roll, pitch;
    int faceW, faceH;
} ok_ptresult;

typedef struct {
    uint32_t magic;
    int havePts;
    int x[OK_PT_KIND_MAX], y[OK_PT_KIND_MAX];
    int eyeSize;           /* expected eye width in pixels, 0 = from the eye distance */
    float baseL, baseR;    /* most open value seen (decaying) */
} ok_gb;

typedef struct {
    uint32_t magic;
    int valid;
    int closeL, closeR;    /* 0 (open) .. 1000 (closed), -1 unknown */
    int direction, status;
} ok_gbresult;

typedef struct {
    uint32_t magic;
    long long source;      /* the handle it was created from */
    int frameRate, tryCount;
    int haveCond;          /* SetFaceCondition called since the last frame */
    int nPts;
    int x[OK_PT_KIND_MAX], y[OK_PT_KIND_MAX], info[OK_PT_KIND_MAX];
    int cond[4];           /* the four int arguments after the arrays, as given */
    float baseL, baseR;
    int phase;             /* 0 waiting for open eyes, 1 open seen, 2 closed seen */
    int phaseFrames;       /* frames spent in phase 2 */
    int frames;            /* frames with a face since the last clear */
} ok_lc;

/* handle from a jlong, checked against its magic; NULL if it is not one */
void *ok_handle(long long h, uint32_t magic);
void *ok_alloc(size_t size, uint32_t magic);
void ok_free(void *p);

/* image */
ok_image *ok_image_create(const uint8_t *buf, size_t len, int w, int h, int depth);
void ok_image_free(ok_image *im);

/* analysis */
int ok_detect_face(const uint8_t *g, int w, int h, ok_fd *fd, ok_face *out);
void ok_detect_parts(const uint8_t *g, int w, int h, const int box[4], ok_ptresult *r);
float ok_eye_openness(const uint8_t *g, int w, int h, int ex, int ey, int eyeW);
int ok_eye_size(const int *x, const int *y, int n);
int ok_close_ratio(float *base, float openness);

/* live check: feed one frame's eye-close ratios, returns the status (0 confirming, 1 live) */
int ok_lc_step(ok_lc *lc, int closeL, int closeR);
void ok_lc_clear(ok_lc *lc);

#endif
