/*
 * Carries a tip message and a full-style flag, built by four constructors from either a string
 * resource id or ready text. Each constructor sets the fields only when the context is an
 * Activity. For any other non-null context it logs an error and leaves msg null and isFullStyle
 * false. For a null context it sets nothing and logs nothing.
 */
package com.tencent.tme.live.framework.model;

import android.app.Activity;
import android.content.Context;

import com.tencent.tme.log.TMELog;

public class VideoTipsBean {

    private static final String TAG = "VideoTipsBean";
    private CharSequence msg;

    public CharSequence getMsg() {
        return msg;
    }


    public void setMsg(CharSequence msg) {
        this.msg = msg;
    }


    /**
     * Stays false unless a constructor with the flag is given an Activity.
     */
    private boolean isFullStyle = false;

    public boolean isFullStyle() {
        return isFullStyle;
    }

    public void setFullStyle(boolean fullStyle) {
        isFullStyle = fullStyle;
    }

    public VideoTipsBean(Context context, int resId) {
        if (context != null) {
            if (context instanceof Activity) {
                // The resource id is resolved through the Activity's resources, which the logged
                // message ties to multi-language support.
                this.msg = context.getResources().getString(resId);
                this.isFullStyle = false;
            } else {
                TMELog.e(TAG, "需要Activity 级别的contxt，否则多国语言可能无法生效");
            }
        }
    }

    public VideoTipsBean(Context context, int resId, boolean isFullStyle) {
        if (context != null) {
            if (context instanceof Activity) {
                this.msg = context.getResources().getString(resId);
                this.isFullStyle = isFullStyle;
            } else {
                TMELog.e(TAG, "需要Activity 级别的contxt，否则多国语言可能无法生效");
            }
        }
    }

    /**
     * The text is stored as given, but an Activity context is still required for it to be kept.
     */
    public VideoTipsBean(Context context, CharSequence msg) {
        if (context != null) {
            if (context instanceof Activity) {
                this.msg = msg;
                this.isFullStyle = false;
            } else {
                TMELog.e(TAG, "需要Activity 级别的contxt，否则多国语言可能无法生效");
            }
        }
    }

    public VideoTipsBean(Context context, CharSequence msg, boolean isFullStyle) {
        if (context != null) {
            if (context instanceof Activity) {
                this.msg = msg;
                this.isFullStyle = isFullStyle;
            } else {
                TMELog.e(TAG, "需要Activity 级别的contxt，否则多国语言可能无法生效");
            }
        }
    }
}
