/*
 * Stand-in for libERProIdRead, the ID-card reading library that jp.co.talnotix.ocr.idread loads.
 *
 * - SetDefinition loads a sheet definition (idread_def.c gives the XML form) and returns its number.
 * - ExtractSheet takes the card photo (ARGB ints), finds the card quadrilateral (or takes the whole
 *   image when none stands out), warps it straight to the definition's proportions at the width set
 *   by SetOutImageWidth (the definition's own width if none), and cuts out every field the
 *   definition names. Sheet ID -1 is the built-in driving-licence layout.
 * - GetFldRcgData returns a field's cut-out as the base64 text of an 8-bit gray PNG: the callers
 *   pass it unchanged as rcgData to the OCR server's getRecognition, which reads the text from it.
 *   An unknown field gives "".
 * - GetExtractImage / Width / Height give the straightened card (ARGB, opaque).
 * - GetFieldNameList gives a definition's field names as "A;B;C;" (null for an unknown number).
 * - ReadQRCode decodes a QR code (idread_qr.c) and GetQRCodeResult returns its text.
 * - CheckMyNumberValid applies the public check-digit rule of the 12-digit individual number.
 * - CheckValid checks what LicenseParser passes (name, address, licence number, issue,
 *   conditions, commission; null = not checked): the name and address must not be blank, the
 *   licence number must hold 12 digits.
 * Initialize always succeeds; it needs no data files.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include "idread.h"

#define IDR_FN(name) Java_jp_co_talnotix_ocr_idread_##name
#define RCG_MAGIC 0x49445231u

typedef struct {
    uint32_t magic;
    int outWidth;
    int32_t *image;
    int imgW, imgH;
    int nFields;
    char names[IDR_MAX_FIELDS][IDR_NAME_MAX];
    uint8_t *crops[IDR_MAX_FIELDS];
    int cw[IDR_MAX_FIELDS], ch[IDR_MAX_FIELDS];
    char *qr;
    size_t qrLen;
} rcg_obj;

static rcg_obj *rcg(jlong h)
{
    rcg_obj *o = (rcg_obj *)(intptr_t)h;
    return (o != NULL && o->magic == RCG_MAGIC) ? o : NULL;
}

static void clear_sheet(rcg_obj *o)
{
    int i;
    free(o->image);
    o->image = NULL;
    o->imgW = o->imgH = 0;
    for (i = 0; i < o->nFields; i++) {
        free(o->crops[i]);
        o->crops[i] = NULL;
    }
    o->nFields = 0;
}

/* a Java String from UTF-8 bytes (new String(bytes, "UTF-8")) */
static jstring utf8_string(JNIEnv *env, const char *s, size_t n)
{
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor;
    jbyteArray bytes;
    jstring enc, r;
    if (sc == NULL) return NULL;
    ctor = (*env)->GetMethodID(env, sc, "<init>", "([BLjava/lang/String;)V");
    bytes = (*env)->NewByteArray(env, (jsize)n);
    enc = (*env)->NewStringUTF(env, "UTF-8");
    if (ctor == NULL || bytes == NULL || enc == NULL) return NULL;
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)n, (const jbyte *)s);
    r = (jstring)(*env)->NewObject(env, sc, ctor, bytes, enc);
    (*env)->DeleteLocalRef(env, bytes);
    (*env)->DeleteLocalRef(env, enc);
    (*env)->DeleteLocalRef(env, sc);
    return r;
}

JNIEXPORT jint JNICALL IDR_FN(Initialize)(JNIEnv *env, jobject self, jstring dataPath, jstring defPath)
{
    (void)env; (void)self; (void)dataPath; (void)defPath;
    return 0;
}

