package com.tencent.tmes.tkuikly.service;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Window;

import com.tencent.tmes.tkuikly.common.TMESHRImageLoadOption;

import kotlin.jvm.a.a_2;
import kotlin.jvm.a.b_2;
import kotlin.jvm.a.q;
import kotlin.t;

/**
 * Services the host provides to Kuikly. requestUrlSpecialProcess, jsonToStringAsPostBody and
 * uncaughtException have the same signatures as the methods in TMESUtilService.
 */
public interface ITMESKHostService {

    Object call(String method, String params, b_2<? super Object, t> result);

    void executeOnSubThread(a_2<t> task);

    void closePage(String msg);

    void loadKuiklyConfig(q<Integer, String, String, t> callback);

    void sendNotify(Object params);

    void getNativeDataAsync(String key, b_2<? super String, t> backBlock);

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

    void fetchDrawable(Context context, TMESHRImageLoadOption option, b_2<? super Drawable, t> callback);

    String dateFormatter(String format);

    String requestUrlSpecialProcess(String body);

    String jsonToStringAsPostBody(String body);

    void uncaughtException(Throwable e);
}
