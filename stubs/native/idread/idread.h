/*
 * Stand-in for libERProIdRead, the ID-card reading library that jp.co.talnotix.ocr.idread loads:
 * shared declarations of its parts (definitions, image work, QR decoding).
 */
#ifndef IDREAD_H
#define IDREAD_H

#include <stddef.h>
#include <stdint.h>

/* ExtractSheet results besides 0 */
#define IDR_ERR_IMAGE      0x01  /* no image, or fewer pixels than width*height */
#define IDR_ERR_NOCARD     0x02  /* too small or blank: nothing to read */
#define IDR_ERR_DEFINITION 0x101 /* no definition with that number */
#define IDR_ERR_INTERNAL   0xff  /* out of memory */

#define IDR_MAX_FIELDS 64
#define IDR_NAME_MAX 128

typedef struct {
    char name[IDR_NAME_MAX];
    double x, y, w, h;   /* in the definition's pixel space */
} idr_field;

typedef struct {
    int number;          /* what SetDefinition returned: the sheet ID and name-list type */
    char name[IDR_NAME_MAX];
    double width, height;
    int nFields;
    idr_field fields[IDR_MAX_FIELDS];
} idr_def;

/* definitions (idread_def.c); the returned copy stays valid until the caller frees nothing: copy */
int idr_def_load(const char *xml, size_t len);        /* number (>= 8), or < 0 on a bad definition */
int idr_def_get(int number, idr_def *out);            /* 0 found; number -1 is the built-in licence */

/* image work (idread_image.c) */
void idr_argb_to_gray(const int32_t *argb, int w, int h, uint8_t *gray);
/* corners TL, TR, BR, BL of the card; 1 found, 0 not (the caller then takes the whole image) */
int idr_find_card(const uint8_t *gray, int w, int h, double qx[4], double qy[4]);
/* warps the quad of src (w x h ARGB) onto dst (ow x oh) */
void idr_warp(const int32_t *src, int w, int h, const double qx[4], const double qy[4],
              int32_t *dst, int ow, int oh);
/* an 8-bit gray PNG of the pixels, base64 encoded, NUL-terminated; NULL when out of memory */
char *idr_png_base64(const uint8_t *gray, int w, int h);

/* QR (idread_qr.c): 0 decoded (*text malloc'ed UTF-8), 1 no code, 2 no decoder, 3 out of memory */
int idr_qr_decode(const uint8_t *gray, int w, int h, char **text, size_t *len);

#endif
