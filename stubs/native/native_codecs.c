/* Stand-in for libnative_codecs (com.belmevia.lib.android.nativecodecs.NativeCodecs): byte swapping and colour
 * conversion. ARGB is libyuv's (bytes B,G,R,A), RGBA is bytes R,G,B,A; YUV is BT.601 video range, J420 full range.
 * Each call returns the bytes written, or -1 when the output is too small. */
#include "stub.h"

#define CLS com_belmevia_lib_android_nativecodecs_NativeCodecs
enum { I420, NV12, NV21 };

static unsigned char clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : (unsigned char)v; }

static int argb_to_yuv(const unsigned char *in, unsigned char *out, int cap, int w, int h, int layout, int full) {
    int x, y, cw = (w + 1) / 2, chh = (h + 1) / 2, size = w * h + 2 * cw * chh;
    unsigned char *u = out + w * h, *v = u + cw * chh;
    if (!in || !out || cap < size) return -1;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            const unsigned char *p = in + 4 * (y * w + x);
            int b = p[0], g = p[1], r = p[2];
            out[y * w + x] = full ? clamp((77 * r + 150 * g + 29 * b + 128) >> 8) : clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            if ((x & 1) == 0 && (y & 1) == 0) {
                int cu = full ? ((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128 : ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                int cv = full ? ((128 * r - 107 * g - 21 * b + 128) >> 8) + 128 : ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                int i = (y / 2) * cw + x / 2;
                if (layout == I420) { u[i] = clamp(cu); v[i] = clamp(cv); }
                else { u[2 * i + (layout == NV21)] = clamp(cu); u[2 * i + (layout == NV12)] = clamp(cv); }
            }
        }
    }
    return size;
}

static int argb_to_rgba(const unsigned char *in, unsigned char *out, int cap, int w, int h) {
    int i;
    if (!in || !out || cap < 4 * w * h) return -1;
    for (i = 0; i < w * h; i++) {
        out[4 * i] = in[4 * i + 2]; out[4 * i + 1] = in[4 * i + 1]; out[4 * i + 2] = in[4 * i]; out[4 * i + 3] = in[4 * i + 3];
    }
    return 4 * w * h;
}

static int nv12_to_rgb(const unsigned char *in, unsigned char *out, int cap, int w, int h, int rgba) {
    int x, y, cw = (w + 1) / 2;
    if (!in || !out || cap < 4 * w * h) return -1;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            const unsigned char *uv = in + w * h + 2 * ((y / 2) * cw + x / 2);
            int c = in[y * w + x] - 16, d = uv[0] - 128, e = uv[1] - 128;
            unsigned char r = clamp((298 * c + 409 * e + 128) >> 8), g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
            unsigned char b = clamp((298 * c + 516 * d + 128) >> 8), *p = out + 4 * (y * w + x);
            p[0] = rgba ? r : b; p[1] = g; p[2] = rgba ? b : r; p[3] = 255;
        }
    }
    return 4 * w * h;
}

FN(jint, swap_1bytes)(JNIEnv *env, jobject self, jbyteArray buf, jint len) {
    jbyte *b = BYTES(env, buf);
    int i, n = len < ALEN(env, buf) ? len : ALEN(env, buf);
    for (i = 0; i + 1 < n; i += 2) { jbyte t = b[i]; b[i] = b[i + 1]; b[i + 1] = t; }
    PUT_BYTES(env, buf, b);
    return n;
}

#define ARRAYS(call) { \
    unsigned char *a = (*env)->GetPrimitiveArrayCritical(env, in, NULL), *o = (*env)->GetPrimitiveArrayCritical(env, out, NULL); \
    int r = (ALEN(env, in) < 4 * w * h) ? -1 : call; \
    (*env)->ReleasePrimitiveArrayCritical(env, out, o, 0); (*env)->ReleasePrimitiveArrayCritical(env, in, a, JNI_ABORT); \
    return r; }
#define BUFFERS(call) { \
    unsigned char *a = (unsigned char *)BUF(env, in), *o = (unsigned char *)BUF(env, out); \
    return (BUFLEN(env, in) < 4 * w * h) ? -1 : call; }

FN(jint, argb_1to_1i420)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint w, jint h) ARRAYS(argb_to_yuv(a, o, ALEN(env, out), w, h, I420, 0))
FN(jint, argb_1to_1j420)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint w, jint h) ARRAYS(argb_to_yuv(a, o, ALEN(env, out), w, h, I420, 1))
FN(jint, argb_1to_1nv21)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint w, jint h) ARRAYS(argb_to_yuv(a, o, ALEN(env, out), w, h, NV21, 0))
FN(jint, argb_1to_1nv12)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint w, jint h) ARRAYS(argb_to_yuv(a, o, ALEN(env, out), w, h, NV12, 0))
FN(jint, argb_1to_1rgba)(JNIEnv *env, jobject self, jbyteArray in, jbyteArray out, jint w, jint h) ARRAYS(argb_to_rgba(a, o, ALEN(env, out), w, h))
FN(jint, argb_1to_1i420_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) BUFFERS(argb_to_yuv(a, o, BUFLEN(env, out), w, h, I420, 0))
FN(jint, argb_1to_1j420_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) BUFFERS(argb_to_yuv(a, o, BUFLEN(env, out), w, h, I420, 1))
FN(jint, argb_1to_1nv21_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) BUFFERS(argb_to_yuv(a, o, BUFLEN(env, out), w, h, NV21, 0))
FN(jint, argb_1to_1nv12_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) BUFFERS(argb_to_yuv(a, o, BUFLEN(env, out), w, h, NV12, 0))
FN(jint, argb_1to_1rgba_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) BUFFERS(argb_to_rgba(a, o, BUFLEN(env, out), w, h))
FN(jint, nv12_1to_1argb_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) {
    unsigned char *a = (unsigned char *)BUF(env, in), *o = (unsigned char *)BUF(env, out);
    return BUFLEN(env, in) < w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2) ? -1 : nv12_to_rgb(a, o, BUFLEN(env, out), w, h, 0);
}
FN(jint, nv12_1to_1rgba_1buffered)(JNIEnv *env, jobject self, jobject in, jobject out, jint w, jint h) {
    unsigned char *a = (unsigned char *)BUF(env, in), *o = (unsigned char *)BUF(env, out);
    return BUFLEN(env, in) < w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2) ? -1 : nv12_to_rgb(a, o, BUFLEN(env, out), w, h, 1);
}
