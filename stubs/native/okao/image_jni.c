/*
 * Stand-in for the natives of com.ixdadex.okao.Image (createImage, deleteImageData, getImageData).
 * Image loads no library of its own, so these are linked into eOkaoCo and eOkao, the libraries the
 * callers load before making an image. An image handle is an ok_image (okao_core.h) holding the
 * bytes as given and their luminance plane, which the detection libraries read.
 */
#include <string.h>

#include "okao_jni.h"

JNIEXPORT jlong JNICALL Java_com_ixdadex_okao_Image_createImage(JNIEnv *env, jobject self,
        jbyteArray buf, jint w, jint h, jint depth)
{
    jsize len;
    jbyte *data;
    ok_image *im;
    (void)self;
    if (buf == NULL) {
        return 0;
    }
    len = (*env)->GetArrayLength(env, buf);
    data = (*env)->GetByteArrayElements(env, buf, NULL);
    if (data == NULL) {
        return 0;
    }
    im = ok_image_create((const uint8_t *)data, (size_t)len, w, h, depth);
    (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    return (jlong)(intptr_t)im;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Image_deleteImageData(JNIEnv *env, jobject self, jlong h)
{
    ok_image *im = (ok_image *)ok_handle(h, OK_MAGIC_IMAGE);
    (void)env; (void)self;
    if (im == NULL) {
        return OK_ERR_NOHANDLE;
    }
    ok_image_free(im);
    return OK_NORMAL;
}

JNIEXPORT jint JNICALL Java_com_ixdadex_okao_Image_getImageData(JNIEnv *env, jobject self, jlong h,
        jbyteArray out)
{
    ok_image *im = (ok_image *)ok_handle(h, OK_MAGIC_IMAGE);
    jsize len;
    (void)self;
    if (im == NULL) {
        return OK_ERR_NOHANDLE;
    }
    if (out == NULL) {
        return OK_ERR_INVALIDPARAM;
    }
    len = (*env)->GetArrayLength(env, out);
    if ((size_t)len < im->rawLen) {
        return OK_ERR_INVALIDPARAM;
    }
    (*env)->SetByteArrayRegion(env, out, 0, (jsize)im->rawLen, (const jbyte *)im->raw);
    return OK_NORMAL;
}
