/*
 * Keeps process-wide state in static fields: the application context, the current GameBean, the
 * ticket holder, the global config, the current room and a few others. Each get…Safe method
 * returns a new default object when nothing is stored, so readers never get null. That object is
 * not stored, so changes to it persist only if written back with the matching setter, as
 * MSDKTickets.setMsdkUrlParams does.
 */
package com.tencent.tme.live.framework.common;

import android.content.Context;

import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.model.PopTVCfgBean;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.core.NotchProperty;

public class Globals {
    public static boolean isDebug = false;
    //当前窗口是否全屏
    public static boolean isFullScreen = false;
    private static Context mApplicationContext;
    private static volatile GameBean mGameBean;
    private static TVChannel.Room mCurrentRoom;

    private static MSDKTickets mMSDKTickets;
    public static volatile GlobalConfig mGlobalConfig;

    private static final String TAG = "Globals";

    public static NotchProperty mNotchProperty;
    public static PopTVCfgBean mPopLiveInfo;

    public Globals() {
    }

    public static void setApplicationContext(Context context) {
        // Keeps the application context rather than the caller's, so no Activity is held; a null
        // argument throws.
        mApplicationContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (mApplicationContext == null) {
            return null;
        } else {
            return mApplicationContext.getApplicationContext();
        }
    }

    public static void setGameBean(GameBean bean) {
        mGameBean = bean;
        if (bean != null) {
            TMELog.i(TAG, "[setGameBean]:" + bean.toString());
        } else {
            TMELog.e(TAG, "setGameBean is null!");
        }
    }

    public static void clearGameBean(){
        mGameBean = null;
    }

    /**
     * Returns 408 without changing anything when no bean is stored; otherwise it writes both
     * values into the live bean and returns 0.
     */
    public static int updateGameBean(int sourceType, int startModule){
        if (mGameBean == null){
            return 408;
        }
        mGameBean.sourceType = sourceType;
        mGameBean.startModule = startModule;
        return 0;
    }

    public static void setMSDKTickets(MSDKTickets msdkTickets){
        mMSDKTickets = msdkTickets;
    }

    public static void setGameConfig(GlobalConfig config){
        Globals.mGlobalConfig = config;
    }

    /**
     * A fresh GlobalConfig is built on every call while none is set, so defaults apply until
     * setGameConfig runs.
     */
    public static GlobalConfig getGlobalConfigSafe(){
        if (mGlobalConfig == null){
            return new GlobalConfig();
        }
        return mGlobalConfig;
    }

    public static MSDKTickets getMsdkTicketsSafe(){
        if (mMSDKTickets == null){
            return new MSDKTickets();
        }
        return mMSDKTickets;
    }

    public static GameBean getGameBeanSafe(){
        if (mGameBean == null){
            return new GameBean();
        }
        return mGameBean;
    }

    public static boolean isGameBeanValid(){
        return mGameBean != null;
    }

    /**
     * Same fallback rule: an empty Room is returned but not kept.
     */
    public static TVChannel.Room getCurrentRoom() {
        if (mCurrentRoom == null){
            return new TVChannel.Room();
        }
        return mCurrentRoom;
    }

    public static void setCurrentRoom(TVChannel.Room mCurrentRoom) {
        Globals.mCurrentRoom = mCurrentRoom;
    }
}
