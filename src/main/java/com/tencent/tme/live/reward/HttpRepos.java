/*
 * Treasure-box network calls: each builds a JSON body from the current room and game globals,
 * posts it through NetAdapter under the treasurebox module, and parses the reply inside the
 * response callback before handing it to a listener. recvTreasureBox reaches its listener whenever
 * a response arrives, with a result code, tips, box id and gift list. getTreasureBox calls back
 * only for an HTTP 200 reply with a body. A JSONException while building the body is printed and
 * no request is sent.
 */
package com.tencent.tme.live.reward;

import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.Reward;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.view.dialog.TMESBizDialog;
import com.tencent.tme.log.TMELog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRepos {
    public final static String HTTP_MODULE = "treasurebox";
    private final static String TAG = "TMEHttpRepos";
    /**
     * HTTP status counted as success; any other code is treated as a failed reply.
     */
    private static final int SUCCESS = 200;

    public static void recvTreasureBox(final String boxid, final ReposListenerWithParam listener) {
        JSONObject object = new JSONObject();
        try {
            TVChannel.Room currentRoom = Globals.getCurrentRoom();
            object.put("boxid", boxid);
            // Role and platform id come from the global game bean; platid is sent as a string.
            object.put("role", Globals.getGameBeanSafe().roleid);
            object.put("roomid", currentRoom.id);
            object.put("platid", String.valueOf(Globals.getGameBeanSafe().platid));
            NetAdapter.postJson(HTTP_MODULE, "recvTreasureBox", object, (code, errormsg, json) -> {
                // Stays -1 when the HTTP code is not 200 or there is no body; otherwise a missing
                // "result" reads as 0.
                int result = -1;
                if (code == SUCCESS && json != null) {
                    result = json.optInt("result");
                }
                // Tips and data are read even when the HTTP code is not 200, as long as a body
                // came back.
                String tips = json != null ? json.optString("user_tips") : null;
                JSONObject data = json != null ? json.optJSONObject("data") : null;
                String boxId = null;
                List<TMESBizDialog.InformItem> mGifts = new ArrayList<>();
                if (data != null) {
                    boxId = data.optString("boxid");
                    JSONArray giftProps = data.optJSONArray("gift_props");
                    if (giftProps != null) {
                        int length = giftProps.length();
                        // Each gift_props entry becomes one InformItem with id, icon URL and name;
                        // a missing or empty array gives an empty list, never null.
                        for (int i = 0; i < length; i++) {
                            JSONObject giftObject = giftProps.optJSONObject(i);
                            TMESBizDialog.InformItem item = new TMESBizDialog.InformItem();
                            item.id = giftObject.optString("giftid");
                            item.iconUrl = giftObject.optString("icon");
                            item.name = giftObject.optString("name");
                            mGifts.add(item);
                        }
                    }
                }

                TMELog.i("recvTreasureBoxTAG", "result:" + result + ",boxid:" + boxId + ",msg:" + errormsg + ",code:" + code);
                if (listener != null) {
                    // The listener gets the box id that was requested, not the one parsed from
                    // data, which is only logged.
                    listener.callback(result, tips, boxid, mGifts);
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static void getTreasureBox(final ReposListener<Reward> listener) {
        JSONObject object = new JSONObject();
        try {
            TVChannel.Room currentRoom = Globals.getCurrentRoom();
            // An empty room id ends the call with no request and no callback, so the listener may
            // never fire.
            if (TextUtils.isEmpty(currentRoom.id)) {
                return;
            }
            object.put("roomid", currentRoom.id);
            NetAdapter.postJson(HTTP_MODULE, "getTreasureBox", object, (code, errormsg, json) -> {
                if (code == SUCCESS && json != null) {
                    JSONObject data = json.optJSONObject("data");
                    int result = json.optInt("result");
                    Reward reward = null;
                    // reward stays null when the server's result is not 0 or data is missing, so
                    // the listener learns of a failed lookup by receiving null.
                    if (data != null && result == 0) {
                        reward = Reward.parse(data);
                    }
                    if (listener != null) {
                        listener.callback(reward);
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * requestCode carries the result from recvTreasureBox: -1 for a non-200 reply or no body,
     * otherwise the server's result field.
     */
    public interface ReposListenerWithParam {
        void callback(int requestCode, String userTips, String boxId, List<TMESBizDialog.InformItem> gifts);
    }

    /**
     * Single-value callback; getTreasureBox uses it with a Reward that may be null.
     */
    public interface ReposListener<T> {
        void callback(T t);
    }

}
