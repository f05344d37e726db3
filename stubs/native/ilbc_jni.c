/* Stand-in for libilbc_jni (com.belmevia.codecs.CodecILBC). Not iLBC: each 16 bit sample is coded as one G.711
 * u-law byte (two to a short where the coded frame is a short array), and decoded back. */
#include "stub.h"

#define CLS com_belmevia_codecs_CodecILBC
FN(jboolean, open)(JNIEnv *env, jobject self, jint ms, jint sr) { return JNI_TRUE; }
FN(jboolean, close)(JNIEnv *env, jobject self) { return JNI_TRUE; }

FN(jint, encode)(JNIEnv *env, jobject self, jshortArray in, jshortArray out) {
    jshort *s = SHORTS(env, in); jshort *o = SHORTS(env, out);
    int n = ulaw_pack(s, ALEN(env, in), (jbyte *)o, 2 * ALEN(env, out));
    PUT_SHORTS(env, out, o); (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return n;
}

FN(jint, decode)(JNIEnv *env, jobject self, jshortArray in, jshortArray out) {
    jshort *b = SHORTS(env, in); jshort *s = SHORTS(env, out);
    int n = ulaw_unpack((jbyte *)b, 2 * ALEN(env, in), s, ALEN(env, out));
    PUT_SHORTS(env, out, s); (*env)->ReleaseShortArrayElements(env, in, b, JNI_ABORT);
    return n;
}

ULAW_BYTES_AND_BUFFERS
