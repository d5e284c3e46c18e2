/*
 * Polls the pop-up window configuration on the main looper and switches Pop TV between closed and
 * restored. Each run issues an asynchronous request and reschedules itself. An empty vid in the
 * response closes the window: the current global vid is saved and blanked. A later non-empty vid
 * puts the saved vid back. destroy stops polling, writes the last received config to
 * Globals.mPopLiveInfo and drops the handler, so an instance cannot be started again after
 * destroy.
 */
package com.tencent.tme.live.poptv;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.HttpRepos;
import com.tencent.tme.live.framework.model.PopTVCfgBean;

/**
 * PopTV的配置监听器
 */
public class PopTVCfgMonitory {
    private static final String TAG = "PopTVCfgMonitory";
    private Handler mHandler      = null;
    private OnPopTVCfgChangedCallback mCallback;

    /**
     * Replaced in startMonitor by the configured seconds times 1000; for example, 30 becomes 30000
     * ms.
     */
    private int interval = 10 * 1000;

    /**
     * 最近的一份有效配置，会在destroy()里回写到全局的PopLive信息里面
     */
    private PopTVCfgBean latestPopTvCfgBean = null;
    /**
     * Holds the global vid saved at close, so restore brings back that vid rather than the one in
     * the response.
     */
    private String lastVid = "";
    /**
     * Makes the callbacks fire only on a change of state; repeated empty or non-empty responses do
     * nothing.
     */
    private boolean isPopTVClosed = false;

    public interface OnPopTVCfgChangedCallback {
        void onPopTVClosed();
        void onPopTVRestored();
    }

    public PopTVCfgMonitory() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void startMonitor(OnPopTVCfgChangedCallback callback) {
        mCallback = callback;
        // Removing first keeps a second startMonitor call from running two polling loops.
        mHandler.removeCallbacks(queryPopTVCfgTask);
        interval = Globals.getGlobalConfigSafe().getSDKConfigs().popTVCfgUpdateInterval * 1000;
        // A delay of 0 runs the first query on the next pass of the main looper, not inline.
        mHandler.postDelayed(queryPopTVCfgTask, 0);
    }

    public void destroy() {
        mCallback = null;
        mHandler.removeCallbacks(queryPopTVCfgTask);
        mHandler = null;
        isPopTVClosed = false;
        lastVid = "";
        //记录下最近的配置信息
        if (latestPopTvCfgBean != null) {
            // The global info is replaced only if at least one usable response arrived.
            Globals.mPopLiveInfo = latestPopTvCfgBean;
        }
        latestPopTvCfgBean = null;
    }

    private final Runnable queryPopTVCfgTask = new Runnable() {
        @Override
        public void run() {
            // A null callback means polling never started or was destroyed. Returning without
            // rescheduling ends the loop.
            if (mCallback == null) {
                return;
            }

            com.tencent.tme.live.poptv.repository.HttpRepos.getPopUpWindowCfg(new HttpRepos.ReposListener<PopTVCfgBean>() {
                @Override
                public void callback(PopTVCfgBean popTVCfgBean) {
                    // The response can arrive after destroy, so the callback is checked again
                    // before any state changes.
                    if (mCallback == null) {
                        return;
                    }

                    if (popTVCfgBean == null) {
                        return;
                    }

                    if (Globals.mPopLiveInfo == null) {
                        return;
                    }

                    latestPopTvCfgBean = popTVCfgBean;

                    if (!TextUtils.isEmpty(popTVCfgBean.vid)) {
                        if (isPopTVClosed) {
                            isPopTVClosed = false;
                            Globals.mPopLiveInfo.vid = lastVid;
                            mCallback.onPopTVRestored();
                        }
                    }
                    else {
                        if (!isPopTVClosed) {
                            isPopTVClosed = true;
                            lastVid = Globals.mPopLiveInfo.vid;
                            Globals.mPopLiveInfo.vid = "";
                            mCallback.onPopTVClosed();
                        }
                    }


                }
            });

            // Rescheduling happens right after the request is issued, not when it answers, so
            // interval is the spacing between requests.
            mHandler.removeCallbacks(queryPopTVCfgTask);
            mHandler.postDelayed(queryPopTVCfgTask, interval);
        }
    };
}
