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

/* GameEngine */
JNIEXPORT void JNICALL Java_com_tencent_tme_live_std_api_GameEngine_callHost(JNIEnv *env, jobject self, jstring json) {
    print_call(env, "GameEngine.callHost", json, NULL, NULL);
}

/* UE4GameCaller */
JNIEXPORT void JNICALL Java_com_tencent_estvbc_manager_gamecaller_UE4GameCaller_callHost(
        JNIEnv *env, jclass cls, jint clientType, jstring json) {
    char extra[32];
    snprintf(extra, sizeof extra, "clientType=%d", (int) clientType);
    print_call(env, "UE4GameCaller.callHost", json, NULL, extra);
}

/* TVideoPayJni */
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

/* SPPlayerNativeInstance, TPPlayerNativeInstance */

/* Prints "[native] name(args)" for calls without string arguments. */
static void print_args(JNIEnv *env, const char *name, const char *args) {
    char line[600];
    snprintf(line, sizeof line, "[native] %s(%s)", name, args);
    engine_out(env, line);
}

/* Describes a frame: its size fields and the first pixel or sample bytes of plane 0. */
static void print_frame(JNIEnv *env, const char *name, jlong id, jobjectArray planes, jintArray sizes,
                        const char *fields) {
    int n = planes ? (*env)->GetArrayLength(env, planes) : 0;
    int len = 0;
    unsigned char head[4] = {0, 0, 0, 0};
    if (n > 0) {
        jbyteArray p0 = (jbyteArray) (*env)->GetObjectArrayElement(env, planes, 0);
        if (p0) {
            len = (*env)->GetArrayLength(env, p0);
            (*env)->GetByteArrayRegion(env, p0, 0, len < 4 ? len : 4, (jbyte *) head);
        }
    }
    int s0 = 0;
    if (sizes && (*env)->GetArrayLength(env, sizes) > 0) (*env)->GetIntArrayRegion(env, sizes, 0, 1, &s0);
    char line[600];
    snprintf(line, sizeof line, "[native] %s(id=%lld, planes=%d, plane0=%d bytes, size0=%d, %s, first=%02x %02x %02x %02x)",
             name, (long long) id, n, len, s0, fields, head[0], head[1], head[2], head[3]);
    engine_out(env, line);
}

JNIEXPORT void JNICALL Java_com_tencent_zplan_superplayer_api_SPPlayerNativeInstance_nativeOnStateChanged(
        JNIEnv *env, jobject thiz, jlong id, jint state, jint module, jint what, jint extra, jstring bundle) {
    const char *b = bundle ? (*env)->GetStringUTFChars(env, bundle, NULL) : NULL;
    char buf[400];
    snprintf(buf, sizeof buf, "id=%lld, state=%d, module=%d, what=%d, extra=%d, bundle=%s", (long long) id, state,
             module, what, extra, b ? b : "null");
    if (b) (*env)->ReleaseStringUTFChars(env, bundle, b);
    print_args(env, "SPPlayerNativeInstance.nativeOnStateChanged", buf);
}

JNIEXPORT void JNICALL Java_com_tencent_zplan_superplayer_api_SPPlayerNativeInstance_nativeOnEventTrigger(
        JNIEnv *env, jobject thiz, jlong id, jint event) {
    char buf[80];
    snprintf(buf, sizeof buf, "id=%lld, event=%d", (long long) id, event);
    print_args(env, "SPPlayerNativeInstance.nativeOnEventTrigger", buf);
}

JNIEXPORT void JNICALL Java_com_tencent_zplan_superplayer_api_SPPlayerNativeInstance_nativeOnVideoFrameOutput(
        JNIEnv *env, jobject thiz, jlong id, jobjectArray frame, jintArray linesize, jint format, jint srcWidth,
        jint srcHeight, jint rotation, jlong ptsMs, jint dstWidth, jint dstHeight, jint fps, jint stride, jint dx, jint dy) {
    char buf[200];
    snprintf(buf, sizeof buf, "format=%d, src=%dx%d, rotation=%d, pts=%lld, dst=%dx%d, fps=%d, stride=%d", format,
             srcWidth, srcHeight, rotation, (long long) ptsMs, dstWidth, dstHeight, fps, stride);
    print_frame(env, "SPPlayerNativeInstance.nativeOnVideoFrameOutput", id, frame, linesize, buf);
}

