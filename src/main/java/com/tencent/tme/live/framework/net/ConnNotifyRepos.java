/*
 * Receives long-connection broadcast messages and routes each one by business type to a
 * room-scoped handler. Room info, online count, important operation messages and Kuikly JSON are
 * parsed and published on the caller's thread, while room chat bytes are posted to a dedicated
 * HandlerThread. There NetBroadHandler queues parsed chat and, on a self-rescheduling 500 ms tick,
 * releases it in batches as one receiverChatMsg event. The constructor starts the thread and the
 * tick; release stops both and clears the singleton, so the next getInstance builds a new one.
 */
package com.tencent.tme.live.framework.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.protocol.tmes.broadcast.OperationMsg.OperationMsg;
import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomInfoMsg;
import com.tencent.protocol.tmes.broadcast.RoomInfoMsg.RoomUserNumMsg;
import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.protocol.tmes.std.broadcast.BroadcastMsgType;
import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.OperationMsgBean;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.ChatUtil;
import com.tencent.tme.live.framework.tools.LimitQueue;
import com.tencent.tme.live.framework.tools.WireHelper;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tmes.net.bean.ExpressMsgBean;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;

import java.util.LinkedList;

import org.json.JSONObject;

public class ConnNotifyRepos {

    private static final String TAG = "ConnNotifyRepos";

    private static ConnNotifyRepos instance;

    private HandlerThread mNetBroadHandlerThread;
    private NetBroadHandler mNetBroadHandler;

    public ConnNotifyRepos() {
        mNetBroadHandlerThread = new HandlerThread("tme_net_notify_thread");
        mNetBroadHandlerThread.start();
        mNetBroadHandler = new NetBroadHandler(mNetBroadHandlerThread.getLooper());
        // Starts the periodic flush; nothing else starts the flush loop, so queued chat depends on
        // this call.
        mNetBroadHandler.offerChatMsg();
    }

    /**
     * Synchronized so concurrent first calls create one instance and one handler thread.
     */
    public static synchronized ConnNotifyRepos getInstance() {
        if (instance == null) {
            instance = new ConnNotifyRepos();
        }
        return instance;
    }

    public void handleNetNotify(ExpressMsgBean expressMsg) {
        if (expressMsg == null || expressMsg.content == null || expressMsg.content.length == 0) return;

        // Room chat is logged only when Configs.isWhite is also set; other types are logged
        // whenever debug is on.
        if (Configs.isDebug) {
            StringBuilder sb = new StringBuilder();
            sb.append("expressMsg")
                    .append(" businessType:").append(expressMsg.businessType)
                    .append(" seq:").append(expressMsg.msgSeq);
            if (expressMsg.businessType == BroadcastMsgType.BUSINESS_TYPE_ROOMCHAT.getValue()) {
                if (Configs.isWhite) {
                    TMELog.d(TAG, "[LongConnect-Broadcast]" + sb.toString());
                }
            } else {
                TMELog.d(TAG, "[LongConnect-Broadcast]" + sb.toString());
            }
        }
        // Types not matched below are dropped silently.
        if (expressMsg.businessType == BroadcastMsgType.BUSINESS_TYPE_ROOMCHAT.getValue()) {
            handleChatMsg(expressMsg.content);
        } else if (expressMsg.businessType == BroadcastMsgType.BUSINESS_TYPE_ROOMINFO.getValue()) {
            updateRoomInfo(expressMsg.content);
        } else if (expressMsg.businessType == BroadcastMsgType.BUSINESS_TYPE_ROOM_USERNUM.getValue()) {
            updateRoomOnlineNum(expressMsg.content);
        } else if (expressMsg.businessType == BroadcastMsgType.BUSINESS_TYPE_ROOMCHAT_IMPORTANT.getValue()) {
            handleOperationMsg(expressMsg.content);
        } else if (expressMsg.businessType == BroadcastMsgType.BUSINESS_TYPE_KUIKLY_MSG.getValue()) {
            handleKuiklyBroadcast(expressMsg.content);
        }
    }

