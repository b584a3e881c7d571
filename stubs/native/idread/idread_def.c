/*
 * Stand-in for libERProIdRead (jp.co.talnotix.ocr.idread): the sheet definitions. SetDefinition
 * takes UTF-8 XML of this form (the stand-in OCR server serves it, base64 encoded, from
 * getDefinition2):
 *
 *   <definition id="MyNumberPersonalCard" number="11" width="856" height="540">
 *     <field name="Name" x="150" y="40" width="500" height="60"/>
 *     ...
 *   </definition>
 *
 * width/height give the card's size in the definition's pixels (default 856 x 540, i.e. 85.6 x 54
 * mm at 10 px/mm); a field's x, y, width, height (left, top also accepted) are in those pixels, or
 * fractions of the card's size when written with a decimal point and at most 1.0. number (or a
 * numeric id), when 8 or more, is the number SetDefinition returns; otherwise numbers are given
 * from 100 up. name (or else id) names the definition. Loading a definition with the same number
 * or name again replaces it. Sheet ID -1 is a built-in driving-licence layout with the fields
 * LicenseParser reads (the server's DriverLicense.xml).
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "idread.h"

#define IDR_MAX_DEFS 32
#define IDR_MIN_NUMBER 8

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static idr_def defs[IDR_MAX_DEFS];
static int nDefs;
static int nextNumber = 100;

/* driving licence, 856 x 540: the layout of the OCR stand-in server's DriverLicense.xml */
static const idr_def LICENCE = {
    -1, "DriverLicense", 856, 540, 7,
    {
        {"Name", 70, 35, 430, 55},
        {"BirthDate", 510, 35, 330, 55},
        {"Address", 70, 100, 770, 55},
        {"LicenseCode", 60, 385, 400, 55},
        {"Limitation", 30, 215, 560, 55},
        {"Issue", 70, 160, 380, 45},
        {"Commission", 470, 470, 270, 50},
    }
};

