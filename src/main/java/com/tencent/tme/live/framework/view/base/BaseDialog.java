/*
 * Base for full-screen dialogs: show stretches the window to match the parent, sets fullscreen,
 * then applies either notch handling or cut-out mode plus a hidden bottom bar, chosen by a global
 * SDK switch. Subclasses hook into show through setTransparent, and every setContentView call
 * hides the bottom bar again.
 */
package com.tencent.tme.live.framework.view.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.ScreenUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.NotchTools;

public class BaseDialog extends Dialog {


    protected Context context;

    public BaseDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    public void setLayout(int layoutID, ViewGroup view) {
        try {
            // With a non-null parent, inflate attaches the layout to it and returns that parent,
            // which then becomes the content view.
            View dialogMainView = LayoutInflater.from(getContext()).inflate(layoutID, view);

            setCanceledOnTouchOutside(false);
            setContentView(dialogMainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            // The window stays non-focusable while it is shown and reconfigured; the flag is
            // cleared at the end only when every earlier step succeeded, since an exception jumps
            // straight to the log call.
            focusNotAle();
            super.show();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setTransparent();
            getWindow().setAttributes(lp);
            if(Globals.getGlobalConfigSafe().getSDKConfigs().notchAdapterSwitchOpen){
                NotchTools.getFullScreenTools().fullScreenUseStatus(getWindow());
            }else {
                ScreenUtil.setCutOutMode(getWindow());
                ScreenUtil.initHideBottomBar(getWindow().getDecorView());
            }
            clearFocusNotAle();
        }catch (Exception e){
            TMELog.e("BaseDialog", "show dialog exception " + e.getMessage());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ScreenUtil.initHideBottomBar(getWindow().getDecorView());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ScreenUtil.initHideBottomBar(getWindow().getDecorView());
    }

    /**
     * Empty hook, called after the fullscreen flag and before the layout attributes are applied.
     */
    public void setTransparent() {
    }

    public void focusNotAle() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void clearFocusNotAle() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
