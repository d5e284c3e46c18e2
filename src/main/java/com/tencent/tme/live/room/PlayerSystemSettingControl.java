/*
 * Shows a small overlay on the parent view that lets vertical drags change media volume or window
 * brightness, and passes taps on to a caller's listener. mountTo inflates the overlay into the
 * parent, then init records audio and window state and installs a touch listener. That listener
 * feeds every event first to the three-finger counter and then to a GestureDetector. On each
 * touch-down the gesture listener stores the current volume and brightness as baselines; the first
 * scroll picks a mode from where the drag started, and later scrolls set the value from the total
 * drag distance. Each change redraws a clipped progress bar and icon and restarts a one-second
 * hide timer.
 */
package com.tencent.tme.live.room;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.ImageLoaderUtil;
import com.tencent.tme.live.framework.tools.ScreenUtil;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.gm.GMDialog;
import com.tencent.tme.log.TMELog;

public class PlayerSystemSettingControl {
    private static final String TAG = "PlayerSystemSettingView";
    private Context mContext;
    private ViewGroup mParent;
    private View mSystemRootLayout;
    private GestureDetector mGestureDetector;
    private TMEImageView mSystemIcon;
    private ImageView mProgressImg;
    private ClipDrawable mProgressClipDrawable;
    private AudioManager mAudioManager;
    private HideRunnable mHideRunnable;
    /**
     * Largest STREAM_MUSIC index, read once in init; volume drags are scaled so the full parent
     * height spans this many steps.
     */
    private int maxVolume = 0;
    /**
     * Volume at the latest touch-down; scrolls add the drag offset to this baseline rather than to
     * the live volume, because every scroll event measures from the down event.
     */
    private int oldVolume = 0;
    /**
     * Window brightness baseline in 0..1, or -1 as read from screenBrightness until onDown
     * converts it from the system setting.
     */
    private float brightness = 1.0f;
    private Window mWindow;
    private WindowManager.LayoutParams mLayoutParams;
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener;

    /**
     * Time of the previous three-finger press, and the length of the run of presses that each came
     * within one second of the one before.
     */
    private long mLast3PointerClickTimestamp = 0;
    private int m3PointerClickCount = 0;

    /**
     * Does nothing when parent or activity is null; no touch listener is then installed and the
     * overlay never appears.
     */
    public void mountTo(FrameLayout parent, Activity activity, GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        if (parent == null || activity == null) return;
        this.mParent = parent;
        mSimpleOnGestureListener = simpleOnGestureListener;
        mContext = parent.getContext();
        LayoutInflater.from(mContext).inflate(R.layout.tme_player_system_setting_layout, mParent, true);
        mSystemRootLayout = parent.findViewById(R.id.setting_root);
        mSystemIcon = mSystemRootLayout.findViewById(R.id.iv_center);
        mProgressImg = mSystemRootLayout.findViewById(R.id.progress);

        init(activity);
    }

