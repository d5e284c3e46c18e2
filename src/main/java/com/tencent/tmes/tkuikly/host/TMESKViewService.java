/*
 * Handles view-level host requests from Kuikly pages. Toasts and page closing read their
 * parameters from a JSON string, and closing is announced as a TMESPageEvent on the default
 * NotificationCenter rather than done here. Fonts are looked up among the app's "font" assets, and
 * full-screen handling is delegated to the notch tools. Malformed JSON in the toast and close
 * requests is logged and ignored.
 */
package com.tencent.tmes.tkuikly.host;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Window;

import com.tencent.tme.live.framework.tools.ToastUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.NotchTools;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;

import org.json.JSONObject;

public class TMESKViewService {

    private static final String TAG = "TMESKViewService";
    private static final String TOAST_CONTENT = "toastContent";
    private static final String TOAST_DURATION = "toastDuration";
    private static final String PAGE_NAME = "pageName";

    public void showToast(Context context, String params) {
        if (params == null) {
            return;
        }
        if (context == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String content = json.optString(TOAST_CONTENT);
            // Missing keys give an empty message and a duration of 0, which are passed to
            // ToastUtil unchanged.
            int duration = json.optInt(TOAST_DURATION);

            ToastUtil.show(content, duration);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
    }

    public void closePage(String params) {
        if (params == null || params.isEmpty()) {
            TMELog.e(TAG, "closePage failed, params empty");
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            String pageInstanceId = json.optString("pageInstanceId");
            String callbackName = json.optString("closePageCallback");
            // The full request JSON travels with the event, so listeners can read keys beyond the
            // instance id and callback name.
            TMESPageEvent notifyEvent = TMESPageEvent.obtainClosePageEvent(pageInstanceId, callbackName, json);
            NotificationCenter.defaultCenter().publish(notifyEvent);
        } catch (Exception e) {
            TMELog.e(TAG, e.getLocalizedMessage());
        }
    }

    public Typeface getTypeface(Context context, String fontName) {
        if (context == null || TextUtils.isEmpty(fontName)) {
            return null;
        }
        String ttfName = fontName + ".ttf";
        String otfName = fontName + ".otf";
        String font_prefix = "font";
        Typeface typeface = null;
        try {
            AssetManager assets = context.getAssets();
            String[] fontList = assets.list(font_prefix);
            if (fontList != null) {
                for (String fontPath : fontList) {
                    // Matching ignores case and takes the first .ttf or .otf hit in listing order,
                    // e.g. fontName "Roboto" matches "roboto.TTF".
                    if (fontPath.equalsIgnoreCase(ttfName) || fontPath.equalsIgnoreCase(otfName)) {
                        String newFontPath = font_prefix + "/" + fontPath;
                        typeface = Typeface.createFromAsset(assets, newFontPath);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the context or name is missing, no file matches, or reading the assets fails.
        return typeface;
    }

    public void fullScreenUseStatus(Window window) {
        NotchTools.getFullScreenTools().fullScreenUseStatus(window);
    }
}
