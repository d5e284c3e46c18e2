/*
 * Static helpers turn host-side changes (room info, login tickets, network type) into JSON and
 * broadcast each one to Kuikly as a global notification through TMESNotifyService, under a fixed
 * event name per kind. The JSON payloads are written to the debug log only in white or debug
 * configurations, except the ticket payload, which is never logged.
 */
package com.tencent.tmes.tkuikly.biz;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.TVChannel;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.host.TMESNotifyService;
import com.tencent.tmes.tkuikly.util.KNetUtils;

import org.json.JSONObject;

/**
 * host侧通知kuikly侧工具类
 */
public class KNotifyManager {

    private static final String TAG = "KNotifyBiz";

    /**
     * 假如房间信息发生变更，通知给kuikly侧
     * @param roomInfo 房间信息
     */
    public static void notifyRoomInfoToKuikly(TVChannel.Room roomInfo) {
        // roomInfo must not be null, since toJson is called on it directly.
        JSONObject pageDataJSON = roomInfo.toJson();
        if (Configs.isWhite || Configs.isDebug) {
            TMELog.d(TAG, "notifyRoomInfoToKuikly pageDataJSON:" + pageDataJSON);
        }
        TMESNotifyService.sendGlobalNotify("updateRoomInfo", pageDataJSON);
    }

    /**
     * 假如用户登录信息发生变更，通知给kuikly侧
     */
    public static void notifyTicketsToKuikly() {
        JSONObject pageDataJSON = Globals.getMsdkTicketsSafe().toJsonWithSToken();
        if (Configs.isWhite || Configs.isDebug) {
            // 票据内容含登录凭证，不写入日志
            TMELog.d(TAG, "notifyTicketsToKuikly");
        }
        TMESNotifyService.sendGlobalNotify("updateTicketsInfo", pageDataJSON);
    }

    /**
     * 通知kuikly测当前最新的网络状态
     */
    public static void notifyNetStatusToKuikly(int netType) {
        // The host network type is first mapped to a Kuikly network type, and that value is then
        // wrapped as JSON.
        JSONObject pageDataJSON = KNetUtils.netWorkStatusToJson(KNetUtils.getKuiklyNetType(netType));
        if (Configs.isWhite || Configs.isDebug) {
            TMELog.d(TAG, "notifyNetStatusToKuikly pageDataJSON:" + pageDataJSON);
        }
        TMESNotifyService.sendGlobalNotify("networkStatusChanged", pageDataJSON);
    }

}
