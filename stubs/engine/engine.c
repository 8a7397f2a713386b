/*
 * Stand-in for the game's native engine (libgame.so), which can't be had here.
 * It holds every native method of WSActivity and Tradplus and does no game work: each call is
 * printed with its arguments to stdout and, when the ENGINE_LOG environment variable names a
 * file, appended to that file, so that a run shows what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

#define ACTIVITY(name) Java_com_lanmerix_strategy_wargame_sengoku_shogun_WSActivity_##name
#define TRADPLUS(name) Java_com_lanmerix_strategy_wargame_sengoku_shogun_tradplus_Tradplus_##name

static void report(const char *format, ...)
{
    va_list args;
    const char *path = getenv("ENGINE_LOG");
    FILE *log = path ? fopen(path, "a") : NULL;
    printf("engine: ");
    va_start(args, format);
    vprintf(format, args);
    va_end(args);
    printf("\n");
    fflush(stdout);
    if (log) {
        va_start(args, format);
        vfprintf(log, format, args);
        va_end(args);
        fprintf(log, "\n");
        fclose(log);
    }
}

JNIEXPORT void JNICALL ACTIVITY(nativeSetPath)(JNIEnv *env, jobject thiz, jstring apkPath, jstring dataPath)
{
    const char *apk = (*env)->GetStringUTFChars(env, apkPath, NULL);
    const char *data = (*env)->GetStringUTFChars(env, dataPath, NULL);
    report("nativeSetPath %s %s", apk, data);
    (*env)->ReleaseStringUTFChars(env, apkPath, apk);
    (*env)->ReleaseStringUTFChars(env, dataPath, data);
}

JNIEXPORT void JNICALL ACTIVITY(nativeInit)(JNIEnv *env, jobject thiz, jint width, jint height,
                                            jboolean isWeakDevice, jboolean hasScreenCutout)
{
    report("nativeInit %d %d %s %s", width, height, isWeakDevice ? "true" : "false",
           hasScreenCutout ? "true" : "false");
}

JNIEXPORT void JNICALL ACTIVITY(nativeResize)(JNIEnv *env, jobject thiz, jint width, jint height)
{
    report("nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL ACTIVITY(nativeRender)(JNIEnv *env, jobject thiz)
{
    report("nativeRender");
}

JNIEXPORT void JNICALL ACTIVITY(nativeTouch)(JNIEnv *env, jobject thiz, jint type, jfloat x, jfloat y, jint pointID)
{
    report("nativeTouch %d %.1f %.1f %d", type, x, y, pointID);
}

JNIEXPORT void JNICALL TRADPLUS(nativeSetRewardedVideoSupport)(JNIEnv *env, jclass clazz, jboolean isSupport)
{
    report("nativeSetRewardedVideoSupport %s", isSupport ? "true" : "false");
}

JNIEXPORT void JNICALL TRADPLUS(nativeSetRewardedTimes)(JNIEnv *env, jclass clazz, jint times)
{
    report("nativeSetRewardedTimes %d", times);
}

JNIEXPORT void JNICALL TRADPLUS(nativeSetRewardedCD)(JNIEnv *env, jclass clazz, jint cd)
{
    report("nativeSetRewardedCD %d", cd);
}

/* The device id is this machine's host name. */
JNIEXPORT jstring JNICALL TRADPLUS(nativeGetDeviceID)(JNIEnv *env, jclass clazz)
{
    char id[256] = "unknown";
    gethostname(id, sizeof(id) - 1);
    report("nativeGetDeviceID %s", id);
    return (*env)->NewStringUTF(env, id);
}
