/*
 * Stand-in for the face-analysis libraries that com.ixdadex.okao loads: the shared core (handles,
 * images, face / parts detection, eye closure, blink judgement). See okao_core.h for the method.
 * Plain C, no other library.
 */
#include "okao_core.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define OK_MIN(a, b) ((a) < (b) ? (a) : (b))
#define OK_MAX(a, b) ((a) > (b) ? (a) : (b))
#define OK_CLAMP(v, lo, hi) ((v) < (lo) ? (lo) : ((v) > (hi) ? (hi) : (v)))

/* eye-close ratio limits of a blink: at most OPEN counts as open, at least CLOSED as closed */
#define OK_BLINK_OPEN 350
#define OK_BLINK_CLOSED 650
/* least brightness step between a dark feature and the skin around it */
#define OK_MIN_CONTRAST 25

void *ok_handle(long long h, uint32_t magic)
{
    ok_head *p = (ok_head *)(intptr_t)h;
    if (p == NULL || p->magic != magic) {
        return NULL;
    }
    return p;
}

void *ok_alloc(size_t size, uint32_t magic)
{
    ok_head *p = (ok_head *)calloc(1, size);
    if (p != NULL) {
        p->magic = magic;
    }
    return p;
}

void ok_free(void *p)
{
    if (p != NULL) {
        ((ok_head *)p)->magic = 0;
        free(p);
    }
}

/* ------------------------------------------------------------------ images */

ok_image *ok_image_create(const uint8_t *buf, size_t len, int w, int h, int depth)
{
    size_t n, need, i;
    ok_image *im;

    if (buf == NULL || w <= 0 || h <= 0 || w > 16384 || h > 16384) {
        return NULL;
    }
    n = (size_t)w * (size_t)h;
    switch (depth) {
    case OK_IMAGE_GRAY: need = n; break;
    case OK_IMAGE_YUV422: need = 2 * n; break;
    case OK_IMAGE_BGR: need = 3 * n; break;
    case OK_IMAGE_ABGR: need = 4 * n; break;
    case OK_IMAGE_YUV420SP: need = n; break; /* only the Y plane is read */
    default: return NULL;
    }
    if (len < need) {
        return NULL;
    }
    im = (ok_image *)ok_alloc(sizeof(ok_image), OK_MAGIC_IMAGE);
    if (im == NULL) {
        return NULL;
    }
    im->raw = (uint8_t *)malloc(len);
    im->gray = (uint8_t *)malloc(n);
    if (im->raw == NULL || im->gray == NULL) {
        ok_image_free(im);
        return NULL;
    }
    memcpy(im->raw, buf, len);
    im->rawLen = len;
    im->w = w;
    im->h = h;
    im->depth = depth;
    for (i = 0; i < n; i++) {
        switch (depth) {
        case OK_IMAGE_GRAY:
        case OK_IMAGE_YUV420SP:
            im->gray[i] = buf[i];
            break;
        case OK_IMAGE_YUV422: /* Y0 Cb Y1 Cr */
            im->gray[i] = buf[2 * i];
            break;
        case OK_IMAGE_BGR:
            im->gray[i] = (uint8_t)((29 * buf[3 * i] + 150 * buf[3 * i + 1] + 77 * buf[3 * i + 2]) >> 8);
            break;
        case OK_IMAGE_ABGR: /* A B G R */
            im->gray[i] = (uint8_t)((29 * buf[4 * i + 1] + 150 * buf[4 * i + 2] + 77 * buf[4 * i + 3]) >> 8);
            break;
        }
    }
    return im;
}

void ok_image_free(ok_image *im)
{
    if (im != NULL) {
        free(im->raw);
        free(im->gray);
        ok_free(im);
    }
}

/* ------------------------------------------------------------------ helpers */

static int otsu(const long hist[256], long total)
{
    long sumAll = 0, wB = 0, sumB = 0;
    double best = -1.0;
    int t, thr = 127;
    for (t = 0; t < 256; t++) {
        sumAll += (long)t * hist[t];
    }
    for (t = 0; t < 256; t++) {
        long wF;
        double mB, mF, between;
        wB += hist[t];
        if (wB == 0) {
            continue;
        }
        wF = total - wB;
        if (wF == 0) {
            break;
        }
        sumB += (long)t * hist[t];
        mB = (double)sumB / wB;
        mF = (double)(sumAll - sumB) / wF;
        between = (double)wB * wF * (mB - mF) * (mB - mF);
        if (between > best) {
            best = between;
            thr = t;
        }
    }
    return thr;
}

