/* Stand-in for libspeex_jni (com.belmevia.codecs.CodecSpeex and com.belmevia.enhance.EchoCancellation).
 * Not Speex: a frame of 16 bit samples is coded as one G.711 u-law byte per sample, and decoded back.
 * The echo canceller passes the microphone signal through unchanged; its FFT is the identity. */
#include "stub.h"

static int quality = 8, complexity = 3;

#define CLS com_belmevia_codecs_CodecSpeex
FN(jboolean, open)(JNIEnv *env, jobject self) { return JNI_TRUE; }
FN(jboolean, close)(JNIEnv *env, jobject self) { return JNI_TRUE; }
FN(jint, setEnhance)(JNIEnv *env, jobject self, jint enhance) { return enhance; }
FN(void, setQuality)(JNIEnv *env, jobject self, jint q) { quality = q; }
FN(void, setComplexity)(JNIEnv *env, jobject self, jint c) { complexity = c; }

FN(jint, encode)(JNIEnv *env, jobject self, jshortArray in, jbyteArray out) {
    jshort *s = SHORTS(env, in); jbyte *b = BYTES(env, out);
    int n = ulaw_pack(s, ALEN(env, in), b, ALEN(env, out));
    PUT_BYTES(env, out, b); (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return n;
}

FN(jint, fastEncode)(JNIEnv *env, jobject self, jobject in, jobject out) {
    return ulaw_pack((jshort *)BUF(env, in), BUFLEN(env, in) / 2, BUF(env, out), BUFLEN(env, out));
}

FN(jint, encodeDirectBuffer)(JNIEnv *env, jobject self, jshortArray in, jobject out) {
    jshort *s = SHORTS(env, in);
    int n = ulaw_pack(s, ALEN(env, in), BUF(env, out), BUFLEN(env, out));
    (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT);
    return n;
}

FN(jint, decode)(JNIEnv *env, jobject self, jbyteArray in, jint insize, jshortArray out) {
    jbyte *b = BYTES(env, in); jshort *s = SHORTS(env, out);
    int n = ulaw_unpack(b, insize < ALEN(env, in) ? insize : ALEN(env, in), s, ALEN(env, out));
    PUT_SHORTS(env, out, s); (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return n;
}

FN(jint, fastDecode)(JNIEnv *env, jobject self, jobject in, jint insize, jobject out) {
    return ulaw_unpack(BUF(env, in), insize, (jshort *)BUF(env, out), BUFLEN(env, out) / 2);
}

FN(jint, decodeDirectBuffer)(JNIEnv *env, jobject self, jobject in, jint insize, jshortArray out) {
    jshort *s = SHORTS(env, out);
    int n = ulaw_unpack(BUF(env, in), insize, s, ALEN(env, out));
    PUT_SHORTS(env, out, s);
    return n;
}
#undef CLS

#define CLS com_belmevia_enhance_EchoCancellation
static int echo_delay_ms, frame_len, filter_len;

static void copy_shorts(JNIEnv *env, jshortArray from, jshortArray to) {
    int n = ALEN(env, from) < ALEN(env, to) ? ALEN(env, from) : ALEN(env, to);
    jshort *s = SHORTS(env, from);
    (*env)->SetShortArrayRegion(env, to, 0, n, s);
    (*env)->ReleaseShortArrayElements(env, from, s, JNI_ABORT);
}

FN(jboolean, open)(JNIEnv *env, jobject self) { return JNI_TRUE; }
FN(jboolean, close)(JNIEnv *env, jobject self) { return JNI_TRUE; }
FN(void, init)(JNIEnv *env, jobject self, jint frameLen, jint filterLen) { frame_len = frameLen; filter_len = filterLen; }
FN(void, reset)(JNIEnv *env, jobject self) { echo_delay_ms = 0; }
FN(jlong, fftInitInternal)(JNIEnv *env, jobject self, jint len) {
    jlong h = NEW_HANDLE(int);
    *HANDLE(int, h) = len;
    return h;
}
FN(void, fftDestroyInternal)(JNIEnv *env, jobject self, jlong h) { free(HANDLE(int, h)); }
FN(void, fft)(JNIEnv *env, jobject self, jlong h, jshortArray in, jshortArray out) { copy_shorts(env, in, out); }
FN(void, ifft)(JNIEnv *env, jobject self, jlong h, jshortArray in, jshortArray out) { copy_shorts(env, in, out); }
FN(void, echoCancellation)(JNIEnv *env, jobject self, jshortArray ref, jshortArray mic, jshortArray out) { copy_shorts(env, mic, out); }
FN(void, echoCancellationWithError)(JNIEnv *env, jobject self, jshortArray ref, jshortArray mic, jshortArray out, jshortArray error) {
    int i, n = ALEN(env, error);
    jshort *e = SHORTS(env, error);
    copy_shorts(env, mic, out);
    for (i = 0; i < n; i++) e[i] = 0;
    PUT_SHORTS(env, error, e);
}
FN(void, echoCapture)(JNIEnv *env, jobject self, jshortArray mic, jshortArray out) { copy_shorts(env, mic, out); }
FN(void, echoPlayback)(JNIEnv *env, jobject self, jshortArray ref) { }
FN(void, preprocessRun)(JNIEnv *env, jobject self, jshortArray rec) { }
FN(void, initEchoDelay)(JNIEnv *env, jobject self, jint latencyMS) { echo_delay_ms = latencyMS; }
FN(jint, getEchoDelay)(JNIEnv *env, jobject self, jshortArray playback, jshortArray record) { return echo_delay_ms; }
#undef CLS
