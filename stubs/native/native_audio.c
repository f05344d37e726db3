/* Stand-in for libnative_audio (com.belmevia.lib.android.nativeaudio.NativeAudio): a loopback sound device. What is
 * written is read back in order (silence when nothing waits); while a recording runs, the samples read are also
 * appended, as raw 16 bit PCM, to the recording file. */
#include "stub.h"
#include <stdio.h>
#include <pthread.h>

#define CLS com_belmevia_lib_android_nativeaudio_NativeAudio
#define RING 96000 /* bytes: 6 s of 8 kHz 16 bit mono */
static unsigned char ring[RING];
static int head, count, aec_type, high_aggression, recording_enabled, running;
static FILE *recording;
static char files_dir[512];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static int put(const unsigned char *b, int n) {
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < n; i++) {
        ring[(head + count) % RING] = b[i];
        if (count < RING) count++; else head = (head + 1) % RING; /* a full ring drops the oldest bytes */
    }
    pthread_mutex_unlock(&lock);
    return n;
}

static int get(unsigned char *b, int n) {
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < n; i++) {
        if (count > 0) { b[i] = ring[head]; head = (head + 1) % RING; count--; }
        else b[i] = 0;
    }
    if (recording && recording_enabled) fwrite(b, 1, n, recording);
    pthread_mutex_unlock(&lock);
    return n;
}

FN(jint, open)(JNIEnv *env, jobject self) { head = count = 0; return 0; }
FN(jint, close)(JNIEnv *env, jobject self) { running = 0; return 0; }
FN(jint, setAecType)(JNIEnv *env, jobject self, jint type) { aec_type = type; return 0; }
FN(jint, notifyEchoPathChanged)(JNIEnv *env, jobject self) { return 0; }
FN(jint, getAecQuality)(JNIEnv *env, jobject self) { return 0; }
FN(jint, setHighAggressionAec)(JNIEnv *env, jobject self, jboolean high) { high_aggression = high; return 0; }
FN(jint, testStart)(JNIEnv *env, jobject self) { return 0; }
FN(jint, testStop)(JNIEnv *env, jobject self) { return 0; }
FN(jint, start)(JNIEnv *env, jobject self, jlong position_us, jboolean hq, jboolean limit) { running = 1; return 0; }
FN(jint, stop)(JNIEnv *env, jobject self, jlong position_us) { running = 0; return 0; }
FN(jint, enableAudioRecording)(JNIEnv *env, jobject self, jint record) { recording_enabled = record; return 0; }
FN(void, setFilesDir)(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(files_dir, sizeof files_dir, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

FN(jint, startRecording)(JNIEnv *env, jobject self, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    if (recording) fclose(recording);
    recording = fopen(p, "wb");
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return recording ? 0 : -1;
}

FN(jint, stopRecording)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (recording) fclose(recording);
    recording = NULL;
    pthread_mutex_unlock(&lock);
    return 0;
}

FN(jint, writeBytes)(JNIEnv *env, jobject self, jbyteArray buffer, jint len) {
    jbyte *b = BYTES(env, buffer);
    int n = put((unsigned char *)b, len < ALEN(env, buffer) ? len : ALEN(env, buffer));
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return n;
}

FN(jint, readBytes)(JNIEnv *env, jobject self, jbyteArray buffer, jint len) {
    jbyte *b = BYTES(env, buffer);
    int n = get((unsigned char *)b, len < ALEN(env, buffer) ? len : ALEN(env, buffer));
    PUT_BYTES(env, buffer, b);
    return n;
}

FN(jint, writeShorts)(JNIEnv *env, jobject self, jshortArray buffer, jint len) {
    jshort *s = SHORTS(env, buffer);
    int n = put((unsigned char *)s, 2 * (len < ALEN(env, buffer) ? len : ALEN(env, buffer))) / 2;
    (*env)->ReleaseShortArrayElements(env, buffer, s, JNI_ABORT);
    return n;
}

FN(jint, readShorts)(JNIEnv *env, jobject self, jshortArray buffer, jint len) {
    jshort *s = SHORTS(env, buffer);
    int n = get((unsigned char *)s, 2 * (len < ALEN(env, buffer) ? len : ALEN(env, buffer))) / 2;
    PUT_SHORTS(env, buffer, s);
    return n;
}
