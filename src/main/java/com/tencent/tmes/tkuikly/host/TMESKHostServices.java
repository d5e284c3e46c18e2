/*
 * Implements the host-service interface for Kuikly pages as a facade: each call is forwarded to
 * one of several helper services owned by this instance, or to a static helper, so callers reach
 * images, logging, views, data, utilities and business actions through one object. The helper
 * instances are created once per TMESKHostServices and shared by all of its calls.
 */
package com.tencent.tmes.tkuikly.host;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Window;

import com.tencent.tme.live.framework.tools.ThreadPoolManager;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.common.TMESHRImageLoadOption;
import com.tencent.tmes.tkuikly.proxy.KuiklyProxy;
import com.tencent.tmes.tkuikly.service.ITMESAPNGService;
import com.tencent.tmes.tkuikly.service.ITMESKHostService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.Unit;

public class TMESKHostServices implements ITMESKHostService {

    private final TMESKImageService tmeskImageService = new TMESKImageService();
    private final TMESKLogService tmeskLogService = new TMESKLogService();
    private final TMESKViewService tmeskViewService = new TMESKViewService();
    private final TMESKDataService tmeskDataService = new TMESKDataService();
    private final TMESUtilService tmeskUtilService = new TMESUtilService();
    private final TMESBizService tmesBizService = new TMESBizService();

    @Override
    public void fetchDrawable(Context ctx,
                              TMESHRImageLoadOption option,
                              Function1<? super Drawable, Unit> fetchCallback) {
        // Loading needs an Activity; any other context, including null, makes the request a silent
        // no-op and the callback is never called.
        if (ctx instanceof Activity) {
            tmeskImageService.fetchDrawable((Activity) ctx, option, fetchCallback);
        }
    }

    @Override
    public void executeOnSubThread(Function0<Unit> callback) {
        // The callback runs on a pool thread. Anything it throws, including Errors, is caught and
        // logged so that it does not escape into the pool.
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.invoke();
                    }
                } catch (Throwable throwable) {
                    TMELog.e(throwable.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void log(String msg) {
        tmeskLogService.log(msg);
    }

    @Override
    public void log(int level, String tag, String msg) {
        tmeskLogService.log(level, tag, msg);
    }

    @Override
    public void showToast(Context context, String params) {
        tmeskViewService.showToast(context, params);
    }

    @Override
    public void closePage(String params) {
        tmeskViewService.closePage(params);
    }

    /**
     * kuiklyDir bounds which files an asset-content request may read.
     */
    @Override
    public String getNativeData(String params, String kuiklyDir) {
        return tmeskDataService.getNativeData(params, kuiklyDir);
    }

    @Override
    public void getNativeDataAsync(String params, Function1<? super String, Unit> callback) {
        tmeskDataService.getNativeDataAsync(params, callback);
    }

    @Override
    public String sha265(String params) {
        return tmeskDataService.sha265(params);
    }

    @Override
    public String currentTimestamp() {
        return tmeskDataService.currentTimestamp();
    }

    @Override
    public String dateFormatter(String params) {
        return tmeskDataService.dateFormatter(params);
    }

    @Override
    public void schemaRouteByNative(Context ctx, String params) {
        tmeskDataService.schemaRouteByNative(ctx, params);
    }

    @Override
    public Typeface getTypeface(Context context, String fontName) {
        return tmeskViewService.getTypeface(context, fontName);
    }

    @Override
    public void uncaughtException(Throwable throwable) {
        tmeskUtilService.uncaughtException(throwable);
    }

    @Override
    public ITMESAPNGService getAPNGService() {
        // Returns a fresh APNG service on each call, so the path, listener and repeat count set on
        // one are not shared with another.
        return new TMESAPNGService();
    }

    @Override
    public void fullScreenUseStatus(Window window) {
        tmeskViewService.fullScreenUseStatus(window);
    }

    @Override
    public void sendNotify(Object data) {
        TMESNotifyService.sendNotifyToPage(data);
    }

    @Override
    public String requestUrlSpecialProcess(String url) {
        return tmeskUtilService.requestUrlSpecialProcess(url);
    }

    @Override
    public String jsonToStringAsPostBody(String jsonStr) {
        return tmeskUtilService.jsonToStringAsPostBody(jsonStr);
    }

    /**
     * Only "controlPlayerState" (which passes params on) and "closeAndroidPopWindow" trigger work;
     * other names do nothing, and null is returned for every method.
     */
    @Override
    public Object call(String method, String params, Function1<? super Object, Unit> callback) {
        if ("controlPlayerState".equals(method)) {
            tmesBizService.setControlPlayerState(params);
        } else if ("closeAndroidPopWindow".equals(method)) {
            tmesBizService.closeAndroidPopWindow();
        }
        return null;
    }

    @Override
    public void loadKuiklyConfig(Function3<Integer, String, String, Unit> callback) {
        KuiklyProxy kuiklyProxy = new KuiklyProxy();
        kuiklyProxy.checkKuiklyVersion((isSuccess, bizType, out) -> {
            if (callback != null) {
                // Maps the proxy's success flag to 0 or -1 and replaces a null result string with
                // "", e.g. a failure with a null result invokes callback(-1, bizType, "").
                callback.invoke(isSuccess ? 0 : -1, bizType, out != null ? out : "");
            }
        });
    }
}
