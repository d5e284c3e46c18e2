// Stand-in for Tencent's APNG player (outside code): callbacks of an APNG load and its playback.
package com.tencent.tme.apngplayer.assist;

import android.view.View;

import com.tencent.tme.apngplayer.ApngDrawable;

public class ApngListener {
    public void onLoadFinish(boolean isSuccess, String imageUrl, View apngImageView) {
    }

    public void onAnimationStart(ApngDrawable apngDrawable) {
    }

    public void onAnimationRepeat(ApngDrawable apngDrawable) {
    }

    public void onAnimationEnd(ApngDrawable apngDrawable) {
    }
}
