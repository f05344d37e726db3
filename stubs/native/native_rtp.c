/* Stand-in for libnative_rtp (com.belmevia.lib.android.nativertp.jni.NativeRtp). A started session binds a UDP socket
 * to the local address and RTP port given to init and runs a thread that sends an RTP packet every 20 ms to the peers
 * of addRtpPeer (the payload type set, 160 bytes of G.711 silence, none while muted) and reads and counts what
 * arrives; the sound device is a stand-in, so nothing is played or captured. The rest is a record of what the app set
 * (options, tone, file playback and recording names); no decoded video frame ever arrives. The TCP tunnel socket is a
 * real socket: connect, write, read with a timeout (filling the peer's and the local IPv4 address and port),
 * keep-alive, close. */
#include "stub.h"
#include <errno.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <netinet/in.h>
#include <arpa/inet.h>
#include <unistd.h>

#define CLS com_belmevia_lib_android_nativertp_jni_NativeRtp
#define MAX_PEERS 8
typedef struct {
    char ip[64], recording[512];
    int port, payload, aec, high_aec, mute, mute_mic, mute_file, playing, tone, peers, rotation, bitrate;
    volatile int started;
    int fd;
    long received;
    struct sockaddr_in peer[MAX_PEERS];
    pthread_t thread;
    jlong tunnel, last_encoding_ms;
} Rtp;
typedef struct { int fd, connected; } Tcp;

#define CTX HANDLE(Rtp, context)

static void copy_string(JNIEnv *env, jstring s, char *to, size_t size) {
    const char *p = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(to, size, "%s", p ? p : "");
    if (p) (*env)->ReleaseStringUTFChars(env, s, p);
}

static jlong now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (jlong)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* every 20 ms: one packet of 160 samples (8 kHz) to each peer, unless muted; in between, reads what arrives */
static void *session(void *arg) {
    Rtp *r = arg;
    unsigned char p[12 + 160], in[2048];
    unsigned short seq = (unsigned short)rand();
    uint32_t ts = (uint32_t)rand(), ssrc = (uint32_t)rand() ^ (uint32_t)now_ms();
    jlong next = now_ms();
    struct pollfd f;
    int i, first = 1;
    f.fd = r->fd; f.events = POLLIN;
    while (r->started) {
        jlong now = now_ms();
        if (now >= next) {
            if (!r->mute && !r->mute_mic) {
                p[0] = 0x80; p[1] = (unsigned char)((r->payload & 0x7f) | (first ? 0x80 : 0));
                p[2] = seq >> 8; p[3] = seq & 0xff;
                p[4] = ts >> 24; p[5] = ts >> 16; p[6] = ts >> 8; p[7] = ts;
                p[8] = ssrc >> 24; p[9] = ssrc >> 16; p[10] = ssrc >> 8; p[11] = ssrc;
                memset(p + 12, r->payload == 8 ? 0xD5 : 0xFF, 160); /* A-law or u-law silence (u-law for all others) */
                for (i = 0; i < r->peers && i < MAX_PEERS; i++)
                    sendto(r->fd, p, sizeof p, 0, (struct sockaddr *)&r->peer[i], sizeof r->peer[i]);
                seq++; first = 0;
            }
            ts += 160; next += 20;
            continue;
        }
        if (poll(&f, 1, (int)(next - now)) > 0 && recv(r->fd, in, sizeof in, 0) >= 12) r->received++;
    }
    return NULL;
}

static int stop(Rtp *r) {
    if (!r->started) return 0;
    r->started = 0;
    pthread_join(r->thread, NULL);
    close(r->fd);
    return 0;
}

FN(jint, hardTest)(JNIEnv *env, jobject self) { return 0; }
FN(jlong, create)(JNIEnv *env, jobject self) { return NEW_HANDLE(Rtp); }
FN(jint, destroy)(JNIEnv *env, jobject self, jlong context) { stop(CTX); free(CTX); return 0; }

FN(jint, init)(JNIEnv *env, jobject self, jlong context, jstring ip, jint port, jint payload, jint aec) {
    copy_string(env, ip, CTX->ip, sizeof CTX->ip);
    CTX->port = port; CTX->payload = payload; CTX->aec = aec;
    return 0;
}

FN(jint, startSession)(JNIEnv *env, jobject self, jlong context, jboolean mute, jboolean bufferData) {
    struct sockaddr_in a;
    CTX->mute = mute;
    if (CTX->started) return 0;
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons((unsigned short)CTX->port);
    inet_pton(AF_INET, CTX->ip, &a.sin_addr);
    CTX->fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (CTX->fd < 0) return -errno;
    if (bind(CTX->fd, (struct sockaddr *)&a, sizeof a) != 0) { int e = errno; close(CTX->fd); return -e; }
    CTX->started = 1;
    if (pthread_create(&CTX->thread, NULL, session, CTX) != 0) { CTX->started = 0; close(CTX->fd); return -1; }
    return 0;
}
FN(jint, stopSession)(JNIEnv *env, jobject self, jlong context) { return stop(CTX); }
FN(jint, clearBuffers)(JNIEnv *env, jobject self, jlong context) { return 0; }

