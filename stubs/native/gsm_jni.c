/* Stand-in for libgsm_jni (com.belmevia.codecs.CodecGSM). Not GSM 06.10: each 16 bit sample is coded as one G.711
 * u-law byte, and decoded back to samples (or to 16 bit little-endian PCM bytes). */
#include "stub.h"

#define CLS com_belmevia_codecs_CodecGSM
FN(jboolean, open)(JNIEnv *env, jobject self) { return JNI_TRUE; }
FN(jboolean, close)(JNIEnv *env, jobject self) { return JNI_TRUE; }

FN(jint, encode)(JNIEnv *env, jobject self, jshortArray in, jbyteArray out) {
    jshort *s = SHORTS(env, in); jbyte *b = BYTES(env, out);
    int n = ulaw_pack(s, ALEN(env, in), b, ALEN(env, out));
    PUT_BYTES(env, out, b); (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return n;
}

FN(jint, decode)(JNIEnv *env, jobject self, jbyteArray in, jshortArray out) {
    jbyte *b = BYTES(env, in); jshort *s = SHORTS(env, out);
    int n = ulaw_unpack(b, ALEN(env, in), s, ALEN(env, out));
    PUT_SHORTS(env, out, s); (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return n;
}

FN(jint, decodeBytes)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out) {
    jbyte *b = BYTES(env, in); jbyte *o = BYTES(env, out);
    int i, n = ALEN(env, in) < ALEN(env, out) / 2 ? ALEN(env, in) : ALEN(env, out) / 2;
    for (i = 0; i < n; i++) {
        short v = ulaw_decode((unsigned char)b[i]);
        o[2 * i] = (jbyte)(v & 0xff);
        o[2 * i + 1] = (jbyte)(v >> 8);
    }
    PUT_BYTES(env, out, o); (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return 2 * n;
}

FN(jint, encodeDirectBuffer)(JNIEnv *env, jobject self, jshortArray in, jobject out) {
    jshort *s = SHORTS(env, in);
    int n = ulaw_pack(s, ALEN(env, in), BUF(env, out), BUFLEN(env, out));
    (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return n;
}

FN(jint, decodeDirectBuffer)(JNIEnv *env, jobject self, jobject in, jshortArray out) {
    jshort *s = SHORTS(env, out);
    int n = ulaw_unpack(BUF(env, in), BUFLEN(env, in), s, ALEN(env, out));
    PUT_SHORTS(env, out, s);
    return n;
}
