/*
 * Builds and manages a layered view stack inside a host ViewGroup for a player: a full-size player
 * FrameLayout, a full-size control FrameLayout and, on request, a danmu layer placed next to the
 * player layer. Subclasses supply pause, resume and quality switching, and can fire the
 * PlayerListener and IDanmuRootListener kept in protected fields. The constructor adds the player
 * container before the control container, so the player always gets the lower child index.
 */
package com.tencent.tme.live.room;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.danmu.BiliBiliDanmuView;
import com.tencent.tme.live.danmu.TMESDanmuView;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.shatter.BaseFragment;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMESPlayerSource;
import com.tencent.tmes.danmu.BaseDanmuView;

public abstract class BasePlayerWrapper {
    protected final ViewGroup mViewContainer;
    protected final BaseFragment baseFragment;
    protected final Context mContext;
    private static final String TAG = "BasePlayerWrapper";
    protected final String mSourceType;
    //播放器容器
    protected FrameLayout mPlayerContainer;
    protected final FrameLayout mControlContainer;
    private BaseDanmuView mDanmuView;
    protected FrameLayout mDanmuContainer;
    protected PlayerListener mPlayerListener;
    protected IDanmuRootListener mDanmuRootListener;

    public BasePlayerWrapper(BaseFragment fragment, ViewGroup container, int sourceType) {
        this.baseFragment = fragment;
        this.mViewContainer = container;
        // The int source type is kept as its decimal string, so 3 becomes "3".
        mSourceType = String.valueOf(sourceType);
        mContext = container.getContext();
        // This must run before the control container is added, so the player layer comes earlier
        // in the child order and draws beneath the controls.
        initPlayerContainer();
        mControlContainer = new FrameLayout(mContext);
        container.addView(mControlContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public interface PlayerListener {
        void play();

        void prepared();

        void stop();

        void getStreamInfoEnd();

    }

    public abstract void pause();

    public abstract void resume();

    public abstract void setQuality(TMESPlayerSource sPlayerSource);

    /**
     * The method creates the danmu layer at most once, because later calls return early while
     * mDanmuContainer is non-null. It also does nothing if the player container is no longer a
     * direct child of the host.
     */
    public void addDanmuView() {
        if (mDanmuContainer != null) {
            return;
        }
        int playerIndex = mViewContainer.indexOfChild(mPlayerContainer);
        boolean disableTMESDanmuku = Globals.getGlobalConfigSafe().getTVConfigs().disableTMESDanmuku;
        // indexOfChild returns -1 when the player container is not a child, and that index cannot
        // be used for insertion.
        if (playerIndex == -1) {
            return;
        }
        // The insert index depends on the view type. Take the player at 0 and the controls at 1. A
        // BiliBiliDanmuView goes in at 0, which shifts the player to 1 and leaves danmu under the
        // player. A TMESDanmuView goes in at 1, between the player and the controls.
        if (disableTMESDanmuku) {
            mDanmuView = new BiliBiliDanmuView(mContext);
        } else {
            mDanmuView = new TMESDanmuView(mContext);
            playerIndex += 1;
        }
        mDanmuContainer = new FrameLayout(mViewContainer.getContext());
        final FrameLayout.LayoutParams danmuLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        // The bottom margin leaves a strip of tme_video_bottom_height at the bottom where no danmu
        // is drawn.
        danmuLp.bottomMargin = (int)mContext.getResources().getDimension(R.dimen.tme_video_bottom_height);
        mDanmuContainer.addView(mDanmuView, danmuLp);
        final FrameLayout.LayoutParams parentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        mViewContainer.addView(mDanmuContainer, playerIndex, parentLp);
        // The listener fires only after the container is attached, so it can already find the
        // danmu layer in the host.
        if (mDanmuRootListener != null) {
            mDanmuRootListener.onDanmuContainerAdded();
        }
        TMELog.d(TAG, "addDanmuView end----");
    }

    private void initPlayerContainer() {
        mPlayerContainer = new FrameLayout(mViewContainer.getContext());
        mViewContainer.addView(mPlayerContainer, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
    }

    public FrameLayout getControlLayout() {
        return mControlContainer;
    }

    public FrameLayout getPlayerContainer() {
        return mPlayerContainer;
    }

    public BaseDanmuView getDanmuView() {
        return mDanmuView;
    }

    public Activity getActivity() {
        return baseFragment.getActivity();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.mPlayerListener = listener;
    }

    public void setDanmuRootListener(IDanmuRootListener listener) {
        this.mDanmuRootListener = listener;
    }

    public interface IDanmuRootListener {
        void onDanmuContainerAdded();
    }

}
