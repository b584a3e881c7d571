/*
 * Stand-in for libERProIdRead (jp.co.talnotix.ocr.idread): image work. The card is the largest
 * component of the class (Otsu threshold) that does not hold the image border; its corners are
 * its extreme points along the two diagonals. The quad is warped onto the output size with a
 * perspective transform (bilinear sampling). Field cut-outs are handed out as base64 text of an
 * 8-bit gray PNG (stored deflate blocks). Plain C, no other library.
 */
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "idread.h"

void idr_argb_to_gray(const int32_t *argb, int w, int h, uint8_t *gray)
{
    size_t i, n = (size_t)w * h;
    for (i = 0; i < n; i++) {
        uint32_t p = (uint32_t)argb[i];
        gray[i] = (uint8_t)((77 * ((p >> 16) & 0xff) + 150 * ((p >> 8) & 0xff) + 29 * (p & 0xff)) >> 8);
    }
}

static int otsu(const long hist[256], long total)
{
    long sumAll = 0, wB = 0, sumB = 0;
    double best = -1.0;
    int t, thr = 127;
    for (t = 0; t < 256; t++) sumAll += (long)t * hist[t];
    for (t = 0; t < 256; t++) {
        long wF;
        double mB, mF, between;
        wB += hist[t];
        if (wB == 0) continue;
        wF = total - wB;
        if (wF == 0) break;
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

int idr_find_card(const uint8_t *g, int w, int h, double qx[4], double qy[4])
{
    long hist[256] = {0}, total = (long)w * h, nLo = 0, nHi = 0, sLo = 0, sHi = 0, border = 0, borderHi = 0;
    int thr, x, y, cardHi, found = 0;
    uint8_t *mask, *seen;
    int *stack;
    long bestArea = 0;
    int bestSeed = -1;

    for (x = 0; x < total; x++) hist[g[x]]++;
    thr = otsu(hist, total);
    for (x = 0; x < 256; x++) {
        if (x <= thr) { nLo += hist[x]; sLo += (long)x * hist[x]; }
        else { nHi += hist[x]; sHi += (long)x * hist[x]; }
    }
    if (nLo == 0 || nHi == 0 || sHi / nHi - sLo / nLo < 30) {
        return 0;
    }
    for (x = 0; x < w; x++) {
        border += 2;
        borderHi += (g[x] > thr) + (g[(size_t)(h - 1) * w + x] > thr);
    }
    for (y = 0; y < h; y++) {
        border += 2;
        borderHi += (g[(size_t)y * w] > thr) + (g[(size_t)y * w + w - 1] > thr);
    }
    /* the class that holds most of the border is the background */
    cardHi = borderHi * 2 < border;

    mask = (uint8_t *)malloc((size_t)total);
    seen = (uint8_t *)calloc((size_t)total, 1);
    stack = (int *)malloc(sizeof(int) * (size_t)total);
    if (!mask || !seen || !stack) {
        free(mask); free(seen); free(stack);
        return 0;
    }
    for (x = 0; x < total; x++) mask[x] = (g[x] > thr) == cardHi;

    /* largest component of the card class */
    for (y = 0; y < total; y++) {
        long area = 0;
        int sp = 0;
        if (!mask[y] || seen[y]) continue;
        stack[sp++] = y;
        seen[y] = 1;
        while (sp > 0) {
            int p = stack[--sp], px = p % w, py = p / w;
            area++;
            if (px > 0 && mask[p - 1] && !seen[p - 1]) { seen[p - 1] = 1; stack[sp++] = p - 1; }
            if (px < w - 1 && mask[p + 1] && !seen[p + 1]) { seen[p + 1] = 1; stack[sp++] = p + 1; }
            if (py > 0 && mask[p - w] && !seen[p - w]) { seen[p - w] = 1; stack[sp++] = p - w; }
            if (py < h - 1 && mask[p + w] && !seen[p + w]) { seen[p + w] = 1; stack[sp++] = p + w; }
        }
        if (area > bestArea) {
            bestArea = area;
            bestSeed = y;
        }
    }
    if (bestSeed >= 0 && bestArea * 100 >= total * 15) {
        /* its extreme points along the diagonals */
        long minS = 0, maxS = 0, minD = 0, maxD = 0;
        int first = 1, sp = 0, k;
        memset(seen, 0, (size_t)total);
        stack[sp++] = bestSeed;
        seen[bestSeed] = 1;
        while (sp > 0) {
            int p = stack[--sp], px = p % w, py = p / w;
            long s = px + py, d = px - py;
            if (first || s < minS) { minS = s; qx[0] = px; qy[0] = py; }
            if (first || s > maxS) { maxS = s; qx[2] = px; qy[2] = py; }
            if (first || d > maxD) { maxD = d; qx[1] = px; qy[1] = py; }
            if (first || d < minD) { minD = d; qx[3] = px; qy[3] = py; }
            first = 0;
            if (px > 0 && mask[p - 1] && !seen[p - 1]) { seen[p - 1] = 1; stack[sp++] = p - 1; }
            if (px < w - 1 && mask[p + 1] && !seen[p + 1]) { seen[p + 1] = 1; stack[sp++] = p + 1; }
            if (py > 0 && mask[p - w] && !seen[p - w]) { seen[p - w] = 1; stack[sp++] = p - w; }
            if (py < h - 1 && mask[p + w] && !seen[p + w]) { seen[p + w] = 1; stack[sp++] = p + w; }
        }
        {
            /* the quad must be big and mostly filled by the component (text makes holes) */
            double area = 0;
            for (k = 0; k < 4; k++) {
                int n = (k + 1) % 4;
                area += qx[k] * qy[n] - qx[n] * qy[k];
            }
            area = fabs(area) / 2;
            found = area * 100 >= (double)total * 15 && bestArea >= area * 0.5;
        }
    }
    free(mask); free(seen); free(stack);
    return found;
}

/* solves a 8x8 system in place (Gaussian elimination with partial pivoting); 0 on success */
static int solve8(double a[8][9])
{
    int i, j, k;
    for (i = 0; i < 8; i++) {
        int piv = i;
        for (j = i + 1; j < 8; j++) {
            if (fabs(a[j][i]) > fabs(a[piv][i])) piv = j;
        }
        if (fabs(a[piv][i]) < 1e-12) return -1;
        if (piv != i) {
            for (k = 0; k < 9; k++) {
                double t = a[i][k]; a[i][k] = a[piv][k]; a[piv][k] = t;
            }
        }
        for (j = 0; j < 8; j++) {
            double f;
            if (j == i) continue;
            f = a[j][i] / a[i][i];
            for (k = i; k < 9; k++) a[j][k] -= f * a[i][k];
        }
    }
    for (i = 0; i < 8; i++) a[i][8] /= a[i][i];
    return 0;
}

static uint32_t lerp_px(uint32_t a, uint32_t b, double t)
{
    uint32_t r = 0;
    int s;
    for (s = 0; s < 32; s += 8) {
        double ca = (a >> s) & 0xff, cb = (b >> s) & 0xff;
        r |= (uint32_t)(ca + (cb - ca) * t + 0.5) << s;
    }
    return r;
}

void idr_warp(const int32_t *src, int w, int h, const double qx[4], const double qy[4],
              int32_t *dst, int ow, int oh)
{
    /* homography from the output corners (0,0) (ow-1,0) (ow-1,oh-1) (0,oh-1) to the quad */
    double a[8][9], H[9];
    double ux[4], uy[4];
    int i, u, v;
    ux[0] = 0; uy[0] = 0;
    ux[1] = ow - 1; uy[1] = 0;
    ux[2] = ow - 1; uy[2] = oh - 1;
    ux[3] = 0; uy[3] = oh - 1;
    for (i = 0; i < 4; i++) {
        double r0[9] = {ux[i], uy[i], 1, 0, 0, 0, -ux[i] * qx[i], -uy[i] * qx[i], qx[i]};
        double r1[9] = {0, 0, 0, ux[i], uy[i], 1, -ux[i] * qy[i], -uy[i] * qy[i], qy[i]};
        memcpy(a[2 * i], r0, sizeof r0);
        memcpy(a[2 * i + 1], r1, sizeof r1);
    }
    if (solve8(a) != 0) {
        /* degenerate quad: a plain scale of the whole image */
        for (i = 0; i < 9; i++) H[i] = 0;
        H[0] = ow > 1 ? (double)(w - 1) / (ow - 1) : 1;
        H[4] = oh > 1 ? (double)(h - 1) / (oh - 1) : 1;
        H[8] = 1;
    } else {
        for (i = 0; i < 8; i++) H[i] = a[i][8];
        H[8] = 1;
    }
    for (v = 0; v < oh; v++) {
        for (u = 0; u < ow; u++) {
            double z = H[6] * u + H[7] * v + H[8];
            double x = (H[0] * u + H[1] * v + H[2]) / z;
            double y = (H[3] * u + H[4] * v + H[5]) / z;
            int x0, y0, x1, y1;
            double fx, fy;
            uint32_t top, bottom;
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            if (x > w - 1) x = w - 1;
            if (y > h - 1) y = h - 1;
            x0 = (int)x; y0 = (int)y;
            x1 = x0 + 1 < w ? x0 + 1 : x0;
            y1 = y0 + 1 < h ? y0 + 1 : y0;
            fx = x - x0; fy = y - y0;
            top = lerp_px((uint32_t)src[(size_t)y0 * w + x0], (uint32_t)src[(size_t)y0 * w + x1], fx);
            bottom = lerp_px((uint32_t)src[(size_t)y1 * w + x0], (uint32_t)src[(size_t)y1 * w + x1], fx);
            dst[(size_t)v * ow + u] = (int32_t)(lerp_px(top, bottom, fy) | 0xff000000u);
        }
    }
}

/* ------------------------------------------------------------------ PNG + base64 */

static uint32_t crcTable[256];
static pthread_once_t crcOnce = PTHREAD_ONCE_INIT;

static void crc_init(void)
{
    uint32_t k;
    for (k = 0; k < 256; k++) {
        uint32_t r = k;
        int j;
        for (j = 0; j < 8; j++) r = (r & 1) ? 0xedb88320u ^ (r >> 1) : r >> 1;
        crcTable[k] = r;
    }
}

static uint32_t crc32_of(const uint8_t *p, size_t n)
{
    uint32_t c = 0xffffffffu;
    size_t i;
    pthread_once(&crcOnce, crc_init);
    for (i = 0; i < n; i++) c = crcTable[(c ^ p[i]) & 0xff] ^ (c >> 8);
    return c ^ 0xffffffffu;
}

static uint8_t *put32(uint8_t *p, uint32_t v)
{
    p[0] = (uint8_t)(v >> 24); p[1] = (uint8_t)(v >> 16); p[2] = (uint8_t)(v >> 8); p[3] = (uint8_t)v;
    return p + 4;
}

/* a chunk: length, type, data, CRC over type+data */
static uint8_t *chunk(uint8_t *p, const char *type, const uint8_t *data, size_t n)
{
    uint8_t *t;
    p = put32(p, (uint32_t)n);
    t = p;
    memcpy(p, type, 4);
    p += 4;
    if (n > 0) memcpy(p, data, n);
    p += n;
    return put32(p, crc32_of(t, n + 4));
}

static char *base64(const uint8_t *p, size_t n)
{
    static const char A[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    char *out = (char *)malloc((n + 2) / 3 * 4 + 1), *o = out;
    size_t i;
    if (out == NULL) return NULL;
    for (i = 0; i + 2 < n; i += 3) {
        uint32_t v = (uint32_t)p[i] << 16 | (uint32_t)p[i + 1] << 8 | p[i + 2];
        *o++ = A[v >> 18]; *o++ = A[(v >> 12) & 63]; *o++ = A[(v >> 6) & 63]; *o++ = A[v & 63];
    }
    if (i < n) {
        uint32_t v = (uint32_t)p[i] << 16 | (i + 1 < n ? (uint32_t)p[i + 1] << 8 : 0);
        *o++ = A[v >> 18];
        *o++ = A[(v >> 12) & 63];
        *o++ = i + 1 < n ? A[(v >> 6) & 63] : '=';
        *o++ = '=';
    }
    *o = 0;
    return out;
}

char *idr_png_base64(const uint8_t *gray, int w, int h)
{
    size_t raw = (size_t)(w + 1) * h, blocks = raw / 65535 + 1, zlen = 2 + raw + 5 * blocks + 4;
    size_t total = 8 + 25 + 12 + zlen + 12;
    uint8_t *png = (uint8_t *)malloc(total), *z = (uint8_t *)malloc(zlen), *p, *q;
    uint8_t ihdr[13];
    uint32_t s1 = 1, s2 = 0;
    size_t i, left, pos = 0;
    char *txt;
    int x, y;
    if (png == NULL || z == NULL) {
        free(png); free(z);
        return NULL;
    }
    /* zlib stream of stored blocks over the filtered rows (filter 0) */
    q = z;
    *q++ = 0x78; *q++ = 0x01;
    left = raw;
    y = 0; x = -1;
    do {
        size_t n = left > 65535 ? 65535 : left;
        *q++ = left <= 65535 ? 1 : 0;
        *q++ = (uint8_t)n; *q++ = (uint8_t)(n >> 8);
        *q++ = (uint8_t)~n; *q++ = (uint8_t)(~n >> 8);
        for (i = 0; i < n; i++, pos++) {
            uint8_t b = (x < 0) ? 0 : gray[(size_t)y * w + x];
            *q++ = b;
            s1 = (s1 + b) % 65521;
            s2 = (s2 + s1) % 65521;
            if (++x == w) { x = -1; y++; }
        }
        left -= n;
    } while (left > 0);
    q = put32(q, (s2 << 16) | s1);

    p = png;
    memcpy(p, "\x89PNG\r\n\x1a\n", 8);
    p += 8;
    put32(ihdr, (uint32_t)w);
    put32(ihdr + 4, (uint32_t)h);
    ihdr[8] = 8;  /* bit depth */
    ihdr[9] = 0;  /* gray */
    ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
    p = chunk(p, "IHDR", ihdr, 13);
    p = chunk(p, "IDAT", z, (size_t)(q - z));
    p = chunk(p, "IEND", NULL, 0);
    txt = base64(png, (size_t)(p - png));
    free(png);
    free(z);
    return txt;
}
