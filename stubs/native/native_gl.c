/* Stand-in for libnative_gl (com.belmevia.lib.android.nativegl.jni.NativeGL). There is no GL frame buffer behind it
 * and the target is a 32 bit address that a 64 bit test JVM can't hand over, so glReadPixels reads nothing. */
#include "stub.h"

#define CLS com_belmevia_lib_android_nativegl_jni_NativeGL
FN(void, glReadPixels)(JNIEnv *env, jobject self, jint left, jint bottom, jint width, jint height, jint format, jint type,
                       jint data_in_ptr) { }