typedef struct {
    int area;
    int x0, y0, x1, y1; /* inclusive bounding box */
    long sx, sy;
} blob;

/*
 * Flood-fills the 4-connected component of mask value `want` that contains (sx, sy) inside the
 * rw x rh mask, marking visited cells in `seen`. stack must hold rw*rh ints.
 */
static void fill_blob(const uint8_t *mask, uint8_t *seen, int *stack, int rw, int rh, int sx, int sy, blob *b)
{
    int sp = 0;
    b->area = 0;
    b->x0 = b->x1 = sx;
    b->y0 = b->y1 = sy;
    b->sx = b->sy = 0;
    stack[sp++] = sy * rw + sx;
    seen[sy * rw + sx] = 1;
    while (sp > 0) {
        int p = stack[--sp];
        int x = p % rw, y = p / rw;
        b->area++;
        b->sx += x;
        b->sy += y;
        if (x < b->x0) b->x0 = x;
        if (x > b->x1) b->x1 = x;
        if (y < b->y0) b->y0 = y;
        if (y > b->y1) b->y1 = y;
        if (x > 0 && mask[p - 1] && !seen[p - 1]) { seen[p - 1] = 1; stack[sp++] = p - 1; }
        if (x < rw - 1 && mask[p + 1] && !seen[p + 1]) { seen[p + 1] = 1; stack[sp++] = p + 1; }
        if (y > 0 && mask[p - rw] && !seen[p - rw]) { seen[p - rw] = 1; stack[sp++] = p - rw; }
        if (y < rh - 1 && mask[p + rw] && !seen[p + rw]) { seen[p + rw] = 1; stack[sp++] = p + rw; }
    }
}

static int median_in(const uint8_t *g, int w, int x0, int y0, int x1, int y1, const uint8_t *allow)
{
    long hist[256] = {0}, n = 0, acc = 0;
    int x, y, v;
    for (y = y0; y < y1; y++) {
        for (x = x0; x < x1; x++) {
            if (allow != NULL && !allow[(y - y0) * (x1 - x0) + (x - x0)]) {
                continue;
            }
            hist[g[y * w + x]]++;
            n++;
        }
    }
    if (n == 0) {
        return -1;
    }
    for (v = 0; v < 256; v++) {
        acc += hist[v];
        if (acc * 2 >= n) {
            return v;
        }
    }
    return 255;
}

/* ------------------------------------------------------------------ face detection */