    private void updateRoomInfo(byte[] roomBytes) {
        try {
            RoomInfoMsg roomInfoMsg = (RoomInfoMsg) WireHelper.parseFrom(roomBytes, RoomInfoMsg.class.getName());
            if (roomInfoMsg == null) {
                return;
            }
            TVChannel.Room room = TVChannel.Room.parse(roomInfoMsg);
            // Updates for a room other than the current one, or without an id, are discarded.
            if (TextUtils.isEmpty(room.id) || !room.id.equals(Globals.getCurrentRoom().id)) {
                return;
            }
            NotifyEvent.publish("updateRoomInfo", room);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateRoomOnlineNum(byte[] roomOnlineNum) {
        try {
            RoomUserNumMsg roomUserNumMsg = (RoomUserNumMsg) WireHelper.parseFrom(roomOnlineNum, RoomUserNumMsg.class.getName());
            if (roomUserNumMsg == null) {
                return;
            }
            NotifyEvent.publish("updateRoomOnlineNum", roomUserNumMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleOperationMsg(byte[] operationMsg) {
        try {
            OperationMsg msg = (OperationMsg) WireHelper.parseFrom(operationMsg, OperationMsg.class.getName());
            if (msg == null) {
                return;
            }
            // Only room KOL and system operation messages for the current room are passed on to
            // ChatUtil.
            if (msg.msg_type != OperationMsg.MsgType.kMsgTypeRoomKOL && msg.msg_type != OperationMsg.MsgType.kMsgTypeSystem) {
                return;
            }
            if (msg.roomid == null || !msg.roomid.equals(Globals.getCurrentRoom().id)) {
                return;
            }
            OperationMsgBean operationMsgBean = OperationMsgBean.parse(msg);
            ChatUtil.getInstance().handleOperationMsg(operationMsgBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleKuiklyBroadcast(byte[] kuiklyMsg) {
        try {
            // Bytes are decoded with the platform default charset; a JSON error is logged and
            // nothing is published.
            JSONObject msgObj = new JSONObject(new String(kuiklyMsg));
            NotificationCenter.defaultCenter().publish(TMESPageEvent.obtainNotifyPageEvent(msgObj));
            TMELog.i(TAG, "mKuiklyServiceNotify:" + msgObj.toString());
        } catch (Exception e) {
            TMELog.e(TAG, e.getMessage());
        }
    }

    private void handleChatMsg(byte[] chatMsgBuf) {
        // Chat bytes go to the handler thread unparsed; parsing and queuing happen there in
        // handleChatMsgInner.
        Message message = Message.obtain();
        message.what = NetBroadHandler.HANDLE_CHAT_MSG;
        message.obj = chatMsgBuf;
        mNetBroadHandler.sendMessage(message);
    }

    public void release() {
        // QUIT is queued behind any chat messages already posted, so those are still processed
        // before the looper stops.
        if (mNetBroadHandler != null) {
            mNetBroadHandler.quit();
            mNetBroadHandler = null;
        }
        HandlerThread handlerThread = mNetBroadHandlerThread;
        mNetBroadHandlerThread = null;
        if (handlerThread != null) {
            try {
                // join blocks the caller until the QUIT message has made the looper exit, so the
                // quit that follows finds no running loop.
                handlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handlerThread.quit();
        }
        instance = null;
    }

    public static class NetBroadHandler extends Handler {

        /**
         * Only touched from handleMessage on the handler thread, so it needs no locking.
         */
        private final LimitQueue<RoomchatMsg> mMsgQueue = new LimitQueue<>(MAX_CHAT_QUEUE_LIMIT, MAX_CHAT_QUEUE_REMOVE_NUM);

        private static final String TAG = "NetBroadHandler";
        public static final int MAX_CHAT_QUEUE_LIMIT = 100;
        public static final int MAX_CHAT_QUEUE_REMOVE_NUM = 50;

        private static final int MAX_MSG_OFFER_NUM = 60;
        /**
         * Delay in milliseconds between flushes; each flush schedules the next one after it
         * finishes.
         */
        private static final int MAX_MSG_OFFER_INTERVAL = 500;

        public static final int HANDLE_CHAT_MSG = 1;
        public static final int OFFER_CHAT_MSG = 2;
        public static final int QUIT = 3;

        public NetBroadHandler(Looper looper) {
            super(looper);
        }

        public void quit() {
            sendEmptyMessage(QUIT);
        }

        public void offerChatMsg() {
            sendEmptyMessageDelayed(OFFER_CHAT_MSG, MAX_MSG_OFFER_INTERVAL);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_CHAT_MSG) {
                handleChatMsgInner((byte[]) msg.obj);
            } else if (msg.what == OFFER_CHAT_MSG) {
                notifyChatMsg();
                // Rescheduling after the flush keeps a single pending tick at a time.
                offerChatMsg();
            } else if (msg.what == QUIT) {
                mMsgQueue.clear();
                // Removing all pending messages cancels the next flush tick and any queued chat,
                // so nothing runs after the queue is cleared.
                removeCallbacksAndMessages(null);
                // The main looper is left running, as quitting it would stop the app's UI thread.
                if (getLooper() != Looper.getMainLooper()) {
                    getLooper().quit();
                }
            }
        }

        private void handleChatMsgInner(byte[] chatMsgBuf) {
            try {
                // With the chat switch off, incoming chat is discarded before parsing.
                if (!Globals.getGlobalConfigSafe().getSDKConfigs().chatSwitchOpen) {
                    return;
                }
                RoomchatMsg roomchatMsg = (RoomchatMsg) WireHelper.parseFrom(chatMsgBuf, RoomchatMsg.class.getName());
                if (roomchatMsg == null) {
                    return;
                }
                mMsgQueue.offer(roomchatMsg);
            } catch (Exception e) {
                TMELog.e(TAG, String.format("handleChatMsg exception  %s", e.getMessage()));
            }
        }

        private void notifyChatMsg() {
            if (mMsgQueue.isEmpty()) {
                return;
            }
            LinkedList<Object> chatMsgList = new LinkedList<>();
            // Caps each tick at 60 messages: with 130 queued, 60 are polled now and 70 wait for
            // later ticks. Messages skipped below still count toward the 60.
            int offerCount = Math.min(mMsgQueue.size(), MAX_MSG_OFFER_NUM);
            for (int i = 0; i < offerCount; ++i) {
                RoomchatMsg roomchatMsg = mMsgQueue.poll();
                // Drops messages sent by the local user, matched by openid, and those with no
                // sender.
                if (roomchatMsg.openid == null || roomchatMsg.openid.equals(Globals.getGameBeanSafe().openid)) {
                    continue;
                }
                if (roomchatMsg.roomid == null || !roomchatMsg.roomid.equals(Globals.getCurrentRoom().id)) {
                    continue;
                }
                chatMsgList.offer(ChatUtil.getInstance().getChatMsg(roomchatMsg, false));
            }
            // No event is published when every polled message was filtered out.
            if (!chatMsgList.isEmpty()) {
                NotifyEvent.publish("receiverChatMsg", chatMsgList);
            }
        }
    }
}
