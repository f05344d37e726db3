/* Stand-in for libnative_cpufeatures (com.belmevia.lib.android.cpufeatures.NativeCpuFeatures): reports the machine it
 * runs on (CPU family as Android's cpu-features numbers it, NEON on ARM, the online CPU count). */
#include "stub.h"
#include <unistd.h>

#define CLS com_belmevia_lib_android_cpufeatures_NativeCpuFeatures
FN(jboolean, isARM64)(JNIEnv *env, jobject self) {
#if defined(__aarch64__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
FN(jboolean, isARMv7)(JNIEnv *env, jobject self) {
#if defined(__arm__)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
FN(jboolean, isNEON)(JNIEnv *env, jobject self) {
#if defined(__aarch64__) || defined(__ARM_NEON)
    return JNI_TRUE;
#else
    return JNI_FALSE;
#endif
}
FN(jboolean, isVFPv3)(JNIEnv *env, jobject self) { return Java_com_belmevia_lib_android_cpufeatures_NativeCpuFeatures_isARMv7(env, self); }
FN(jint, getCpuFamily)(JNIEnv *env, jobject self) {
#if defined(__aarch64__)
    return 4;
#elif defined(__arm__)
    return 1;
#elif defined(__x86_64__)
    return 5;
#elif defined(__i386__)
    return 2;
#else
    return 0;
#endif
}
/* ANDROID_CPU_ARM_FEATURE_NEON is bit 2 on 32 bit ARM; ASIMD (bit 1) on ARM64; no bits elsewhere */
FN(jlong, getCpuFeatures)(JNIEnv *env, jobject self) {
#if defined(__aarch64__)
    return 1 << 1;
#elif defined(__arm__) && defined(__ARM_NEON)
    return 1 << 2;
#else
    return 0;
#endif
}
FN(jint, getCpuCount)(JNIEnv *env, jobject self) { return (jint)sysconf(_SC_NPROCESSORS_ONLN); }
