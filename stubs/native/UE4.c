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

/* issue 11 (with 10): TVideoPayJni */

/* issue 12: SPPlayerNativeInstance, TPPlayerNativeInstance */

/* issue 13: IlinkLogUploaderInsJniInterface */
static jlong ilink_uploader_handles = 0;

/* Prints "[native] IlinkLogUploaderInsJniInterface.<name>(<args>)". */
static void ilink_print(JNIEnv *env, const char *name, const char *args) {
    char line[160];
    snprintf(line, sizeof line, "[native] IlinkLogUploaderInsJniInterface.%s(%s)", name, args);
    engine_out(env, line);
}

JNIEXPORT jlong JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_aa(JNIEnv *env, jobject self) {
    char line[96];
    snprintf(line, sizeof line, "[native] IlinkLogUploaderInsJniInterface.aa() = %ld", (long) ++ilink_uploader_handles);
    engine_out(env, line);
    return ilink_uploader_handles;
}

JNIEXPORT void JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_ab(JNIEnv *env, jobject self, jlong handle) {
    char args[32];
    snprintf(args, sizeof args, "handle %ld", (long) handle);
    ilink_print(env, "ab", args);
}

/* Starts an upload of the described logs; the uploader answers at once that it completed (0). */
JNIEXPORT void JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_ac(JNIEnv *env, jobject self, jlong handle, jbyteArray loginfo) {
    char args[64];
    snprintf(args, sizeof args, "handle %ld, %d bytes", (long) handle, loginfo ? (int) (*env)->GetArrayLength(env, loginfo) : 0);
    ilink_print(env, "ac", args);
    jclass cls = (*env)->FindClass(env, "com/tencent/ilink/loguploaderins/IlinkLogUploaderInsJniCallback");
    jmethodID m = cls ? (*env)->GetStaticMethodID(env, cls, "onUploadLogCompleteEvent", "(JI)V") : NULL;
    if (m) {
        (*env)->CallStaticVoidMethod(env, cls, m, handle, (jint) 0);
    } else {
        (*env)->ExceptionClear(env);
    }
}

JNIEXPORT void JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_ad(JNIEnv *env, jobject self, jlong handle) {
    char args[32];
    snprintf(args, sizeof args, "handle %ld", (long) handle);
    ilink_print(env, "ad", args);
}
