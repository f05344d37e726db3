/* Stand-in for libnative_video (com.belmevia.lib.android.nativevideo.NativeVideo). The "encoder" passes the raw frame
 * through (every frame a key frame), the "decoder" gives it back at the size the encoder was started with; deinterlace,
 * YUV 4:2:0 to RGB, NV12 scaling and rotation do the real pixel work. */
#include "stub.h"

#define CLS com_belmevia_lib_android_nativevideo_NativeVideo
typedef struct { int width, height, fps, color, orientation, last_type, last_size; long bitrate; } Video;

static unsigned char clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : (unsigned char)v; }

static void frame_info(JNIEnv *env, jintArray info, Video *v, int size) {
    jint vals[3];
    vals[0] = v->width; vals[1] = v->height; vals[2] = size;
    if (info) (*env)->SetIntArrayRegion(env, info, 0, ALEN(env, info) < 3 ? ALEN(env, info) : 3, vals);
}

FN(jint, hardTest)(JNIEnv *env, jobject self) { return 0; }

FN(jlong, start)(JNIEnv *env, jobject self, jint w, jint h, jint fps, jlong bitrate, jint color, jint orientation) {
    jlong handle = NEW_HANDLE(Video);
    Video *v = HANDLE(Video, handle);
    v->width = w; v->height = h; v->fps = fps; v->bitrate = bitrate; v->color = color; v->orientation = orientation;
    return handle;
}

FN(jint, stop)(JNIEnv *env, jobject self, jlong handle) { free(HANDLE(Video, handle)); return 0; }

FN(jint, resetEncoder)(JNIEnv *env, jobject self, jlong handle, jint w, jint h, jlong bitrate) {
    Video *v = HANDLE(Video, handle);
    v->width = w; v->height = h; v->bitrate = bitrate;
    return 0;
}

FN(jint, encode)(JNIEnv *env, jobject self, jlong handle, jbyteArray in, jbyteArray out, jint w, jint h, jint fps, jint bitrate,
                 jboolean forceKeyFrame) {
    Video *v = HANDLE(Video, handle);
    int n = ALEN(env, in) < ALEN(env, out) ? ALEN(env, in) : ALEN(env, out);
    jbyte *b = BYTES(env, in);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    v->width = w; v->height = h; v->last_type = 1; v->last_size = n;
    return n;
}

FN(jint, getLastEncodedFrameType)(JNIEnv *env, jobject self, jlong handle) { return HANDLE(Video, handle)->last_type; }

FN(jint, peekEncodedFrameInfo)(JNIEnv *env, jobject self, jlong handle, jbyteArray frame, jlong timeout, jintArray info) {
    frame_info(env, info, HANDLE(Video, handle), ALEN(env, frame));
    return ALEN(env, frame);
}

/* the decoded frame is the encoded one (raw NV21/I420), into oBuffer when it is large enough */
FN(jbyteArray, decode)(JNIEnv *env, jobject self, jlong handle, jint frameNumber, jbyteArray in, jbyteArray out, jlong ts,
                       jintArray info) {
    int n = ALEN(env, in);
    jbyte *b;
    if (!out || ALEN(env, out) < n) out = (*env)->NewByteArray(env, n);
    b = BYTES(env, in);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    frame_info(env, info, HANDLE(Video, handle), n);
    return out;
}

FN(jobject, decodeDirectBuffer)(JNIEnv *env, jobject self, jlong handle, jint frameNumber, jbyteArray in, jobject out, jlong ts,
                                jintArray info) {
    int n = ALEN(env, in) < BUFLEN(env, out) ? ALEN(env, in) : BUFLEN(env, out);
    (*env)->GetByteArrayRegion(env, in, 0, n, BUF(env, out));
    frame_info(env, info, HANDLE(Video, handle), n);
    return out;
}

/* bob deinterlacing: each odd line becomes a copy of the even line above it */
FN(void, deinterlace)(JNIEnv *env, jobject self, jbyteArray buffer, jint w, jint h) {
    jbyte *b = BYTES(env, buffer);
    int y;
    for (y = 1; y < h && (y + 1) * w <= ALEN(env, buffer); y += 2) memcpy(b + y * w, b + (y - 1) * w, w);
    PUT_BYTES(env, buffer, b);
}

/* planar YUV 4:2:0 (I420) to packed RGB, 3 bytes a pixel */
FN(void, yuv420ToRgb)(JNIEnv *env, jobject self, jbyteArray yuv, jint w, jint h, jint stride, jbyteArray rgb) {
    unsigned char *in = (unsigned char *)BYTES(env, yuv), *out = (unsigned char *)BYTES(env, rgb);
    int x, y, cs = (stride + 1) / 2, ch = (h + 1) / 2;
    if (ALEN(env, yuv) >= stride * h + 2 * cs * ch && ALEN(env, rgb) >= 3 * w * h) {
        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                int c = in[y * stride + x] - 16, d = in[stride * h + (y / 2) * cs + x / 2] - 128;
                int e = in[stride * h + cs * ch + (y / 2) * cs + x / 2] - 128;
                unsigned char *p = out + 3 * (y * w + x);
                p[0] = clamp((298 * c + 409 * e + 128) >> 8);
                p[1] = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
                p[2] = clamp((298 * c + 516 * d + 128) >> 8);
            }
        }
    }
    PUT_BYTES(env, rgb, (jbyte *)out);
    (*env)->ReleaseByteArrayElements(env, yuv, (jbyte *)in, JNI_ABORT);
}

/* nearest-neighbour scaling of one 8 bit plane */
FN(void, scaleNV12)(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst, jint w, jint h, jint dw, jint dh, jint srcStride,
                    jint dstStride) {
    jbyte *s = BYTES(env, src), *d = BYTES(env, dst);
    int x, y;
    if (dw > 0 && dh > 0 && ALEN(env, src) >= srcStride * h && ALEN(env, dst) >= dstStride * dh) {
        for (y = 0; y < dh; y++)
            for (x = 0; x < dw; x++) d[y * dstStride + x] = s[(y * h / dh) * srcStride + x * w / dw];
    }
    PUT_BYTES(env, dst, d);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}

/* clockwise rotation of an NV12 frame: the luma plane pixel by pixel, the chroma plane in U/V pairs */
FN(void, rotateNV12Degree90)(JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst, jint w, jint h) {
    jbyte *s = BYTES(env, src), *d = BYTES(env, dst);
    int x, y, cw = w / 2, chh = h / 2, size = w * h + 2 * cw * chh;
    if (ALEN(env, src) >= size && ALEN(env, dst) >= size) {
        for (y = 0; y < h; y++)
            for (x = 0; x < w; x++) d[x * h + (h - 1 - y)] = s[y * w + x];
        for (y = 0; y < chh; y++) {
            for (x = 0; x < cw; x++) {
                int to = w * h + 2 * (x * chh + (chh - 1 - y)), from = w * h + 2 * (y * cw + x);
                d[to] = s[from];
                d[to + 1] = s[from + 1];
            }
        }
    }
    PUT_BYTES(env, dst, d);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
}