FN(jint, startRecording)(JNIEnv *env, jobject self, jlong context, jstring file) {
    copy_string(env, file, CTX->recording, sizeof CTX->recording);
    return 0;
}
FN(jint, stopRecording)(JNIEnv *env, jobject self, jlong context) { CTX->recording[0] = 0; return 0; }
FN(jboolean, isRecording)(JNIEnv *env, jobject self, jlong context) { return CTX->recording[0] != 0; }
FN(jstring, getRecordingFile)(JNIEnv *env, jobject self, jlong context) {
    return CTX->recording[0] ? (*env)->NewStringUTF(env, CTX->recording) : NULL;
}

FN(jint, startPlayingFile)(JNIEnv *env, jobject self, jlong context, jstring path, jfloat right, jfloat left) { CTX->playing = 1; return 0; }
FN(jint, stopPlayingFile)(JNIEnv *env, jobject self, jlong context) { CTX->playing = 0; return 0; }
FN(jboolean, isPlayingFile)(JNIEnv *env, jobject self, jlong context) { return CTX->playing; }
FN(jint, setMutePlayFile)(JNIEnv *env, jobject self, jlong context, jboolean v) { CTX->mute_file = v; return 0; }
FN(jint, setMuteMic)(JNIEnv *env, jobject self, jlong context, jboolean v) { CTX->mute_mic = v; return 0; }

FN(jint, setFloatOption)(JNIEnv *env, jobject self, jlong context, jint key, jfloat value) { return 0; }
FN(jint, setIntOption1)(JNIEnv *env, jobject self, jlong context, jint key, jint v1) { return 0; }
FN(jint, setIntOption2)(JNIEnv *env, jobject self, jlong context, jint key, jint v1, jint v2) { return 0; }

FN(jint, startToneEvent)(JNIEnv *env, jobject self, jlong context, jint tone, jint duration) { CTX->tone = tone; return 0; }
FN(jint, stopToneEvent)(JNIEnv *env, jobject self, jlong context) { CTX->tone = -1; return 0; }

FN(jobject, readDecodedVideoFrame)(JNIEnv *env, jobject self, jlong context, jintArray info) { return NULL; }
FN(jint, releaseByteBuffer)(JNIEnv *env, jobject self, jlong context, jobject buffer) { return 0; }
FN(jlong, getLastDecodedVideoFrameSsrc)(JNIEnv *env, jobject self, jlong context) { return 0; }
FN(jint, getLastDecodedVideoFrameOrientation)(JNIEnv *env, jobject self, jlong context) { return 0; }
FN(jint, setRotateCameraImage)(JNIEnv *env, jobject self, jlong context, jint rotation) { CTX->rotation = rotation; return 0; }

/* the frame is taken as sent: its size sets the encoder bit rate (bits a frame times frames a second) */
FN(jint, encodeAndSendVideoFrame)(JNIEnv *env, jobject self, jlong context, jbyteArray data, jint w, jint h, jint fps,
                                  jint peerLevel, jint rotation, jboolean thumbnail) {
    CTX->bitrate = ALEN(env, data) * 8 * fps;
    CTX->last_encoding_ms = now_ms();
    return ALEN(env, data);
}
FN(jint, getVideoEncoderBitrate)(JNIEnv *env, jobject self, jlong context) { return CTX->bitrate; }
FN(jlong, getLastEncodingTime)(JNIEnv *env, jobject self, jlong context) { return CTX->last_encoding_ms; }

FN(jint, setAecType)(JNIEnv *env, jobject self, jlong context, jint type) { CTX->aec = type; return 0; }
FN(jint, setHighAggressionAec)(JNIEnv *env, jobject self, jlong context, jboolean v) { CTX->high_aec = v; return 0; }
FN(jint, getAecQuality)(JNIEnv *env, jobject self, jlong context) { return 0; }

