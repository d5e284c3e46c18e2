/*
 * Tracks presence in a live room and reports it. Entering opens the signalling connection, sends
 * enter and first hello stay-time reports, and starts a repeating timer that reports each
 * interval. Leaving closes the connection, stops the timer and sends a final report. A lazily
 * created singleton keeps separate last-room ids for the connection and for HTTP reporting, and
 * these make repeat enters for the same room no-ops until exitRoom clears them. ReportBiz receives
 * kind 1 from enterReport, 2 from helloReport and its timer, and 3 from exitReport.
 */
package com.tencent.tme.live.std.report;

import android.text.TextUtils;

import com.tencent.tme.live.framework.clock.TMESTimerTask;
import com.tencent.tme.live.framework.clock.TimerHandler;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.log.TMELog;

// 房间信息的监测、打点中心
public class RoomStatusMonitor {
    /**
     * Fallback used whenever the configured roomTimerInterval is zero or negative.
     */
    private static final int HTTP_DEFAULT_INTERVAL = 10;
    private static final String TAG = "[TME_NET_LINK]RoomStatusMonitor";
    private static RoomStatusMonitor mReport;
    private TimerHandler mTimerHandler;
    private int mCount = 0;
    /**
     * Reset on every hello tick, so exitReport measures only the time since the last tick.
     */
    private volatile long mCurrentTrackTime = 0;
    private String mLastConnRoomId = "";
    private String mLastHttpRoomId = "";
    private int mInterval = HTTP_DEFAULT_INTERVAL;

    public static RoomStatusMonitor getInstance() {
        if (mReport == null) {
            mReport = new RoomStatusMonitor();
        }
        return mReport;
    }

    /**
     * Both steps use the same current room id, but each skips on its own last-id check.
     */
    public void enterRoom(){
        String roomId = Globals.getCurrentRoom().id;
        httpEnterRoom(roomId);
        connEnterRoom(roomId);
        setRoomStatus(1);
    }
    //房间事件，进入房间
    public void connEnterRoomForce(){
        // Force bypasses the empty-id and same-room checks, re-running connect and hello for the
        // current room; HTTP reporting and the timer are untouched.
        connEnterRoom(Globals.getCurrentRoom().id,true);
    }
    private void connEnterRoom(String roomId){
        connEnterRoom(roomId,false);
    }
    private void connEnterRoom(String roomId,boolean needForce){
        //1、应用层封装请求信令服务
        if((TextUtils.isEmpty(roomId) || roomId.equals(mLastConnRoomId)) && !needForce) return;
        mLastConnRoomId = roomId;
        TMELog.d(TAG,"connEnterRoom is called roomId:"+roomId);
        //2、建立信令连接
        NetAdapter.getInstance().connEnterRoom(roomId);
        //3、发送hello消息
        NetAdapter.getInstance().connHelloRoom();
    }

    private void httpEnterRoom(String roomId){
        if(TextUtils.isEmpty(roomId) || roomId.equals(mLastHttpRoomId)) return;
        mLastHttpRoomId = roomId;
        // Re-read from config on each new room, so config changes take effect at the next enter.
        mInterval = Globals.getGlobalConfigSafe().getSDKConfigs().roomTimerInterval;
        if (mInterval <= 0) mInterval = HTTP_DEFAULT_INTERVAL;
        enterReport(roomId);
        helloReport(roomId);

    }
    /**
     * Acts only for the room that HTTP reporting entered; another id, or a call after the ids were
     * cleared, does nothing.
     */
    public void exitRoom(String roomId){
        //1、先判断进入过这个房间
        if(TextUtils.isEmpty(roomId) || !roomId.equals(mLastHttpRoomId)) return;
        //2、结束房间信令
        NetAdapter.getInstance().connExitRoom();
        //3、结束roomId定时器
        stopHelloReport();
        //4、上报离开房间
        exitReport(roomId);
        setRoomStatus(2);
        // Clearing both ids lets a later enter for the same room run again.
        mLastConnRoomId = "";
        mLastHttpRoomId = "";
    }

    private void enterReport(String roomId) {
        ReportBiz.reportRoomStayTime(roomId, 0, 0, 1, mInterval);
    }

    private void helloReport(String roomId) {

        mCurrentTrackTime = System.currentTimeMillis();
        if (mInterval <= 0) {
            mInterval = HTTP_DEFAULT_INTERVAL;
        }
        ReportBiz.reportRoomStayTime(roomId, 0, 0, 2, mInterval);
        mCount = 0;
        TMELog.d("helloReport interval:" + mInterval);
        if (mTimerHandler != null) {
            // Drops any earlier timer so only one hello timer runs at a time.
            TMESTimerTask.getInstance().removeTimerHandler(mTimerHandler);
        }
        mTimerHandler = new TimerHandler(mInterval) {

            @Override
            public void onInterval(int count) {
                mCount++;
                mCurrentTrackTime = System.currentTimeMillis();
                // mCount is this monitor's own tick number; the timer's count argument is sent in
                // two argument positions.
                ReportBiz.reportRoomStayTime(roomId, mCount, count, 2, count);
            }

            @Override
            public void onFinish(int count) {

            }
        };
        TMESTimerTask.getInstance().addTimerHandler(mTimerHandler);
    }

    private void stopHelloReport() {
        if (mTimerHandler != null) {
            TMESTimerTask.getInstance().removeTimerHandler(mTimerHandler);
        }
        mTimerHandler = null;
    }

    private void exitReport(String roomId) {
        // Example: last tick at 100000 ms, exit at 104500 ms gives 4500 / 1000 = 4 seconds,
        // truncated.
        long stayTime = (System.currentTimeMillis() - mCurrentTrackTime) / 1000;
        ReportBiz.reportRoomStayTime(roomId, mCount, (int) stayTime, 3, mInterval);
    }

    private void setRoomStatus(int state){
        Globals.getCurrentRoom().setRoomStatus(state);
    }
}