int ok_detect_face(const uint8_t *g, int w, int h, ok_fd *fd, ok_face *out)
{
    int x0 = 0, y0 = 0, x1 = w, y1 = h, rw, rh, x, y, thr;
    long hist[256] = {0}, total, nLo = 0, nHi = 0, sLo = 0, sHi = 0;
    uint8_t *mask, *seen;
    int *stack;
    blob best = {0, 0, 0, 0, 0, 0, 0};
    int bestArea = 0;

    memset(out, 0, sizeof(*out));
    if (fd->edgeSet && fd->edge[2] > fd->edge[0] && fd->edge[3] > fd->edge[1]) {
        x0 = OK_MAX(0, fd->edge[0]);
        y0 = OK_MAX(0, fd->edge[1]);
        x1 = OK_MIN(w, fd->edge[2] + 1);
        y1 = OK_MIN(h, fd->edge[3] + 1);
        if (x1 - x0 < 8 || y1 - y0 < 8) {
            return 0; /* the mask lies outside the frame */
        }
    }
    rw = x1 - x0;
    rh = y1 - y0;
    total = (long)rw * rh;
    for (y = y0; y < y1; y++) {
        for (x = x0; x < x1; x++) {
            hist[g[y * w + x]]++;
        }
    }
    thr = otsu(hist, total);
    for (x = 0; x < 256; x++) {
        if (x <= thr) { nLo += hist[x]; sLo += (long)x * hist[x]; }
        else { nHi += hist[x]; sHi += (long)x * hist[x]; }
    }
    /* a blank or flat frame: no bright object on a darker ground */
    if (nLo == 0 || nHi == 0 || (sHi / nHi) - (sLo / nLo) < 40) {
        return 0;
    }

    mask = (uint8_t *)malloc((size_t)total);
    seen = (uint8_t *)calloc((size_t)total, 1);
    stack = (int *)malloc(sizeof(int) * (size_t)total);
    if (mask == NULL || seen == NULL || stack == NULL) {
        free(mask); free(seen); free(stack);
        return OK_ERR_ALLOCMEMORY;
    }
    for (y = 0; y < rh; y++) {
        for (x = 0; x < rw; x++) {
            mask[y * rw + x] = g[(y + y0) * w + x + x0] > thr;
        }
    }
    for (y = 0; y < rh; y++) {
        for (x = 0; x < rw; x++) {
            blob b;
            int bw, bh;
            double aspect, fill;
            if (!mask[y * rw + x] || seen[y * rw + x]) {
                continue;
            }
            fill_blob(mask, seen, stack, rw, rh, x, y, &b);
            bw = b.x1 - b.x0 + 1;
            bh = b.y1 - b.y0 + 1;
            if (b.area < 64) continue;
            if (fd->minSize > 0 && bw < fd->minSize) continue;
            if (fd->maxSize > 0 && bw > fd->maxSize) continue;
            aspect = (double)bh / bw;
            fill = (double)b.area / ((double)bw * bh);
            /* an upright oval with dark features in it; a full rectangle is no face */
            if (aspect < 0.8 || aspect > 2.2 || fill < 0.45 || fill > 0.95) continue;
            if (b.area > bestArea) {
                bestArea = b.area;
                best = b;
            }
        }
    }
    free(mask); free(seen); free(stack);
    if (bestArea == 0) {
        return 0;
    }
    {
        int bw = best.x1 - best.x0 + 1, bh = best.y1 - best.y0 + 1;
        double fill = (double)best.area / ((double)bw * bh);
        out->found = 1;
        out->cx = x0 + (best.x0 + best.x1) / 2;
        out->cy = y0 + (best.y0 + best.y1) / 2;
        out->width = bw;
        out->height = bh;
        out->confidence = OK_CLAMP((int)(600 + 400 * fill / 0.785), 0, 1000);
        out->angle = 0;
        out->pose = 0; /* frontal */
    }
    /* the same face as in the previous frame keeps its id and counts up its hold count */
    if (fd->last.found && abs(out->cx - fd->last.cx) < fd->last.width / 2
            && abs(out->cy - fd->last.cy) < fd->last.height / 2) {
        out->id = fd->last.id;
        out->hold = fd->last.hold + 1;
        out->method = 1; /* tracked */
    } else {
        out->id = ++fd->nextId;
        out->hold = 0;
        out->method = 0; /* detected */
    }
    return 1;
}

/* ------------------------------------------------------------------ face parts */

/*
 * The largest dark component in [x0,x1)x[y0,y1) among the pixels inside the face oval.
 * Returns its area, 0 when nothing there is darker than the skin by OK_MIN_CONTRAST.
 */