JNIEXPORT jint JNICALL IDR_FN(SetDefinition)(JNIEnv *env, jobject self, jbyteArray buf)
{
    jsize n;
    jbyte *p;
    int rc;
    (void)self;
    if (buf == NULL) return -1;
    n = (*env)->GetArrayLength(env, buf);
    p = (*env)->GetByteArrayElements(env, buf, NULL);
    if (p == NULL) return -1;
    rc = idr_def_load((const char *)p, (size_t)n);
    (*env)->ReleaseByteArrayElements(env, buf, p, JNI_ABORT);
    return rc;
}

JNIEXPORT jlong JNICALL IDR_FN(CreateRcgObj)(JNIEnv *env, jobject self)
{
    rcg_obj *o = (rcg_obj *)calloc(1, sizeof(rcg_obj));
    (void)env; (void)self;
    if (o == NULL) return 0;
    o->magic = RCG_MAGIC;
    return (jlong)(intptr_t)o;
}

JNIEXPORT void JNICALL IDR_FN(DestroyRcgObj)(JNIEnv *env, jobject self, jlong h)
{
    rcg_obj *o = rcg(h);
    (void)env; (void)self;
    if (o == NULL) return;
    clear_sheet(o);
    free(o->qr);
    o->magic = 0;
    free(o);
}

JNIEXPORT jint JNICALL IDR_FN(SetOutImageWidth)(JNIEnv *env, jobject self, jlong h, jint width)
{
    rcg_obj *o = rcg(h);
    (void)env; (void)self;
    if (o == NULL) return -1;
    if (width < 0 || width > 8192) return -1;
    o->outWidth = width;
    return 0;
}

