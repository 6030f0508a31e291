/*
 * Stand-in for the native renderer libMatrixLiveWallpaper, which is not rebuilt here.
 * It implements every native method of ElseEngineNativeInterface and draws nothing.
 * With the environment variable RENDERER_TRACE set, each call writes one line to stderr:
 * the method name and its arguments.
 * The string and byte getters (nativeGetString, nativeK, nativeS) stand for strings the
 * app keeps in the renderer: they return an empty string and an empty array, no plain text.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define NATIVE(name) Java_com_dorridor_live_1wallpaper_batrix_ElseEngineNativeInterface_##name

static void trace(const char *format, ...)
{
	va_list args;
	if (getenv("RENDERER_TRACE") == NULL) return;
	va_start(args, format);
	vfprintf(stderr, format, args);
	va_end(args);
	fputc('\n', stderr);
	fflush(stderr);
}

static const char *surface_name(jobject surface)
{
	return surface == NULL ? "null" : "surface";
}

JNIEXPORT void JNICALL NATIVE(nativeInjectNativeInterface)(JNIEnv *env, jobject self)
{
	trace("nativeInjectNativeInterface");
}

JNIEXPORT void JNICALL NATIVE(nativeBatteryChanged)(JNIEnv *env, jobject self, jfloat level, jboolean plugged)
{
	trace("nativeBatteryChanged %g %d", level, plugged);
}

JNIEXPORT void JNICALL NATIVE(nativeOnCreate)(JNIEnv *env, jobject self)
{
	trace("nativeOnCreate");
}

JNIEXPORT void JNICALL NATIVE(nativeOnDestroy)(JNIEnv *env, jobject self)
{
	trace("nativeOnDestroy");
}

JNIEXPORT void JNICALL NATIVE(nativeOnSurfaceCreated)(JNIEnv *env, jobject self, jobject surface)
{
	trace("nativeOnSurfaceCreated %s", surface_name(surface));
}

JNIEXPORT void JNICALL NATIVE(nativeOnSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height)
{
	trace("nativeOnSurfaceChanged %d %d", width, height);
}

JNIEXPORT void JNICALL NATIVE(nativeOnSurfaceDestroyed)(JNIEnv *env, jobject self)
{
	trace("nativeOnSurfaceDestroyed");
}

JNIEXPORT void JNICALL NATIVE(nativeOnVisibilityChanged)(JNIEnv *env, jobject self, jboolean visible, jobject surface, jboolean primary)
{
	trace("nativeOnVisibilityChanged %d %s %d", visible, surface_name(surface), primary);
}

JNIEXPORT void JNICALL NATIVE(nativeSendCommand__IFF)(JNIEnv *env, jobject self, jint command, jfloat param1, jfloat param2)
{
	trace("nativeSendCommand %d %g %g", command, param1, param2);
}

JNIEXPORT void JNICALL NATIVE(nativeSendCommand__II)(JNIEnv *env, jobject self, jint command, jint param)
{
	trace("nativeSendCommand %d %d", command, param);
}

JNIEXPORT void JNICALL NATIVE(nativeSendCommand__IF)(JNIEnv *env, jobject self, jint command, jfloat param)
{
	trace("nativeSendCommand %d %g", command, param);
}

JNIEXPORT void JNICALL NATIVE(nativeSendCommand__I)(JNIEnv *env, jobject self, jint command)
{
	trace("nativeSendCommand %d", command);
}

JNIEXPORT void JNICALL NATIVE(nativeTouchEvent)(JNIEnv *env, jobject self, jint action, jfloat x, jfloat y)
{
	trace("nativeTouchEvent %d %g %g", action, x, y);
}

JNIEXPORT jstring JNICALL NATIVE(nativeGetString)(JNIEnv *env, jobject self, jint index)
{
	trace("nativeGetString %d", index);
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL NATIVE(nativeK)(JNIEnv *env, jobject self)
{
	trace("nativeK");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL NATIVE(nativeS)(JNIEnv *env, jobject self)
{
	trace("nativeS");
	return (*env)->NewByteArray(env, 0);
}