FN(jint, addRtpPeer)(JNIEnv *env, jobject self, jlong context, jstring ip, jint port) {
    char host[64];
    struct sockaddr_in *a = &CTX->peer[CTX->peers];
    if (CTX->peers >= MAX_PEERS) return -1;
    copy_string(env, ip, host, sizeof host);
    memset(a, 0, sizeof *a);
    a->sin_family = AF_INET;
    a->sin_port = htons((unsigned short)port);
    if (inet_pton(AF_INET, host, &a->sin_addr) != 1) return -1;
    CTX->peers++;
    return 0;
}
FN(jboolean, isPeerFound)(JNIEnv *env, jobject self, jlong context) { return CTX->peers > 0 || CTX->port > 0; }
FN(jboolean, isPeerCheckingFinished)(JNIEnv *env, jobject self, jlong context) { return CTX->started; }
FN(jint, setRtpTunnel)(JNIEnv *env, jobject self, jlong context, jlong tcp) { CTX->tunnel = tcp; return 0; }
FN(jint, setPayloadType)(JNIEnv *env, jobject self, jlong context, jint payload) { CTX->payload = payload; return 0; }
FN(jint, getPayloadType)(JNIEnv *env, jobject self, jlong context) { return CTX->payload; }

#define TCP HANDLE(Tcp, tcp)
FN(jlong, tcpSocketCreate)(JNIEnv *env, jobject self) {
    jlong tcp = NEW_HANDLE(Tcp);
    TCP->fd = -1;
    return tcp;
}

FN(jint, tcpSocketConnect)(JNIEnv *env, jobject self, jlong tcp, jstring ip, jint port) {
    char host[64];
    struct sockaddr_in a;
    copy_string(env, ip, host, sizeof host);
    memset(&a, 0, sizeof a);
    a.sin_family = AF_INET;
    a.sin_port = htons((unsigned short)port);
    if (inet_pton(AF_INET, host, &a.sin_addr) != 1) return -1;
    if (TCP->fd < 0) TCP->fd = socket(AF_INET, SOCK_STREAM, 0);
    if (TCP->fd < 0 || connect(TCP->fd, (struct sockaddr *)&a, sizeof a) != 0) return -errno;
    TCP->connected = 1;
    return 0;
}

FN(jint, tcpSocketWrite)(JNIEnv *env, jobject self, jlong tcp, jbyteArray buffer, jint size) {
    jbyte *b;
    int n;
    if (!TCP->connected) return -1;
    b = BYTES(env, buffer);
    n = (int)send(TCP->fd, b, size < ALEN(env, buffer) ? size : ALEN(env, buffer), MSG_NOSIGNAL);
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    if (n < 0) TCP->connected = 0;
    return n;
}

static void put_address(JNIEnv *env, jintArray to, struct sockaddr_in *a) {
    unsigned char *ip = (unsigned char *)&a->sin_addr;
    jint v[5];
    v[0] = ip[0]; v[1] = ip[1]; v[2] = ip[2]; v[3] = ip[3]; v[4] = ntohs(a->sin_port);
    if (to && ALEN(env, to) >= 5) (*env)->SetIntArrayRegion(env, to, 0, 5, v);
}

/* reads what has arrived, up to capacity bytes, waiting at most timeOutNanos; 0 on timeout, -1 when closed */
FN(jint, tcpSocketRead)(JNIEnv *env, jobject self, jlong tcp, jint port, jbyteArray buffer, jint capacity, jintArray from,
                        jintArray to, jlong timeOutNanos) {
    struct pollfd p;
    struct sockaddr_in a;
    socklen_t len = sizeof a;
    jbyte *b;
    int n;
    if (!TCP->connected) return -1;
    p.fd = TCP->fd; p.events = POLLIN;
    if (poll(&p, 1, (int)(timeOutNanos / 1000000)) <= 0) return 0;
    b = BYTES(env, buffer);
    n = (int)recv(TCP->fd, b, capacity < ALEN(env, buffer) ? capacity : ALEN(env, buffer), 0);
    PUT_BYTES(env, buffer, b);
    if (n <= 0) { TCP->connected = 0; return -1; }
    if (getpeername(TCP->fd, (struct sockaddr *)&a, &len) == 0) put_address(env, from, &a);
    len = sizeof a;
    if (getsockname(TCP->fd, (struct sockaddr *)&a, &len) == 0) put_address(env, to, &a);
    return n;
}

FN(jint, tcpSocketClose)(JNIEnv *env, jobject self, jlong tcp) {
    if (TCP->fd >= 0) close(TCP->fd);
    TCP->fd = -1; /* the handle stays valid: the app may still ask whether it is connected */
    TCP->connected = 0;
    return 0;
}

FN(jboolean, tcpSocketIsConnected)(JNIEnv *env, jobject self, jlong tcp) { return TCP->connected; }
FN(jboolean, tcpSocketIsTunnelActive)(JNIEnv *env, jobject self, jlong tcp) { return TCP->connected; }
FN(jint, tcpSetKeepAlive)(JNIEnv *env, jobject self, jlong tcp, jboolean enable) {
    int on = enable;
    return TCP->fd >= 0 ? setsockopt(TCP->fd, SOL_SOCKET, SO_KEEPALIVE, &on, sizeof on) : -1;
}
