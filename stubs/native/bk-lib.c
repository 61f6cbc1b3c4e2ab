/*
 * Stand-in for libbk-lib.so, the native part of com.telririx.bklib.utils.NativeUtils, which is not in
 * the project. It holds no key or hidden value of the program: the "state" request header is built
 * from the arguments alone, and the stub server checks it the same way.
 *  - getState(sys, time, json): "sys.time.h", h = FNV-1a 32-bit hash of json in hex.
 *  - getNorsavioState(sys, time): "sys.time".
 * getDownAddr has no caller and is not implemented.
 */
#include <jni.h>
#include <stdio.h>

static const char *str(JNIEnv *env, jstring s) { return s ? (*env)->GetStringUTFChars(env, s, NULL) : ""; }
static void rel(JNIEnv *env, jstring s, const char *c) { if (s) (*env)->ReleaseStringUTFChars(env, s, c); }

JNIEXPORT jstring JNICALL Java_com_telririx_bklib_utils_NativeUtils_getState(JNIEnv *env, jclass cls, jstring sys, jstring time, jstring json) {
    const char *sysStr = str(env, sys), *timeStr = str(env, time), *jsonStr = str(env, json);
    unsigned int h = 2166136261u;
    for (const unsigned char *p = (const unsigned char *) jsonStr; *p; p++) { h ^= *p; h *= 16777619u; }
    char buf[512];
    snprintf(buf, sizeof buf, "%s.%s.%08x", sysStr, timeStr, h);
    rel(env, sys, sysStr); rel(env, time, timeStr); rel(env, json, jsonStr);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_telririx_bklib_utils_NativeUtils_getNorsavioState(JNIEnv *env, jclass cls, jstring sys, jstring time) {
    const char *sysStr = str(env, sys), *timeStr = str(env, time);
    char buf[512];
    snprintf(buf, sizeof buf, "%s.%s", sysStr, timeStr);
    rel(env, sys, sysStr); rel(env, time, timeStr);
    return (*env)->NewStringUTF(env, buf);
}
