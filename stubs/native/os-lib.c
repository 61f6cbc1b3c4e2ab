/*
 * Stand-in for libos-lib.so, the native part of cc.norsavio.oslib.utils.NativeUtils, which is not in
 * the project. It holds no key or hidden value of the program: it computes plain values from its inputs.
 *  - getAesIv(key): the 16-byte IV for AES/CBC keyed by a doc or template key: the key's bytes in
 *    reverse order, repeated to 16 bytes.
 *  - aesDecryptOBS(text): the stub server's storage-token encoding is plain Base64 of the token JSON;
 *    this decodes it.
 *  - getForwardConfigState(ts): the "LLM-State" header: "llm." followed by the timestamp.
 * Members that nothing calls are not implemented.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

JNIEXPORT jbyteArray JNICALL Java_cc_norsavio_oslib_utils_NativeUtils_getAesIv(JNIEnv *env, jclass cls, jstring key) {
    const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    size_t n = k ? strlen(k) : 0;
    jbyte iv[16];
    for (int i = 0; i < 16; i++) iv[i] = n ? (jbyte) k[n - 1 - (i % n)] : 0;
    if (k) (*env)->ReleaseStringUTFChars(env, key, k);
    jbyteArray out = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, out, 0, 16, iv);
    return out;
}

static int b64(char c) {
    if (c >= 'A' && c <= 'Z') return c - 'A';
    if (c >= 'a' && c <= 'z') return c - 'a' + 26;
    if (c >= '0' && c <= '9') return c - '0' + 52;
    if (c == '+' || c == '-') return 62;
    if (c == '/' || c == '_') return 63;
    return -1;
}

JNIEXPORT jstring JNICALL Java_cc_norsavio_oslib_utils_NativeUtils_aesDecryptOBS(JNIEnv *env, jclass cls, jstring text) {
    if (!text) return NULL;
    const char *s = (*env)->GetStringUTFChars(env, text, NULL);
    size_t n = strlen(s);
    char *out = malloc(n + 1);
    size_t o = 0;
    int bits = 0, acc = 0;
    for (size_t i = 0; i < n; i++) {
        int v = b64(s[i]);
        if (v < 0) continue;
        acc = (acc << 6) | v;
        bits += 6;
        if (bits >= 8) { bits -= 8; out[o++] = (char) ((acc >> bits) & 0xFF); }
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, text, s);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_cc_norsavio_oslib_utils_NativeUtils_getForwardConfigState(JNIEnv *env, jclass cls, jstring ts) {
    const char *t = ts ? (*env)->GetStringUTFChars(env, ts, NULL) : "";
    char buf[128];
    snprintf(buf, sizeof buf, "llm.%s", t);
    if (ts) (*env)->ReleaseStringUTFChars(env, ts, t);
    return (*env)->NewStringUTF(env, buf);
}