static int dark_blob_in(const uint8_t *g, int w, int h, int x0, int y0, int x1, int y1,
                        const int box[4], int skin, blob *outB)
{
    int rw, rh, x, y, minV = 255, best = 0, thr;
    double fcx, fcy, ax, ay;
    uint8_t *mask, *seen, *inOval;
    int *stack;

    x0 = OK_MAX(0, x0); y0 = OK_MAX(0, y0);
    x1 = OK_MIN(w, x1); y1 = OK_MIN(h, y1);
    rw = x1 - x0; rh = y1 - y0;
    if (rw < 2 || rh < 2) {
        return 0;
    }
    fcx = (box[0] + box[2]) / 2.0;
    fcy = (box[1] + box[3]) / 2.0;
    ax = (box[2] - box[0] + 1) / 2.0 * 0.92;
    ay = (box[3] - box[1] + 1) / 2.0 * 0.92;
    mask = (uint8_t *)calloc((size_t)rw * rh, 1);
    seen = (uint8_t *)calloc((size_t)rw * rh, 1);
    inOval = (uint8_t *)calloc((size_t)rw * rh, 1);
    stack = (int *)malloc(sizeof(int) * (size_t)rw * rh);
    if (!mask || !seen || !inOval || !stack) {
        free(mask); free(seen); free(inOval); free(stack);
        return 0;
    }
    for (y = 0; y < rh; y++) {
        for (x = 0; x < rw; x++) {
            double dx = (x + x0 - fcx) / ax, dy = (y + y0 - fcy) / ay;
            if (dx * dx + dy * dy <= 1.0) {
                int v = g[(y + y0) * w + x + x0];
                inOval[y * rw + x] = 1;
                if (v < minV) minV = v;
            }
        }
    }
    if (skin - minV >= OK_MIN_CONTRAST) {
        thr = (skin + minV) / 2;
        for (y = 0; y < rh; y++) {
            for (x = 0; x < rw; x++) {
                mask[y * rw + x] = inOval[y * rw + x] && g[(y + y0) * w + x + x0] < thr;
            }
        }
        for (y = 0; y < rh; y++) {
            for (x = 0; x < rw; x++) {
                blob b;
                if (!mask[y * rw + x] || seen[y * rw + x]) continue;
                fill_blob(mask, seen, stack, rw, rh, x, y, &b);
                if (b.area > best) {
                    best = b.area;
                    *outB = b;
                    outB->x0 += x0; outB->x1 += x0;
                    outB->y0 += y0; outB->y1 += y0;
                    outB->sx += (long)x0 * b.area;
                    outB->sy += (long)y0 * b.area;
                }
            }
        }
    }
    free(mask); free(seen); free(inOval); free(stack);
    return best >= 3 ? best : 0;
}

static void put_pt(ok_ptresult *r, int i, double x, double y, int conf)
{
    r->x[i] = (int)lround(x);
    r->y[i] = (int)lround(y);
    r->conf[i] = conf;
}

