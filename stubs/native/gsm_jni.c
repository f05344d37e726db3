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

ULAW_BYTES_AND_BUFFERS
