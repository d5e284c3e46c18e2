/*
 * Stand-in for the game engine's native side (libUE4.so): the `native` methods that the game's
 * library provides to the Java layer. Each one prints its call and arguments, as the engine
 * would receive them. Built by the pom with gcc against the JDK's JNI headers.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Hands a printed line to the game's activity stand-in (com.evrivel.ue4.GameActivity.onEngineCall),
 * which prints and records it; without that class the line goes to stdout. */
static void engine_out(JNIEnv *env, const char *line) {
    jclass cls = (*env)->FindClass(env, "com/evrivel/ue4/GameActivity");
    jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, "onEngineCall", "(Ljava/lang/String;)V") : NULL;
    if (m) {
        jstring s = (*env)->NewStringUTF(env, line);
        (*env)->CallStaticVoidMethod(env, cls, m, s);
        (*env)->DeleteLocalRef(env, s);
    } else {
        (*env)->ExceptionClear(env);
        printf("%s\n", line);
        fflush(stdout);
    }
    if (cls) (*env)->DeleteLocalRef(env, cls);
}

/* Prints "[native] name(arg, ...)" with each Java string argument; the caller passes NULLs for
 * the arguments that are not strings and describes them in `extra`. */
static void print_call(JNIEnv *env, const char *name, jstring a, jstring b, const char *extra) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    size_t n = strlen(name) + (sa ? strlen(sa) : 0) + (sb ? strlen(sb) : 0) + (extra ? strlen(extra) : 0) + 32;
    char *line = malloc(n);
    snprintf(line, n, "[native] %s(%s%s%s%s%s)", name, sa ? sa : "", sb ? ", " : "", sb ? sb : "",
             extra && *extra ? ", " : "", extra ? extra : "");
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    engine_out(env, line);
    free(line);
}

/* issue 3: GameEngine */
JNIEXPORT void JNICALL Java_com_tencent_tme_live_std_api_GameEngine_callHost(JNIEnv *env, jobject self, jstring json) {
    print_call(env, "GameEngine.callHost", json, NULL, NULL);
}

/* issue 10: UE4GameCaller */
JNIEXPORT void JNICALL Java_com_tencent_estvbc_manager_gamecaller_UE4GameCaller_callHost(
        JNIEnv *env, jclass cls, jint clientType, jstring json) {
    char extra[32];
    snprintf(extra, sizeof extra, "clientType=%d", (int) clientType);
    print_call(env, "UE4GameCaller.callHost", json, NULL, extra);
}

/* issue 11 (with 10): TVideoPayJni */
JNIEXPORT jint JNICALL Java_com_tencent_tvideo_pay_api_TVideoPayJni_nativeNotifyPayResult(
        JNIEnv *env, jclass cls, jint code, jstring innerMsg, jstring outMsg) {
    char extra[32];
    snprintf(extra, sizeof extra, "apiInnerCode=%d", (int) code);
    print_call(env, "TVideoPayJni.nativeNotifyPayResult", innerMsg, outMsg, extra);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_tencent_tvideo_pay_api_TVideoPayJni_nativeDoH5Report(
        JNIEnv *env, jclass cls, jobject map) {
    jclass objCls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, objCls, "toString", "()Ljava/lang/String;");
    jstring text = map ? (jstring) (*env)->CallObjectMethod(env, map, toString) : NULL;
    print_call(env, "TVideoPayJni.nativeDoH5Report", text, NULL, NULL);
    return 0;
}

/* issue 12: SPPlayerNativeInstance, TPPlayerNativeInstance */

/* issue 13: IlinkLogUploaderInsJniInterface */
