// Stand-in for Tencent's APNG player (outside code): shows the first frame; start/stop only report to the listener.
package com.tencent.tme.apngplayer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tencent.tme.apngplayer.assist.ApngListener;

/**
 * Shows one bitmap; start reports onAnimationStart, and with a play count from 1 to
 * Integer.MAX_VALUE - 1 it ends at once; showLastFrameOnStop is ignored.
 */
public class ApngDrawable extends BitmapDrawable {
    private int numPlays;
    private boolean running;
    private final ApngListener listener;

    public ApngDrawable(Resources res, Bitmap bitmap, int numPlays, ApngListener listener) {
        super(res, bitmap);
        this.numPlays = numPlays;
        this.listener = listener;
    }

    public static ApngDrawable getFromView(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof ApngDrawable) {
                return (ApngDrawable) drawable;
            }
        }
        return null;
    }

    public Bitmap getBaseBitmap() {
        return getBitmap();
    }

    public void setNumPlays(int numPlays) {
        this.numPlays = numPlays;
    }

    public void setShowLastFrameOnStop(boolean showLastFrameOnStop) {
    }

    /** A single frame plays through at once: a finite play count ends right after it starts. */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        if (listener != null) {
            listener.onAnimationStart(this);
        }
        if (numPlays > 0 && numPlays < Integer.MAX_VALUE) {
            stop();
        }
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (listener != null) {
            listener.onAnimationEnd(this);
        }
    }
}