JNIEXPORT jint JNICALL IDR_FN(ExtractSheet)(JNIEnv *env, jobject self, jlong h, jintArray img, jint w,
        jint hgt, jint sheetID)
{
    rcg_obj *o = rcg(h);
    idr_def *def;
    jint *px;
    uint8_t *gray = NULL, *outGray = NULL;
    double qx[4], qy[4], mean = 0, var = 0;
    int ow, oh, i, rc = 0;
    size_t n, k;
    (void)self;

    if (o == NULL) return IDR_ERR_INTERNAL;
    clear_sheet(o);
    if (img == NULL || w <= 0 || hgt <= 0 || (size_t)(*env)->GetArrayLength(env, img) < (size_t)w * hgt) {
        return IDR_ERR_IMAGE;
    }
    if (w < 32 || hgt < 32) {
        return IDR_ERR_NOCARD;
    }
    def = (idr_def *)malloc(sizeof(idr_def));
    if (def == NULL) return IDR_ERR_INTERNAL;
    if (idr_def_get(sheetID, def) != 0) {
        free(def);
        return IDR_ERR_DEFINITION;
    }
    n = (size_t)w * hgt;
    gray = (uint8_t *)malloc(n);
    px = (*env)->GetIntArrayElements(env, img, NULL);
    if (gray == NULL || px == NULL) {
        rc = IDR_ERR_INTERNAL;
        goto done;
    }
    idr_argb_to_gray((const int32_t *)px, w, hgt, gray);
    for (k = 0; k < n; k++) mean += gray[k];
    mean /= n;
    for (k = 0; k < n; k++) var += (gray[k] - mean) * (gray[k] - mean);
    if (var / n < 16.0) { /* a blank picture */
        rc = IDR_ERR_NOCARD;
        goto done;
    }
    if (!idr_find_card(gray, w, hgt, qx, qy)) {
        qx[0] = 0; qy[0] = 0;
        qx[1] = w - 1; qy[1] = 0;
        qx[2] = w - 1; qy[2] = hgt - 1;
        qx[3] = 0; qy[3] = hgt - 1;
    } else {
        /* a card standing upright: its long side becomes the top */
        double top = (qx[1] - qx[0]) * (qx[1] - qx[0]) + (qy[1] - qy[0]) * (qy[1] - qy[0]);
        double left = (qx[3] - qx[0]) * (qx[3] - qx[0]) + (qy[3] - qy[0]) * (qy[3] - qy[0]);
        if ((left > top) != (def->height > def->width)) {
            double tx = qx[3], ty = qy[3];
            qx[3] = qx[2]; qy[3] = qy[2];
            qx[2] = qx[1]; qy[2] = qy[1];
            qx[1] = qx[0]; qy[1] = qy[0];
            qx[0] = tx; qy[0] = ty;
        }
    }
    ow = o->outWidth > 0 ? o->outWidth : (int)(def->width + 0.5);
    oh = (int)(ow * def->height / def->width + 0.5);
    if (ow < 1 || oh < 1) {
        rc = IDR_ERR_DEFINITION;
        goto done;
    }
    o->image = (int32_t *)malloc(sizeof(int32_t) * (size_t)ow * oh);
    outGray = (uint8_t *)malloc((size_t)ow * oh);
    if (o->image == NULL || outGray == NULL) {
        rc = IDR_ERR_INTERNAL;
        goto done;
    }
    idr_warp((const int32_t *)px, w, hgt, qx, qy, o->image, ow, oh);
    o->imgW = ow;
    o->imgH = oh;
    idr_argb_to_gray(o->image, ow, oh, outGray);

    for (i = 0; i < def->nFields; i++) {
        const idr_field *f = &def->fields[i];
        double sx = ow / def->width, sy = oh / def->height;
        int x0 = (int)(f->x * sx), y0 = (int)(f->y * sy);
        int x1 = (int)((f->x + f->w) * sx + 0.5), y1 = (int)((f->y + f->h) * sy + 0.5);
        int y;
        if (x0 < 0) x0 = 0;
        if (y0 < 0) y0 = 0;
        if (x1 > ow) x1 = ow;
        if (y1 > oh) y1 = oh;
        if (x1 - x0 < 1 || y1 - y0 < 1) continue;
        k = (size_t)o->nFields;
        o->crops[k] = (uint8_t *)malloc((size_t)(x1 - x0) * (y1 - y0));
        if (o->crops[k] == NULL) {
            rc = IDR_ERR_INTERNAL;
            goto done;
        }
        for (y = y0; y < y1; y++) {
            memcpy(o->crops[k] + (size_t)(y - y0) * (x1 - x0), outGray + (size_t)y * ow + x0, (size_t)(x1 - x0));
        }
        o->cw[k] = x1 - x0;
        o->ch[k] = y1 - y0;
        strncpy(o->names[k], f->name, IDR_NAME_MAX - 1);
        o->names[k][IDR_NAME_MAX - 1] = 0;
        o->nFields++;
    }
done:
    if (px != NULL) (*env)->ReleaseIntArrayElements(env, img, px, JNI_ABORT);
    free(gray);
    free(outGray);
    free(def);
    if (rc != 0) clear_sheet(o);
    return rc;
}

