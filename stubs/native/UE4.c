/*
 * Stand-in for the game engine's native side (libUE4.so): the `native` methods that the game's
 * library provides to the Java layer. Each one prints its call and arguments, as the engine
 * would receive them. Built by the pom with gcc against the JDK's JNI headers.
 */
#include <jni.h>
#include <stdio.h>

/* Prints "[native] name(arg, ...)" with each Java string argument; the caller passes NULLs for
 * the arguments that are not strings and describes them in `extra`. */
static void print_call(JNIEnv *env, const char *name, jstring a, jstring b, const char *extra) {
    const char *sa = a ? (*env)->GetStringUTFChars(env, a, NULL) : NULL;
    const char *sb = b ? (*env)->GetStringUTFChars(env, b, NULL) : NULL;
    printf("[native] %s(%s%s%s%s%s)\n", name, sa ? sa : "", sb ? ", " : "", sb ? sb : "",
           extra && *extra ? ", " : "", extra ? extra : "");
    fflush(stdout);
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
}

/* issue 3: GameEngine */

/* issue 10: UE4GameCaller */
JNIEXPORT void JNICALL Java_com_tencent_estvbc_manager_gamecaller_UE4GameCaller_callHost(
        JNIEnv *env, jclass cls, jint clientType, jstring json) {
    char extra[32];
    snprintf(extra, sizeof extra, "clientType=%d", (int) clientType);
    print_call(env, "UE4GameCaller.callHost", json, NULL, extra);
}

/* issue 11 (with 10): TVideoPayJni */

/* issue 12: SPPlayerNativeInstance, TPPlayerNativeInstance */

/* issue 13: IlinkLogUploaderInsJniInterface */