    private void init(Activity activity) {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mWindow = activity.getWindow();
        mLayoutParams = mWindow.getAttributes();
        brightness = mLayoutParams.screenBrightness;
        mHideRunnable = new HideRunnable();
        // Until this callback delivers a drawable, mProgressClipDrawable stays null and
        // setProgress does nothing; a null drawable leaves it that way.
        ImageLoaderUtil.loadDrawable(activity, R.drawable.tmes_img_player_toast_transparent_progress, new ImageLoaderUtil.DrawableLoadingListener() {
            @Override
            public void onComplete(Drawable d) {
                if (d == null) return;
                // Clipping horizontally from the left edge makes the visible width follow the
                // level: level 5000 of 10000 shows the left half.
                mProgressClipDrawable = new ClipDrawable(d, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                if (mProgressImg != null)
                    mProgressImg.setImageDrawable(mProgressClipDrawable);
            }
        });
        PlayerOnGestureListener playerOnGestureListener = new PlayerOnGestureListener();
        mGestureDetector = new GestureDetector(mContext, playerOnGestureListener);
        // With long press on, a finger held still past the timeout would stop producing onScroll,
        // so slow drags would break.
        mGestureDetector.setIsLongpressEnabled(false);
        mParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (mGestureDetector == null) return false;
                showGmDialogIf(view, event);
                // onDown returns true here, so the parent keeps receiving the rest of each
                // gesture.
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void showGmDialogIf(View view, MotionEvent event) {
        if (!Globals.isFullScreen) return;
        if (!Globals.getGlobalConfigSafe().getSDKConfigs().isGMEnable) return;
        // Masking drops the pointer-index bits so POINTER_DOWN matches for any finger; with a
        // pointer count of 3 this fires as the third finger lands.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (event.getPointerCount() == 3 && action == MotionEvent.ACTION_POINTER_DOWN) {
            long currentTimeMillis = System.currentTimeMillis();
            // The window is measured from the previous press, not the first: presses at 0, 900 and
            // 1800 ms count 1, 2 and 3, while a gap of 1200 ms restarts the count at 1.
            if (currentTimeMillis - mLast3PointerClickTimestamp <= 1000) {
                m3PointerClickCount++;
                TMELog.d(TAG, "三指点击 m3PointerClickCount=" + m3PointerClickCount);
            } else {
                m3PointerClickCount = 1;
                TMELog.d(TAG, "三指点击，重置： m3PointerClickCount=1");
            }
            mLast3PointerClickTimestamp = currentTimeMillis;
            // Equality means the dialog opens once, on the tenth press of a run; further presses
            // only raise the count.
            if (m3PointerClickCount == 10) {
                TMELog.d(TAG, "三指点击10次，并且是白名单用户");
                new GMDialog(view.getContext()).show();
            }
        }
    }

    private void show() {
        if (mSystemRootLayout != null) {
            mSystemRootLayout.setVisibility(View.VISIBLE);
            if (mHideRunnable != null) {
                // Removing the pending hide first stops an earlier post from hiding the overlay
                // mid-drag, so it disappears one second after the last change.
                mSystemRootLayout.removeCallbacks(mHideRunnable);
                mSystemRootLayout.postDelayed(mHideRunnable, 1000);
            }
        }
    }

    /**
     * Takes a 0..100 percentage; ClipDrawable levels run 0..10000, so 65 becomes level 6500.
     */
    private void setProgress(int progress) {
        if (mProgressClipDrawable != null) {
            mProgressClipDrawable.setLevel(progress * 100);
        }
    }

    private void updateBrightUi() {
        if (mSystemRootLayout != null) {
            mSystemRootLayout.setVisibility(View.VISIBLE);
        }
        if (mProgressImg != null)
            mProgressImg.setVisibility(View.VISIBLE);
        if (mSystemIcon != null)
            mSystemIcon.setImageResource(R.drawable.tmes_img_player_toast_bright_icon);
    }

    private void voiceIsOpen(boolean isOpen) {
        if (mSystemRootLayout != null) {
            mSystemRootLayout.setVisibility(View.VISIBLE);
        }
        if (mSystemIcon != null && mProgressImg != null) {
            if (isOpen) {
                mSystemIcon.setImageResource(R.drawable.tmes_img_player_toast_volume_icon);
                mProgressImg.setVisibility(View.VISIBLE);
            } else {
                mSystemIcon.setImageResource(R.drawable.tmes_img_player_toast_mute_icon);
                mProgressImg.setVisibility(View.GONE);
            }
        }
    }

    private class PlayerOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        public static final int NONE = 0;
        public static final int VOLUME = 1;
        public static final int BRIGHTNESS = 2;
        /**
         * Reset on each touch-down and set on the first scroll, so one gesture never switches
         * between volume and brightness.
         */
        private int mScrollMode = NONE;

        @Override
        public boolean onDown(MotionEvent e) {
            mScrollMode = NONE;
            try {
                // Both baselines are refreshed only when the audio manager exists; an exception
                // leaves them as they were and the gesture still goes on.
                if (mAudioManager != null) {
                    oldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (mLayoutParams != null) {
                        brightness = mLayoutParams.screenBrightness;
                    }
                    // -1 means the window follows the system setting, so the baseline comes from
                    // the system value, divided by 255 into the 0..1 range of screenBrightness.
                    if (brightness == -1) {
                        // 获取系统亮度
                        brightness = ScreenUtil.getBrightness(mContext) / 255.0f;
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float v, float v1) {
            try {
                switch (mScrollMode) {
                    case NONE:
                        // The start point decides: a drag starting in the left half adjusts
                        // brightness, otherwise volume; this first event changes nothing.
                        if (e1.getX() < getParentWidth() / 2.0f) {
                            mScrollMode = BRIGHTNESS;
                        } else {
                            mScrollMode = VOLUME;
                        }
                        break;
                    case VOLUME:
                        handleVolume(e1, e2);
                        break;
                    case BRIGHTNESS:
                        handleBrightness(e1, e2);
                        break;
                }
                return true;
            } catch (Exception e) {
                TMELog.e(TAG, "onScroll Exception: " + e.getMessage());
                return false;
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector sends taps here because SimpleOnGestureListener also implements its
            // double-tap interface; the caller's listener handles them when given.
            if (mSimpleOnGestureListener != null) {
                return mSimpleOnGestureListener.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mSimpleOnGestureListener != null) {
                return mSimpleOnGestureListener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        private void handleVolume(MotionEvent e1, MotionEvent e2) {
            if (mAudioManager == null) return;
            // Pixels per volume step, by integer division: a 1000-px parent with maxVolume 15
            // gives 66.
            int mVolume = getParentHeight() / maxVolume;
            // 变更声音 = （滑动屏幕的距离： 总距离）*音量最大值
            float delta = e1.getY() - e2.getY();
            // Example: oldVolume 5 and a 200 px upward drag at 66 px per step give 3.03 + 5,
            // truncated to 8.
            int volume = (int) (delta / mVolume + oldVolume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

            // 8 of 15 gives 53 percent; zero or below switches the overlay to the mute icon and
            // hides the bar.
            int percent = (int) ((float) volume / maxVolume * 100f);
            voiceIsOpen(percent > 0);
            setProgress(percent);
            show();
        }

        private void handleBrightness(MotionEvent e1, MotionEvent e2) {
            float delta = e1.getY() - e2.getY();
            // A drag over the full height moves brightness by 1.0: from 0.4, 250 px up on a
            // 1000-px parent gives 0.65, then it is clamped to 0..1.
            float bright = delta / getParentHeight() + brightness;
            if (bright < 0) bright = 0;
            else if (bright > 1) bright = 1;
            if (mLayoutParams != null) {
                mLayoutParams.screenBrightness = bright;
                // Changing the params object alone has no visible effect; setAttributes applies
                // it, and only to this window.
                if (mWindow != null)
                    mWindow.setAttributes(mLayoutParams);
            }
            setProgress((int) (bright * 100));
            updateBrightUi();
            show();
        }
    }

    private int getParentWidth() {
        // Returning 1 rather than 0 with no parent keeps handleBrightness from dividing by zero.
        if (mParent == null) return 1;
        return mParent.getWidth();
    }

    private int getParentHeight() {
        if (mParent == null) return 1;
        return mParent.getHeight();
    }

    /**
     * Posted by show with a one-second delay; hides the whole overlay, icon and bar included.
     */
    private class HideRunnable implements Runnable {

        @Override
        public void run() {
            try {
                if (mSystemRootLayout != null) {
                    mSystemRootLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
