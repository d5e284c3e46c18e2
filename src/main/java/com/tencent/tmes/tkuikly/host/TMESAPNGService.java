/*
 * Plays APNG animations into an ImageView through the shared ApngImageLoader. The path, repeat
 * count and end listener are stored on the instance by the setters and read only when
 * playAnimation runs, so the setters must be called before playAnimation for a given play to use
 * them. Stopping goes through the drawable attached to the view, and detaching also cancels any
 * display still pending for that view.
 */
package com.tencent.tmes.tkuikly.host;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.tme.apngplayer.ApngDrawable;
import com.tencent.tme.apngplayer.ApngImageLoader;
import com.tencent.tme.apngplayer.assist.ApngListener;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.service.ITMESAPNGAnimationListener;
import com.tencent.tmes.tkuikly.service.ITMESAPNGService;

import java.io.File;

public class TMESAPNGService implements ITMESAPNGService{
    private static final String TAG = "TMESAPNGService";

    private String resPath = "";
    private ITMESAPNGAnimationListener listener;
    /**
     * Default used when setRepeatCount is never called; it is passed straight into ApngConfig.
     */
    private int repeatCount = Integer.MAX_VALUE;

    @Override
    public void playAnimation(ImageView view) {
        if (view == null) {
            return;
        }
        // Always asks for looping; how looping combines with repeatCount is left to ApngConfig.
        playAnimationInternal(view, resPath, true, repeatCount);
    }

    @Override
    public void setFilePath(String path) {
        this.resPath = path;
    }

    @Override
    public void setListener(ITMESAPNGAnimationListener l) {
        this.listener = l;
    }

    @Override
    public void setRepeatCount(int cnt) {
        this.repeatCount = cnt;
    }

    @Override
    public void stopAnimation(ImageView view) {
        if (view == null) {
            return;
        }

        ApngDrawable drawable = ApngDrawable.getFromView(view);
        if (null != drawable) {
            drawable.stop();
        }
    }

    @Override
    public void onDetachedFromWindow(ImageView view) {
        if (view == null) {
            return;
        }
        stopAnimation(view);
        ApngImageLoader.getInstance()
                .cancelDisplayTask(view);
    }

    private void playAnimationInternal(ImageView view, String resPath, boolean loop, int repeatCount) {
        if (TextUtils.isEmpty(resPath)) {
            TMELog.e(TAG, "resPath is empty");
            return;
        }
        String uri = resPath;
        if (resPath.toLowerCase().startsWith("file:///")) {

        } else if (resPath.toLowerCase().startsWith("http://")) {

        } else if (resPath.toLowerCase().startsWith("/")) {
            // absolute local path: turn it into a file:// uri
            uri =  Uri.fromFile(new File(resPath)).toString();
        }

        ApngImageLoader.ApngConfig apngConfig = new ApngImageLoader.ApngConfig(repeatCount, loop, true);
        ApngImageLoader.getInstance().displayApng(uri, view, apngConfig, new ApngListener() {
            @Override
            public void onAnimationEnd(ApngDrawable apngDrawable) {
                super.onAnimationEnd(apngDrawable);
                // The listener field is read when the animation ends, so a listener set after
                // playAnimation still receives the end event, and a null listener is simply
                // skipped.
                if (null != TMESAPNGService.this.listener) {
                    TMESAPNGService.this.listener.onAnimationEnd();
                }
            }
        });
    }
}
