/*
 * Stand-in for the face-analysis libraries that com.ixdadex.okao loads: JNI helpers shared by the
 * six libraries. They read and write the Java holder objects (Int, Long, Point, Rect, DetectionInfo)
 * through their accessor methods, found by name on the object's own class; where a class has no
 * such method they fall back to its field of the usual name (value, x, y, left, top, right, bottom).
 */
#ifndef OKAO_JNI_H
#define OKAO_JNI_H

#include <jni.h>
#include "okao_core.h"

#define OKJ_POINT_CLASS "com/ixdadex/okao/Point"

int okj_set_int(JNIEnv *env, jobject holder, jint v);
int okj_get_int(JNIEnv *env, jobject holder, jint *v);
int okj_set_long(JNIEnv *env, jobject holder, jlong v);
int okj_get_long(JNIEnv *env, jobject holder, jlong *v);
int okj_set_point(JNIEnv *env, jobject pt, int x, int y);
int okj_get_point(JNIEnv *env, jobject pt, int *x, int *y);
int okj_get_rect(JNIEnv *env, jobject rect, int v[4]);
int okj_set_rect(JNIEnv *env, jobject rect, const int v[4]);
int okj_set_info(JNIEnv *env, jobject info, const ok_face *f);
int okj_get_info(JNIEnv *env, jobject info, ok_face *f);
/* writes n points into the array, creating Point objects for null slots; n is cut to its length */
int okj_put_points(JNIEnv *env, jobjectArray arr, const int *x, const int *y, int n);
/* reads up to n points, missing ones as (-1,-1); returns how many were read */
int okj_take_points(JNIEnv *env, jobjectArray arr, int *x, int *y, int n);
int okj_put_ints(JNIEnv *env, jintArray arr, const int *v, int n);
int okj_take_ints(JNIEnv *env, jintArray arr, int *v, int n);

/* writes a version pair into two Int holders */
int okj_version(JNIEnv *env, jobject major, jobject minor, int vMajor, int vMinor);

#endif