/* value of attribute `name` inside the tag text [p, end); 0 if absent */
static int attr(const char *p, const char *end, const char *name, char *out, size_t outLen)
{
    size_t nl = strlen(name);
    while (p < end) {
        const char *q;
        char quote;
        size_t n = 0;
        while (p < end && (*p == ' ' || *p == '\t' || *p == '\r' || *p == '\n')) p++;
        q = p;
        while (q < end && *q != '=' && *q != ' ' && *q != '\t' && *q != '\r' && *q != '\n' && *q != '/' && *q != '>') q++;
        if (q >= end || *q != '=') {
            p = q + 1;
            continue;
        }
        if (q + 1 >= end || (q[1] != '"' && q[1] != '\'')) {
            p = q + 1;
            continue;
        }
        quote = q[1];
        {
            const char *v = q + 2, *ve = v;
            while (ve < end && *ve != quote) ve++;
            if ((size_t)(q - p) == nl && strncmp(p, name, nl) == 0) {
                /* copy, decoding the five predefined entities */
                while (v < ve && n + 1 < outLen) {
                    if (*v == '&') {
                        static const char *ent[5] = {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"};
                        static const char rep[5] = {'&', '<', '>', '"', '\''};
                        int k, done = 0;
                        for (k = 0; k < 5 && !done; k++) {
                            size_t el = strlen(ent[k]);
                            if ((size_t)(ve - v) >= el && strncmp(v, ent[k], el) == 0) {
                                out[n++] = rep[k];
                                v += el;
                                done = 1;
                            }
                        }
                        if (done) continue;
                    }
                    out[n++] = *v++;
                }
                out[n] = 0;
                return 1;
            }
            p = ve + 1;
        }
    }
    return 0;
}

static int attr_num(const char *p, const char *end, const char *name, double *v, int *fraction)
{
    char buf[64];
    char *e;
    if (!attr(p, end, name, buf, sizeof buf)) return 0;
    *v = strtod(buf, &e);
    if (e == buf) return 0;
    if (fraction) *fraction = strchr(buf, '.') != NULL && *v <= 1.0;
    return 1;
}

/* next tag named `tag` at or after p: sets [*ts, *te) to its attribute text; 0 if none */
static int next_tag(const char *p, const char *end, const char *tag, const char **ts, const char **te)
{
    size_t tl = strlen(tag);
    while (p < end) {
        const char *lt = memchr(p, '<', (size_t)(end - p));
        const char *gt;
        if (lt == NULL) return 0;
        gt = memchr(lt, '>', (size_t)(end - lt));
        if (gt == NULL) return 0;
        if ((size_t)(gt - lt) > tl && strncmp(lt + 1, tag, tl) == 0
                && (lt[1 + tl] == ' ' || lt[1 + tl] == '/' || lt[1 + tl] == '>'
                    || lt[1 + tl] == '\t' || lt[1 + tl] == '\r' || lt[1 + tl] == '\n')) {
            *ts = lt + 1 + tl;
            *te = gt;
            return 1;
        }
        p = gt + 1;
    }
    return 0;
}

int idr_def_load(const char *xml, size_t len)
{
    const char *end = xml + len, *ts, *te, *p;
    idr_def d;
    double v;
    int i, slot = -1, number;

    if (xml == NULL || !next_tag(xml, end, "definition", &ts, &te)) {
        return -1;
    }
    memset(&d, 0, sizeof d);
    d.width = 856;
    d.height = 540;
    if (!attr(ts, te, "name", d.name, sizeof d.name)) attr(ts, te, "id", d.name, sizeof d.name);
    if (attr_num(ts, te, "width", &v, NULL) && v > 0) d.width = v;
    if (attr_num(ts, te, "height", &v, NULL) && v > 0) d.height = v;
    d.number = (attr_num(ts, te, "number", &v, NULL) || attr_num(ts, te, "id", &v, NULL)) && v >= IDR_MIN_NUMBER && v < 1000000 ? (int)v : 0;

    p = te;
    while (d.nFields < IDR_MAX_FIELDS && next_tag(p, end, "field", &ts, &te)) {
        idr_field *f = &d.fields[d.nFields];
        double x = 0, y = 0, w = 0, h = 0;
        int fx = 0, fy = 0, fw = 0, fh = 0;
        p = te;
        if (!attr(ts, te, "name", f->name, sizeof f->name) || f->name[0] == 0) continue;
        if (!attr_num(ts, te, "x", &x, &fx)) attr_num(ts, te, "left", &x, &fx);
        if (!attr_num(ts, te, "y", &y, &fy)) attr_num(ts, te, "top", &y, &fy);
        if (!attr_num(ts, te, "width", &w, &fw)) attr_num(ts, te, "w", &w, &fw);
        if (!attr_num(ts, te, "height", &h, &fh)) attr_num(ts, te, "h", &h, &fh);
        f->x = fx ? x * d.width : x;
        f->y = fy ? y * d.height : y;
        f->w = fw ? w * d.width : w;
        f->h = fh ? h * d.height : h;
        if (f->w <= 0 || f->h <= 0) continue;
        d.nFields++;
    }
    if (d.nFields == 0) {
        return -2;
    }

    pthread_mutex_lock(&lock);
    for (i = 0; i < nDefs; i++) {
        if ((d.number != 0 && defs[i].number == d.number)
                || (d.number == 0 && d.name[0] != 0 && strcmp(defs[i].name, d.name) == 0)) {
            slot = i;
            break;
        }
    }
    if (slot < 0) {
        if (nDefs == IDR_MAX_DEFS) {
            /* full: the oldest goes */
            memmove(&defs[0], &defs[1], sizeof(idr_def) * (IDR_MAX_DEFS - 1));
            nDefs--;
        }
        slot = nDefs++;
        if (d.number == 0) d.number = nextNumber++;
    } else if (d.number == 0) {
        d.number = defs[slot].number;
    }
    defs[slot] = d;
    number = d.number;
    pthread_mutex_unlock(&lock);
    return number;
}

int idr_def_get(int number, idr_def *out)
{
    int i, rc = -1;
    if (number == -1) {
        *out = LICENCE;
        return 0;
    }
    pthread_mutex_lock(&lock);
    for (i = 0; i < nDefs; i++) {
        if (defs[i].number == number) {
            *out = defs[i];
            rc = 0;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return rc;
}