JNIEXPORT jstring JNICALL IDR_FN(GetFldRcgData)(JNIEnv *env, jobject self, jlong h, jstring field)
{
    rcg_obj *o = rcg(h);
    const char *name;
    jstring r = NULL;
    int i;
    (void)self;
    if (o == NULL || field == NULL) return (*env)->NewStringUTF(env, "");
    name = (*env)->GetStringUTFChars(env, field, NULL);
    if (name == NULL) return NULL;
    for (i = 0; i < o->nFields; i++) {
        if (strcmp(o->names[i], name) == 0) {
            char *b64 = idr_png_base64(o->crops[i], o->cw[i], o->ch[i]);
            if (b64 != NULL) {
                r = (*env)->NewStringUTF(env, b64); /* base64 is plain ASCII */
                free(b64);
            }
            break;
        }
    }
    (*env)->ReleaseStringUTFChars(env, field, name);
    return r != NULL ? r : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL IDR_FN(GetFieldNameList)(JNIEnv *env, jobject self, jint type)
{
    idr_def *def = (idr_def *)malloc(sizeof(idr_def));
    char *list;
    size_t len = 0;
    int i;
    jstring r;
    (void)self;
    if (def == NULL) return NULL;
    if (idr_def_get(type, def) != 0) {
        free(def);
        return NULL;
    }
    list = (char *)malloc((size_t)def->nFields * (IDR_NAME_MAX + 1) + 1);
    if (list == NULL) {
        free(def);
        return NULL;
    }
    for (i = 0; i < def->nFields; i++) {
        size_t n = strlen(def->fields[i].name);
        memcpy(list + len, def->fields[i].name, n);
        len += n;
        list[len++] = ';';
    }
    r = utf8_string(env, list, len);
    free(list);
    free(def);
    return r;
}

JNIEXPORT jintArray JNICALL IDR_FN(GetExtractImage)(JNIEnv *env, jobject self, jlong h)
{
    rcg_obj *o = rcg(h);
    jsize n = (o != NULL && o->image != NULL) ? (jsize)o->imgW * o->imgH : 0;
    jintArray a = (*env)->NewIntArray(env, n);
    (void)self;
    if (a != NULL && n > 0) {
        (*env)->SetIntArrayRegion(env, a, 0, n, (const jint *)o->image);
    }
    return a;
}

JNIEXPORT jint JNICALL IDR_FN(GetExtractImageWidth)(JNIEnv *env, jobject self, jlong h)
{
    rcg_obj *o = rcg(h);
    (void)env; (void)self;
    return o != NULL ? o->imgW : 0;
}

JNIEXPORT jint JNICALL IDR_FN(GetExtractImageHeight)(JNIEnv *env, jobject self, jlong h)
{
    rcg_obj *o = rcg(h);
    (void)env; (void)self;
    return o != NULL ? o->imgH : 0;
}

/* 0 decoded, 1 no QR code found, 2 no decoder (libzbar.so.0 missing), 3 bad image or memory */
JNIEXPORT jint JNICALL IDR_FN(ReadQRCode)(JNIEnv *env, jobject self, jlong h, jintArray img, jint w, jint hgt)
{
    rcg_obj *o = rcg(h);
    jint *px;
    uint8_t *gray;
    int rc;
    (void)self;
    if (o == NULL) return 3;
    free(o->qr);
    o->qr = NULL;
    o->qrLen = 0;
    if (img == NULL || w <= 0 || hgt <= 0 || (size_t)(*env)->GetArrayLength(env, img) < (size_t)w * hgt) {
        return 3;
    }
    gray = (uint8_t *)malloc((size_t)w * hgt);
    px = (*env)->GetIntArrayElements(env, img, NULL);
    if (gray == NULL || px == NULL) {
        free(gray);
        if (px != NULL) (*env)->ReleaseIntArrayElements(env, img, px, JNI_ABORT);
        return 3;
    }
    idr_argb_to_gray((const int32_t *)px, w, hgt, gray);
    (*env)->ReleaseIntArrayElements(env, img, px, JNI_ABORT);
    rc = idr_qr_decode(gray, w, hgt, &o->qr, &o->qrLen);
    free(gray);
    return rc;
}

JNIEXPORT jstring JNICALL IDR_FN(GetQRCodeResult)(JNIEnv *env, jobject self, jlong h)
{
    rcg_obj *o = rcg(h);
    (void)self;
    if (o == NULL || o->qr == NULL) return (*env)->NewStringUTF(env, "");
    return utf8_string(env, o->qr, o->qrLen);
}

/*
 * The digits of s, with fullwidth digits taken as digits; spaces (also U+3000) and hyphens are
 * skipped when skipSeparators is set, any other character is skipped when skipOthers is set and
 * otherwise makes the result -1. Returns the digit count (at most max stored).
 */
static int digits_of(const char *s, int *out, int max, int skipSeparators, int skipOthers)
{
    const unsigned char *p = (const unsigned char *)s;
    int n = 0;
    while (*p) {
        int d = -1, sep = 0, len = 1;
        if (*p >= '0' && *p <= '9') {
            d = *p - '0';
        } else if (p[0] == 0xEF && p[1] == 0xBC && p[2] >= 0x90 && p[2] <= 0x99) {
            d = p[2] - 0x90; /* U+FF10..U+FF19 */
            len = 3;
        } else if (*p == ' ' || *p == '\t' || *p == '-') {
            sep = 1;
        } else if (p[0] == 0xE3 && p[1] == 0x80 && p[2] == 0x80) {
            sep = 1; /* U+3000 */
            len = 3;
        } else if (p[0] == 0xEF && p[1] == 0xBC && p[2] == 0x8D) {
            sep = 1; /* U+FF0D */
            len = 3;
        } else {
            /* skip one whole UTF-8 sequence */
            len = (*p >= 0xF0) ? 4 : (*p >= 0xE0) ? 3 : (*p >= 0xC0) ? 2 : 1;
        }
        if (d >= 0) {
            if (n < max) out[n] = d;
            n++;
        } else if (!(sep && skipSeparators) && !skipOthers) {
            return -1;
        }
        while (len-- > 0 && *p) p++;
    }
    return n;
}

/*
 * 0 valid; 1 not 12 digits; 2 wrong check digit. The check digit is 11 - (sum of P_n * Q_n over
 * n = 1..11, mod 11), or 0 when that remainder is 0 or 1; P_n is the n-th digit counted from the
 * right of the first eleven, Q_n = n + 1 for n <= 6 and n - 5 for n >= 7 (so 6,5,4,3,2,7,6,5,4,3,2
 * from the left).
 */
JNIEXPORT jint JNICALL IDR_FN(CheckMyNumberValid)(JNIEnv *env, jobject self, jstring value)
{
    static const int weight[11] = {6, 5, 4, 3, 2, 7, 6, 5, 4, 3, 2};
    const char *s;
    int d[12], n, i, sum = 0, rem, check;
    (void)self;
    if (value == NULL) return 1;
    s = (*env)->GetStringUTFChars(env, value, NULL);
    if (s == NULL) return 1;
    n = digits_of(s, d, 12, 1, 0);
    (*env)->ReleaseStringUTFChars(env, value, s);
    if (n != 12) return 1;
    for (i = 0; i < 11; i++) sum += d[i] * weight[i];
    rem = sum % 11;
    check = rem <= 1 ? 0 : 11 - rem;
    return check == d[11] ? 0 : 2;
}

static int blank(const char *s)
{
    const unsigned char *p = (const unsigned char *)s;
    while (*p) {
        if (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n') {
            p++;
        } else if (p[0] == 0xE3 && p[1] == 0x80 && p[2] == 0x80) {
            p += 3;
        } else {
            return 0;
        }
    }
    return 1;
}

/*
 * LicenseParser's order: name, address, licence number, issue, conditions, commission.
 * 0 valid; 1 a blank name or address; 2 a licence number without 12 digits.
 */
JNIEXPORT jint JNICALL IDR_FN(CheckValid)(JNIEnv *env, jobject self, jstring name, jstring address,
        jstring number, jstring issue, jstring limitation, jstring commission)
{
    jstring textual[2];
    int i, rc = 0;
    (void)self; (void)issue; (void)limitation; (void)commission;
    textual[0] = name;
    textual[1] = address;
    for (i = 0; i < 2 && rc == 0; i++) {
        const char *s;
        if (textual[i] == NULL) continue;
        s = (*env)->GetStringUTFChars(env, textual[i], NULL);
        if (s == NULL) return 1;
        if (blank(s)) rc = 1;
        (*env)->ReleaseStringUTFChars(env, textual[i], s);
    }
    if (rc == 0 && number != NULL) {
        int d[12];
        const char *s = (*env)->GetStringUTFChars(env, number, NULL);
        if (s == NULL) return 2;
        if (digits_of(s, d, 12, 1, 1) != 12) rc = 2;
        (*env)->ReleaseStringUTFChars(env, number, s);
    }
    return rc;
}
