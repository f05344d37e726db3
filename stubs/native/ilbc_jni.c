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