void ok_detect_parts(const uint8_t *g, int w, int h, const int box[4], ok_ptresult *r)
{
    int L = box[0], T = box[1], R = box[2], B = box[3], i, skin;
    double Wf = R - L + 1, Hf = B - T + 1;
    blob b;
    uint32_t magic = r->magic;

    memset(r, 0, sizeof(*r));
    r->magic = magic;
    for (i = 0; i < OK_PT_KIND_MAX; i++) {
        r->x[i] = r->y[i] = -1;
    }
    if (Wf < 8 || Hf < 8 || R < 0 || B < 0 || L >= w || T >= h) {
        return;
    }
    r->valid = 1;
    r->faceW = (int)Wf;
    r->faceH = (int)Hf;
    skin = median_in(g, w, OK_MAX(0, (int)(L + 0.2 * Wf)), OK_MAX(0, (int)(T + 0.2 * Hf)),
                     OK_MIN(w, (int)(R - 0.2 * Wf) + 1), OK_MIN(h, (int)(B - 0.2 * Hf) + 1), NULL);

    /* eyes: the eye on the image's left is LEFT_EYE; "in" is the corner nearer the nose */
    if (dark_blob_in(g, w, h, (int)(L + 0.08 * Wf), (int)(T + 0.2 * Hf), (int)(L + 0.5 * Wf),
                     (int)(T + 0.55 * Hf), box, skin, &b)) {
        double cy = (double)b.sy / b.area;
        put_pt(r, OK_PT_LEFT_EYE, (double)b.sx / b.area, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_LEFT_EYE_IN, b.x1, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_LEFT_EYE_OUT, b.x0, cy, OK_CONF_FOUND);
    } else {
        put_pt(r, OK_PT_LEFT_EYE, L + 0.3 * Wf, T + 0.4 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_LEFT_EYE_IN, L + 0.37 * Wf, T + 0.4 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_LEFT_EYE_OUT, L + 0.23 * Wf, T + 0.4 * Hf, OK_CONF_PLACED);
    }
    if (dark_blob_in(g, w, h, (int)(L + 0.5 * Wf), (int)(T + 0.2 * Hf), (int)(L + 0.92 * Wf),
                     (int)(T + 0.55 * Hf), box, skin, &b)) {
        double cy = (double)b.sy / b.area;
        put_pt(r, OK_PT_RIGHT_EYE, (double)b.sx / b.area, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_RIGHT_EYE_IN, b.x0, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_RIGHT_EYE_OUT, b.x1, cy, OK_CONF_FOUND);
    } else {
        put_pt(r, OK_PT_RIGHT_EYE, L + 0.7 * Wf, T + 0.4 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_RIGHT_EYE_IN, L + 0.63 * Wf, T + 0.4 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_RIGHT_EYE_OUT, L + 0.77 * Wf, T + 0.4 * Hf, OK_CONF_PLACED);
    }
    /* mouth */
    if (dark_blob_in(g, w, h, (int)(L + 0.25 * Wf), (int)(T + 0.62 * Hf), (int)(L + 0.75 * Wf),
                     (int)(T + 0.93 * Hf), box, skin, &b)) {
        double cx = (double)b.sx / b.area, cy = (double)b.sy / b.area;
        put_pt(r, OK_PT_MOUTH, cx, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_MOUTH_LEFT, b.x0, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_MOUTH_RIGHT, b.x1, cy, OK_CONF_FOUND);
        put_pt(r, OK_PT_MOUTH_UP, cx, b.y0, OK_CONF_FOUND);
    } else {
        put_pt(r, OK_PT_MOUTH, L + 0.5 * Wf, T + 0.78 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_MOUTH_LEFT, L + 0.38 * Wf, T + 0.78 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_MOUTH_RIGHT, L + 0.62 * Wf, T + 0.78 * Hf, OK_CONF_PLACED);
        put_pt(r, OK_PT_MOUTH_UP, L + 0.5 * Wf, T + 0.74 * Hf, OK_CONF_PLACED);
    }
    /* nose: placed between the eyes and the mouth */
    {
        double ex = (r->x[OK_PT_LEFT_EYE] + r->x[OK_PT_RIGHT_EYE]) / 2.0;
        double ny = (r->y[OK_PT_LEFT_EYE] + r->y[OK_PT_RIGHT_EYE]) / 2.0 * 0.4 + r->y[OK_PT_MOUTH] * 0.6;
        put_pt(r, OK_PT_NOSE_LEFT, ex - 0.07 * Wf, ny, OK_CONF_PLACED);
        put_pt(r, OK_PT_NOSE_RIGHT, ex + 0.07 * Wf, ny, OK_CONF_PLACED);
    }
    /* direction from the eye line (roll), the eyes' offset from the face centre (yaw) and their
       height in the face (pitch) */
    {
        double dx = r->x[OK_PT_RIGHT_EYE] - r->x[OK_PT_LEFT_EYE];
        double dy = r->y[OK_PT_RIGHT_EYE] - r->y[OK_PT_LEFT_EYE];
        double mx = (r->x[OK_PT_LEFT_EYE] + r->x[OK_PT_RIGHT_EYE]) / 2.0;
        double my = (r->y[OK_PT_LEFT_EYE] + r->y[OK_PT_RIGHT_EYE]) / 2.0;
        r->roll = (int)lround(atan2(dy, dx) * 180.0 / M_PI);
        r->yaw = OK_CLAMP((int)lround((mx - (L + R) / 2.0) / Wf * 180.0), -90, 90);
        r->pitch = OK_CLAMP((int)lround(((my - T) / Hf - 0.40) * 180.0), -90, 90);
    }
}

/* ------------------------------------------------------------------ eye closure */

int ok_eye_size(const int *x, const int *y, int n)
{
    double dx, dy;
    if (n <= OK_PT_RIGHT_EYE || x[0] < 0 || x[1] < 0) {
        return 0;
    }
    dx = x[1] - x[0];
    dy = y[1] - y[0];
    return (int)lround(sqrt(dx * dx + dy * dy) * 0.35);
}

/*
 * How open the eye at (ex, ey) is: height / width of the dark blob nearest that point, in a box
 * 2*eyeW wide and eyeW high around it. 0 when no dark blob is there (closed), -1 when there is no
 * point.
 */
