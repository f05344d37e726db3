/* Shared by the native stand-ins of stubs/native: JNI name building and the plain work they share
 * (G.711 u-law in place of the codecs, array and direct-buffer access). */
#ifndef STUB_H
#define STUB_H
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>

#define CAT2(a, b) a##b
#define CAT(a, b) CAT2(a, b)
/* FN(type, name) -> type Java_<CLS>_<name>; CLS is the mangled class name, defined by each source */
#define FN(type, name) JNIEXPORT type JNICALL CAT(CAT(CAT(Java_, CLS), _), name)

static inline unsigned char ulaw_encode(short pcm) {
    int sign = (pcm >> 8) & 0x80, exp = 7, mask;
    int s = pcm < 0 ? -(int)pcm : pcm;
    if (s > 32635) s = 32635;
    s += 0x84;
    for (mask = 0x4000; (s & mask) == 0 && exp > 0; exp--, mask >>= 1) { }
    return (unsigned char)~(sign | (exp << 4) | ((s >> (exp + 3)) & 0x0f));
}

static inline short ulaw_decode(unsigned char u) {
    int t;
    u = ~u;
    t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (short)((u & 0x80) ? 0x84 - t : t - 0x84);
}

/* samples -> u-law bytes; returns the bytes written */
static inline int ulaw_pack(const jshort *in, int n, jbyte *out, int cap) {
    int i;
    if (n > cap) n = cap;
    for (i = 0; i < n; i++) out[i] = (jbyte)ulaw_encode(in[i]);
    return n;
}

/* u-law bytes -> samples; returns the samples written */
static inline int ulaw_unpack(const jbyte *in, int n, jshort *out, int cap) {
    int i;
    if (n > cap) n = cap;
    for (i = 0; i < n; i++) out[i] = ulaw_decode((unsigned char)in[i]);
    return n;
}

#define BUF(env, b) ((jbyte *)(*(env))->GetDirectBufferAddress(env, b))
#define BUFLEN(env, b) ((int)(*(env))->GetDirectBufferCapacity(env, b))
#define ALEN(env, a) ((a) ? (int)(*(env))->GetArrayLength(env, a) : 0)
#define SHORTS(env, a) ((*(env))->GetShortArrayElements(env, a, NULL))
#define BYTES(env, a) ((*(env))->GetByteArrayElements(env, a, NULL))
#define PUT_SHORTS(env, a, p) ((*(env))->ReleaseShortArrayElements(env, a, p, 0))
#define PUT_BYTES(env, a, p) ((*(env))->ReleaseByteArrayElements(env, a, p, 0))

/* a handle is a pointer to a calloc'ed struct, handed to Java as a long */
#define NEW_HANDLE(type) ((jlong)(intptr_t)calloc(1, sizeof(type)))
#define HANDLE(type, h) ((type *)(intptr_t)(h))

/* decodeBytes (u-law to 16 bit little-endian PCM bytes), encodeDirectBuffer and decodeDirectBuffer of the u-law
 * codec stand-ins; CLS is defined by the source */
#define ULAW_BYTES_AND_BUFFERS \
FN(jint, decodeBytes)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out) { \
    jbyte *b = BYTES(env, in); jbyte *o = BYTES(env, out); \
    int i, n = ALEN(env, in) < ALEN(env, out) / 2 ? ALEN(env, in) : ALEN(env, out) / 2; \
    for (i = 0; i < n; i++) { \
        short v = ulaw_decode((unsigned char)b[i]); \
        o[2 * i] = (jbyte)(v & 0xff); \
        o[2 * i + 1] = (jbyte)(v >> 8); \
    } \
    PUT_BYTES(env, out, o); (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT); \
    return 2 * n; \
} \
\
FN(jint, encodeDirectBuffer)(JNIEnv *env, jobject self, jshortArray in, jobject out) { \
    jshort *s = SHORTS(env, in); \
    int n = ulaw_pack(s, ALEN(env, in), BUF(env, out), BUFLEN(env, out)); \
    (*env)->ReleaseShortArrayElements(env, in, s, JNI_ABORT); \
    return n; \
} \
\
FN(jint, decodeDirectBuffer)(JNIEnv *env, jobject self, jobject in, jshortArray out) { \
    jshort *s = SHORTS(env, out); \
    int n = ulaw_unpack(BUF(env, in), BUFLEN(env, in), s, ALEN(env, out)); \
    PUT_SHORTS(env, out, s); \
    return n; \
}

#endif
