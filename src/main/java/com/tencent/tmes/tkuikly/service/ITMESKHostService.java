/*
 * Declares the capabilities the Kuikly runtime needs from the host app, such as native calls,
 * notifications, native data, routing, toasts, logging, images and fonts. Callbacks use Kotlin
 * function types returning Unit, so Kotlin callers can pass lambdas.
 */
package com.tencent.tmes.tkuikly.service;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Window;

import com.tencent.tmes.tkuikly.common.TMESHRImageLoadOption;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public interface ITMESKHostService {

    Object call(String method, String params, Function1<? super Object, Unit> result);

    void executeOnSubThread(Function0<Unit> task);

    void closePage(String msg);

    void loadKuiklyConfig(Function3<Integer, String, String, Unit> callback);

    void sendNotify(Object params);

    void getNativeDataAsync(String key, Function1<? super String, Unit> backBlock);

    String getNativeData(String key, String defaultValue);

    String currentTimestamp();

    void schemaRouteByNative(Context context, String url);

    void showToast(Context context, String message);

    void fullScreenUseStatus(Window window);

    String sha265(String str);

    void log(String msg);

    void  log(int level, String tag, String data);

    ITMESAPNGService getAPNGService();

    Typeface getTypeface(Context context, String family);

    void fetchDrawable(Context context, TMESHRImageLoadOption option, Function1<? super Drawable, Unit> callback);

    String dateFormatter(String format);

    /**
     * TMESUtilService has methods with these same signatures: requestUrlSpecialProcess and
     * jsonToStringAsPostBody unwrap a "content" field, and uncaughtException reports to Reporter.
     */
    String requestUrlSpecialProcess(String body);

    String jsonToStringAsPostBody(String body);

    void uncaughtException(Throwable e);
}
