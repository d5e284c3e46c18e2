/*
 * Sends room chat messages to the "roomChat" endpoint of the "chat" HTTP module and, when the
 * server returns result 0, publishes the message locally as a "receiverChatMsg" event so it
 * appears on screen. sendRoomChat builds the request from the current room and the global user
 * profile. sendKuiklyRoomChat takes its fields from a caller-supplied JSON object and falls back
 * to the same globals. Both share atomicMsgSeq for msg_seq and map a nonzero result to a localized
 * tip through getChatMsgErrorStr, published as "showTipOnVideoCenter". The listener is called only
 * when the HTTP code is 200 and the body is non-null.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.ChatUtil;
import com.tencent.tme.log.TMELog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRepos {
    private static final String TAG = "TMEHttpRepos";
    private static final int SUCCESS = 200;

    /**
     * Counter shared by both send paths. Its current value is sent as msg_seq and then advanced by
     * one in a separate step, so the first message goes out with 0.
     */
    public static AtomicInteger atomicMsgSeq = new AtomicInteger(0);

    //房间模块名
    public static final String HTTP_MODULE = "chat";

    /**
     * 房间聊天消息
     */
    public static void sendRoomChat(Context context, final String content,
                                    final RoomchatMsg.MsgType msgType,
                                    final int hotwordId,
                                    ReposListener<String> listener) {
        // With the chat switch closed, no request is made and the listener is never called. Code 2
        // maps to the chatroom-closed string for the tip.
        if (!Globals.getGlobalConfigSafe().getSDKConfigs().chatSwitchOpen) {
            String errorStr = getChatMsgErrorStr(context, 2);
            if (!TextUtils.isEmpty(errorStr)) {
                NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(context, errorStr));
            }
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("roomid", Globals.getCurrentRoom().id);
            jsonObject.put("user_nick", Globals.getGameBeanSafe().nikeName);
            jsonObject.put("user_faceurl", Globals.getGameBeanSafe().avatarUrl);
            jsonObject.put("msg_content", content);
            // The counter is advanced only after every put has succeeded, so a JSONException
            // leaves it unchanged.
            jsonObject.put("msg_seq", atomicMsgSeq.intValue());
            jsonObject.put("msg_type", msgType.getValue());
            jsonObject.put("msg_color","");
            jsonObject.put("meme_id","");
            jsonObject.put("adult_status", Globals.getGameBeanSafe().adultStatus);
            jsonObject.put("game_level", Globals.getGameBeanSafe().userLevel);

            if (msgType == RoomchatMsg.MsgType.kMsgTypeHotWord) {
                jsonObject.put("hotword_id", String.valueOf(hotwordId));
            }
            // Seconds since the epoch, not milliseconds.
            long msgTimestamp = System.currentTimeMillis() / 1000;
            jsonObject.put("msg_timestamp", msgTimestamp);
            atomicMsgSeq.getAndIncrement();

            // If the HTTP code is not 200 or the body is null, the callback does nothing: no tip
            // is shown and the listener is not called.
            NetAdapter.postJson(HTTP_MODULE, "roomChat", jsonObject, (code, reason, object) -> {
                if (code == SUCCESS && object != null) {
                    int result = object.optInt("result");
                    String errorStr = getChatMsgErrorStr(context, result);
                    // The local echo is rebuilt from the values that were sent, not from the
                    // server reply. It is converted by ChatUtil.getChatMsg with true and published
                    // as a one-element list.
                    if (result == 0) {
                        RoomchatMsg.Builder msgBuilder = new RoomchatMsg.Builder();
                        msgBuilder.roomid = Globals.getCurrentRoom().id;
                        msgBuilder.user_nick = Globals.getGameBeanSafe().nikeName;
                        msgBuilder.user_faceurl = Globals.getGameBeanSafe().avatarUrl;
                        msgBuilder.msg_content = content;
                        msgBuilder.msg_type = msgType;
                        // Set for every message type, unlike the request; with hotwordId 0 it
                        // becomes "0".
                        msgBuilder.hotword_id = hotwordId + "";
                        ChatMsgBean msg = ChatUtil.getInstance().getChatMsg(msgBuilder.build(), true);
                        List<ChatMsgBean> datas = new LinkedList<>();
                        datas.add(msg);
                        NotifyEvent.publish("receiverChatMsg", datas);
                    } else {
                        if (!TextUtils.isEmpty(errorStr)) {
                            NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(context, errorStr));
                        }
                    }

                    // The listener receives "" both on success and for unmapped failure codes, so
                    // an empty string alone does not show that the send succeeded.
                    if (listener != null) {
                        listener.callback(errorStr);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps server result codes to localized strings: 1001004 to the forbid text, 1001002 to the
     * sensitive text, and 2 to chatroom-closed (2 is also used locally by sendRoomChat). A null
     * context or any other code returns "".
     */
    private static String getChatMsgErrorStr(Context context, int errorCode) {
        if (context != null) {
            if (errorCode == 1001004) {
                return context.getString(R.string.tmes_text_chat_msg_forbid);
            } else if (errorCode == 1001002) {
                return context.getString(R.string.tmes_text_chat_msg_sensitive);
            } else if (errorCode == 2) {
                return context.getString(R.string.tmes_text_chatroom_closed);
            }
        }
        return "";
    }

    /**
     * 发送kuikly弹幕
     */
    public static void sendKuiklyRoomChat(Context context,
                                          JSONObject data,
                                          ReposListener<String> listener) {
        if (context == null) {
            TMELog.e(TAG, "context is null");
            return;
        }

        if (data == null) {
            TMELog.e(TAG, "pageData is null");
            return;
        }

        // With onlyShow set to 1, the message is only displayed locally. No request is sent and
        // the listener is not called.
        if (data.optInt("onlyShow", 0) == 1) {
            addMsgBody2DanmuView(data);
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Each field uses the caller's value when the key is present and the global value
            // otherwise. For example, data without "roomid" sends the current room id.
            jsonObject.put("roomid", data.optString("roomid", Globals.getCurrentRoom().id));
            jsonObject.put("user_nick", data.optString("user_nick", Globals.getGameBeanSafe().nikeName));
            jsonObject.put("user_faceurl", data.optString("user_faceurl", Globals.getGameBeanSafe().avatarUrl));
            jsonObject.put("msg_content", data.optString("msg_content", ""));
            // A caller-supplied msg_seq is sent as-is and the counter is left alone. When the key
            // is absent, the counter value is sent and then advanced below. An explicit -1 also
            // advances the counter, and -1 is sent.
            jsonObject.put("msg_seq", data.optInt("msg_seq", atomicMsgSeq.intValue()));
            jsonObject.put("msg_type", data.optInt("msg_type", 1));
            // With no default given, org.json optString returns "" for a missing key.
            jsonObject.put("msg_color", data.optString("msg_color"));
            jsonObject.put("meme_id", data.optString("meme_id", ""));
            jsonObject.put("adult_status", data.optInt("adult_status", Globals.getGameBeanSafe().adultStatus));
            jsonObject.put("game_level", data.optInt("game_level", Globals.getGameBeanSafe().userLevel));

            // The check reads msg_type with a default of 0 rather than the default of 1 sent
            // above. A hot-word id is therefore added only when the caller explicitly gives the
            // hot-word type.
            if (data.optInt("msg_type") == RoomchatMsg.MsgType.kMsgTypeHotWord.getValue()) {
                jsonObject.put("hotword_id", data.optString("hotword_id", "0"));
            }
            // Seconds are truncated to int when the caller gives no timestamp.
            jsonObject.put("msg_timestamp", data.optInt("msg_timestamp", (int) (System.currentTimeMillis() / 1000)));

            if (data.optInt("msg_seq", -1) == -1) {
                atomicMsgSeq.getAndIncrement();
            }

            NetAdapter.postJson(HTTP_MODULE, "roomChat", jsonObject, (code, reason, object) -> {
                if (code == SUCCESS && object != null) {
                    int result = object.optInt("result");
                    String errorStr = getChatMsgErrorStr(context, result);
                    if (result == 0) {
                        // The echo is built from the caller's data, not from the request JSON, so
                        // missing fields are filled again by the same fallbacks.
                        addMsgBody2DanmuView(data);
                    } else {
                        if (!TextUtils.isEmpty(errorStr)) {
                            NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(context, errorStr));
                        }
                    }

                    if (listener != null) {
                        listener.callback(errorStr);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a RoomchatMsg from data with the same global fallbacks, converts it through ChatUtil
     * and publishes it as a one-element "receiverChatMsg" list. Here hotword_id defaults to ""
     * rather than the "0" used in the request.
     */
    private static void addMsgBody2DanmuView(JSONObject data) {
        RoomchatMsg.Builder msgBuilder = new RoomchatMsg.Builder();
        msgBuilder.roomid = data.optString("roomid", Globals.getCurrentRoom().id);
        msgBuilder.user_nick = data.optString("user_nick", Globals.getGameBeanSafe().nikeName);
        msgBuilder.user_faceurl = data.optString("user_faceurl", Globals.getGameBeanSafe().avatarUrl);
        msgBuilder.msg_content = data.optString("msg_content", "");
        msgBuilder.msg_type =RoomchatMsg.MsgType.fromValue(data.optInt("msg_type", 1));
        msgBuilder.hotword_id = data.optString("hotword_id");

        ChatMsgBean msg = ChatUtil.getInstance().getChatMsg(msgBuilder.build(), true);

        List<ChatMsgBean> datas = new LinkedList<>();
        datas.add(msg);

        NotifyEvent.publish("receiverChatMsg", datas);
    }

    public interface ReposListenerWithParam<T> {
        void callback(T result, Object param);
    }

    /**
     * Receives the mapped error string after a 200 response with a body.
     */
    public interface ReposListener<T> {
        void callback(T result);
    }
}
