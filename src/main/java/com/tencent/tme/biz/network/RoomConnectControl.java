/*
 * Keeps the current room id in mRoomId, mirrored to Configs.roomId, and sends room requests
 * through MinaManager.sendRequest with the id as a UTF-8 body. enterRoom only sends the enter; the
 * periodic hello runs once reqHello is called, on this class's own timer thread, and reads mRoomId
 * at each tick, so a hello started with no room sends nothing. Answers and errors are only logged,
 * so callers learn nothing of a failure.
 */
package com.tencent.tme.biz.network;

import android.text.TextUtils;

import com.tencent.tme.biz.network.handler.PbFields;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.net.util.AbsCommandDef;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The room on the long connection: enter, the room hello every ROOM_HELLO_INTERVAL ms while in it,
 * exit. The server sends the room's broadcasts to the connections that are in it. Each request's
 * body is the room id; the answer is {1 result}.
 */
public class RoomConnectControl {
    private static final String TAG = "[TME_NET_LINK]RoomConnectControl";
    private static final int ROOM_HELLO_INTERVAL = 30 * 1000;

    private static volatile RoomConnectControl sInstance;

    /**
     * One daemon thread, so the hello timer never keeps the process alive.
     */
    private final ScheduledExecutorService mTimer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tme_room_hello");
        t.setDaemon(true);
        return t;
    });
    private ScheduledFuture<?> mHelloTask;
    /**
     * Volatile because callers write it and the timer thread reads it; "" means no room.
     */
    private volatile String mRoomId = "";

    public static RoomConnectControl getInstance() {
        if (sInstance == null) {
            synchronized (RoomConnectControl.class) {
                if (sInstance == null) {
                    sInstance = new RoomConnectControl();
                }
            }
        }
        return sInstance;
    }

    public void enterRoom(String roomId) {
        // A null or empty id is ignored and leaves the previous room in place.
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        mRoomId = roomId;
        Configs.roomId = roomId;
        send(AbsCommandDef.getInstance().getSubCmdRoomEnter(), roomId, "enterRoom");
    }

    /** Says hello for the current room now and every ROOM_HELLO_INTERVAL ms until stopHello. */
    public synchronized void reqHello() {
        stopHello();
        // With an initial delay of 0, the first hello goes out at once, then every 30 s.
        mHelloTask = mTimer.scheduleWithFixedDelay(() -> {
            String roomId = mRoomId;
            if (!TextUtils.isEmpty(roomId)) {
                send(AbsCommandDef.getInstance().getSubCmdRoomHello(), roomId, "roomHello");
            }
        }, 0, ROOM_HELLO_INTERVAL, TimeUnit.MILLISECONDS);
    }

    public void exitRoom() {
        stopHello();
        String roomId = mRoomId;
        mRoomId = "";
        Configs.roomId = "";
        // Nothing is sent when no room was entered.
        if (!TextUtils.isEmpty(roomId)) {
            send(AbsCommandDef.getInstance().getSubCmdRoomExit(), roomId, "exitRoom");
        }
    }

    public synchronized void stopHello() {
        if (mHelloTask != null) {
            mHelloTask.cancel(false);
            mHelloTask = null;
        }
    }

    private void send(int subCmd, final String roomId, final String what) {
        // repeat is false, so a room request that times out is not sent again.
        MinaManager.getInstance().sendRequest(AbsCommandDef.getInstance().getCmdRoom(), subCmd,
                roomId.getBytes(StandardCharsets.UTF_8), false, new MinaManager.ResponseCallback() {
                    @Override
                    public void onResponse(byte[] body) {
                        // -1 in the log marks an answer that could not be parsed.
                        int result = -1;
                        try {
                            result = PbFields.read(body).getInt(1, 0);
                        } catch (Exception e) {
                            TMELog.e(TAG, what + " bad answer: " + e);
                        }
                        TMELog.i(TAG, what + " " + roomId + " result:" + result);
                    }

                    @Override
                    public void onError(int code) {
                        TMELog.e(TAG, what + " " + roomId + " failed:" + code);
                    }
                });
    }
}