JNIEXPORT void JNICALL Java_com_tencent_zplan_superplayer_api_SPPlayerNativeInstance_nativeOnAudioFrameOutput(
        JNIEnv *env, jobject thiz, jlong id, jobjectArray frame, jintArray size, jint format, jint sampleRate,
        jlong channelLayout, jlong ptsMs, jint nbSamples, jint channels) {
    char buf[200];
    snprintf(buf, sizeof buf, "format=%d, sampleRate=%d, layout=%lld, pts=%lld, samples=%d, channels=%d", format,
             sampleRate, (long long) channelLayout, (long long) ptsMs, nbSamples, channels);
    print_frame(env, "SPPlayerNativeInstance.nativeOnAudioFrameOutput", id, frame, size, buf);
}

JNIEXPORT void JNICALL Java_com_tencent_zplan_thumbplayer_core_api_TPPlayerNativeInstance_onStateChanged(
        JNIEnv *env, jobject thiz, jlong id, jint state) {
    char buf[80];
    snprintf(buf, sizeof buf, "id=%lld, state=%d", (long long) id, state);
    print_args(env, "TPPlayerNativeInstance.onStateChanged", buf);
}

JNIEXPORT void JNICALL Java_com_tencent_zplan_thumbplayer_core_api_TPPlayerNativeInstance_onAudioFrameOutput(
        JNIEnv *env, jobject thiz, jlong id, jobjectArray frame, jintArray size, jint format, jint sampleRate,
        jlong channelLayout, jlong ptsMs, jint nbSamples, jint channels) {
    char buf[200];
    snprintf(buf, sizeof buf, "format=%d, sampleRate=%d, layout=%lld, pts=%lld, samples=%d, channels=%d", format,
             sampleRate, (long long) channelLayout, (long long) ptsMs, nbSamples, channels);
    print_frame(env, "TPPlayerNativeInstance.onAudioFrameOutput", id, frame, size, buf);
}

/* QRCodeNativeCalls */
JNIEXPORT void JNICALL Java_com_tencent_pr_qrcode_jni_QRCodeNativeCalls_notifyQRScanResult(
        JNIEnv *env, jclass cls, jstring url, jstring sceneName) {
    print_call(env, "QRCodeNativeCalls.notifyQRScanResult", url, sceneName, NULL);
}

/* IlinkLogUploaderInsJniInterface */
static jlong ilink_uploader_handles = 0;

JNIEXPORT jlong JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_aa(JNIEnv *env, jobject self) {
    char line[96];
    snprintf(line, sizeof line, "[native] IlinkLogUploaderInsJniInterface.aa() = %ld", (long) ++ilink_uploader_handles);
    engine_out(env, line);
    return ilink_uploader_handles;
}

JNIEXPORT void JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_ab(JNIEnv *env, jobject self, jlong handle) {
    char args[32];
    snprintf(args, sizeof args, "handle %ld", (long) handle);
    print_args(env, "IlinkLogUploaderInsJniInterface.ab", args);
}

/* Starts an upload of the described logs; the uploader answers at once that it completed (0). */
JNIEXPORT void JNICALL Java_com_tencent_ilink_loguploaderins_IlinkLogUploaderInsJniInterface_ac(JNIEnv *env, jobject self, jlong handle, jbyteArray loginfo) {
    char args[64];
    snprintf(args, sizeof args, "handle %ld, %d bytes", (long) handle, loginfo ? (int) (*env)->GetArrayLength(env, loginfo) : 0);
    print_args(env, "IlinkLogUploaderInsJniInterface.ac", args);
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
    print_args(env, "IlinkLogUploaderInsJniInterface.ad", args);
}
