/*
 * Stand-in for libERProIdRead (jp.co.talnotix.ocr.idread): QR decoding for ReadQRCode. It uses
 * the ZBar library (Debian package libzbar0), opened at run time as libzbar.so.0 so that the
 * library builds without it; the few ZBar C calls it needs are declared here as ZBar documents
 * them. ZBar hands back the text as UTF-8.
 */
#include <dlfcn.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "idread.h"

#define ZBAR_QRCODE 64
#define ZBAR_CFG_ENABLE 0
#define ZBAR_Y800 0x30303859ul /* fourcc 'Y','8','0','0' */

typedef struct zbar_image_scanner_s zbar_image_scanner_t;
typedef struct zbar_image_s zbar_image_t;
typedef struct zbar_symbol_s zbar_symbol_t;

static struct {
    zbar_image_scanner_t *(*scanner_create)(void);
    void (*scanner_destroy)(zbar_image_scanner_t *);
    int (*scanner_set_config)(zbar_image_scanner_t *, int, int, int);
    zbar_image_t *(*image_create)(void);
    void (*image_destroy)(zbar_image_t *);
    void (*image_set_format)(zbar_image_t *, unsigned long);
    void (*image_set_size)(zbar_image_t *, unsigned, unsigned);
    void (*image_set_data)(zbar_image_t *, const void *, unsigned long, void (*)(zbar_image_t *));
    int (*scan_image)(zbar_image_scanner_t *, zbar_image_t *);
    const zbar_symbol_t *(*first_symbol)(const zbar_image_t *);
    const zbar_symbol_t *(*symbol_next)(const zbar_symbol_t *);
    int (*symbol_get_type)(const zbar_symbol_t *);
    const char *(*symbol_get_data)(const zbar_symbol_t *);
    unsigned (*symbol_get_data_length)(const zbar_symbol_t *);
} zb;

static pthread_once_t once = PTHREAD_ONCE_INIT;
static int zbarReady;

#define ZB_SYM(field, name) \
    if ((*(void **)&zb.field = dlsym(lib, name)) == NULL) return

static void load_zbar(void)
{
    void *lib = dlopen("libzbar.so.0", RTLD_NOW | RTLD_LOCAL);
    if (lib == NULL) {
        lib = dlopen("libzbar.so", RTLD_NOW | RTLD_LOCAL);
    }
    if (lib == NULL) {
        return;
    }
    ZB_SYM(scanner_create, "zbar_image_scanner_create");
    ZB_SYM(scanner_destroy, "zbar_image_scanner_destroy");
    ZB_SYM(scanner_set_config, "zbar_image_scanner_set_config");
    ZB_SYM(image_create, "zbar_image_create");
    ZB_SYM(image_destroy, "zbar_image_destroy");
    ZB_SYM(image_set_format, "zbar_image_set_format");
    ZB_SYM(image_set_size, "zbar_image_set_size");
    ZB_SYM(image_set_data, "zbar_image_set_data");
    ZB_SYM(scan_image, "zbar_scan_image");
    ZB_SYM(first_symbol, "zbar_image_first_symbol");
    ZB_SYM(symbol_next, "zbar_symbol_next");
    ZB_SYM(symbol_get_type, "zbar_symbol_get_type");
    ZB_SYM(symbol_get_data, "zbar_symbol_get_data");
    ZB_SYM(symbol_get_data_length, "zbar_symbol_get_data_length");
    zbarReady = 1;
}

int idr_qr_decode(const uint8_t *gray, int w, int h, char **text, size_t *len)
{
    zbar_image_scanner_t *sc;
    zbar_image_t *im;
    const zbar_symbol_t *s;
    int rc = 1;

    *text = NULL;
    *len = 0;
    pthread_once(&once, load_zbar);
    if (!zbarReady) {
        return 2;
    }
    sc = zb.scanner_create();
    im = zb.image_create();
    if (sc == NULL || im == NULL) {
        if (sc) zb.scanner_destroy(sc);
        if (im) zb.image_destroy(im);
        return 3;
    }
    zb.scanner_set_config(sc, 0, ZBAR_CFG_ENABLE, 0);
    zb.scanner_set_config(sc, ZBAR_QRCODE, ZBAR_CFG_ENABLE, 1);
    zb.image_set_format(im, ZBAR_Y800);
    zb.image_set_size(im, (unsigned)w, (unsigned)h);
    zb.image_set_data(im, gray, (unsigned long)w * h, NULL); /* the caller keeps the pixels */
    if (zb.scan_image(sc, im) > 0) {
        for (s = zb.first_symbol(im); s != NULL; s = zb.symbol_next(s)) {
            const char *d;
            unsigned n;
            if (zb.symbol_get_type(s) != ZBAR_QRCODE) continue;
            d = zb.symbol_get_data(s);
            n = zb.symbol_get_data_length(s);
            *text = (char *)malloc(n + 1);
            if (*text == NULL) {
                rc = 3;
                break;
            }
            memcpy(*text, d, n);
            (*text)[n] = 0;
            *len = n;
            rc = 0;
            break;
        }
    }
    zb.image_destroy(im);
    zb.scanner_destroy(sc);
    return rc;
}