float ok_eye_openness(const uint8_t *g, int w, int h, int ex, int ey, int eyeW)
{
    int x0, y0, x1, y1, rw, rh, x, y, med, minV = 255, thr, bestD = -1, bx = 0, by = 0;
    uint8_t *mask, *seen;
    int *stack;
    blob b;
    float res;

    if (ex < 0 || ey < 0 || ex >= w || ey >= h) {
        return -1.0f;
    }
    if (eyeW < 6) {
        eyeW = 6;
    }
    x0 = OK_MAX(0, ex - eyeW); x1 = OK_MIN(w, ex + eyeW + 1);
    y0 = OK_MAX(0, ey - eyeW / 2); y1 = OK_MIN(h, ey + eyeW / 2 + 1);
    rw = x1 - x0; rh = y1 - y0;
    med = median_in(g, w, x0, y0, x1, y1, NULL);
    for (y = y0; y < y1; y++) {
        for (x = x0; x < x1; x++) {
            if (g[y * w + x] < minV) minV = g[y * w + x];
        }
    }
    if (med - minV < OK_MIN_CONTRAST) {
        return 0.0f;
    }
    thr = (med + minV) / 2;
    mask = (uint8_t *)malloc((size_t)rw * rh);
    seen = (uint8_t *)calloc((size_t)rw * rh, 1);
    stack = (int *)malloc(sizeof(int) * (size_t)rw * rh);
    if (!mask || !seen || !stack) {
        free(mask); free(seen); free(stack);
        return 0.0f;
    }
    for (y = 0; y < rh; y++) {
        for (x = 0; x < rw; x++) {
            int d;
            mask[y * rw + x] = g[(y + y0) * w + x + x0] < thr;
            if (!mask[y * rw + x]) continue;
            d = (x + x0 - ex) * (x + x0 - ex) + (y + y0 - ey) * (y + y0 - ey);
            if (bestD < 0 || d < bestD) {
                bestD = d; bx = x; by = y;
            }
        }
    }
    res = 0.0f;
    if (bestD >= 0) {
        int bw, bh;
        fill_blob(mask, seen, stack, rw, rh, bx, by, &b);
        bw = b.x1 - b.x0 + 1;
        bh = b.y1 - b.y0 + 1;
        if (bw >= 2 && b.area >= 3) {
            res = (float)bh / (float)bw;
        }
    }
    free(mask); free(seen); free(stack);
    return res;
}

/*
 * 0 (as open as the most open value seen) .. 1000 (no opening); the reference decays slowly so
 * that it follows the person. -1 when the openness is unknown.
 */
int ok_close_ratio(float *base, float a)
{
    float r;
    if (a < 0.0f) {
        return -1;
    }
    if (a > *base) {
        *base = a;
    } else {
        *base = OK_MAX(a, *base * 0.998f);
    }
    if (*base < 0.02f) {
        return 1000;
    }
    r = 1000.0f * (1.0f - a / *base);
    return OK_CLAMP((int)lroundf(r), 0, 1000);
}

/* ------------------------------------------------------------------ live check */

void ok_lc_clear(ok_lc *lc)
{
    lc->phase = 0;
    lc->phaseFrames = 0;
    lc->frames = 0;
    lc->haveCond = 0;
    lc->baseL = lc->baseR = 0.0f;
}

int ok_lc_step(ok_lc *lc, int closeL, int closeR)
{
    int c;
    if (closeL < 0 && closeR < 0) {
        return lc->phase == 3 ? 1 : 0;
    }
    c = (closeL < 0) ? closeR : (closeR < 0) ? closeL : (closeL + closeR) / 2;
    lc->frames++;
    switch (lc->phase) {
    case 0: /* wait until the eyes are seen open */
        if (c <= OK_BLINK_OPEN) lc->phase = 1;
        break;
    case 1: /* open: wait for them to close */
        if (c >= OK_BLINK_CLOSED) { lc->phase = 2; lc->phaseFrames = 0; }
        break;
    case 2: /* closed: a blink once they open again; closed for longer than the try count is none */
        lc->phaseFrames++;
        if (c <= OK_BLINK_OPEN) {
            lc->phase = 3;
        } else if (lc->tryCount > 0 && lc->phaseFrames > lc->tryCount) {
            lc->phase = 0;
        }
        break;
    default:
        break;
    }
    return lc->phase == 3 ? 1 : 0;
}
