/*
 * Drives server-requested log reporting: handleLogReportTask checks the report switch, parses the
 * task and asks the logReport module for an upload ticket for the report id. The ticket's data
 * object goes, with the caller's start and end date strings, to LogUploadManager.uploadLog, which
 * uploads the logs and then reports the outcome through postLogCallback. The class keeps no state,
 * and every request goes through NetAdapter.postJsonWithoutAuth under the same module name.
 */
package com.tencent.tme.live.framework.log;

import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.net.HttpProxyCallback;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.tools.TextUtil;
import com.tencent.tme.log.TMELog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志相关的http回调
 */
public class HttpLogBiz {
    private static final String HTTP_MODULE = "logReport";
    private static final String TAG = "HttpLogBiz";

    /**
     * 日志上报后的回调
     *
     */
    public static void postLogCallback(String report_log_id, String e_tag, String msg, String location) {
        JSONObject body = new JSONObject();
        try {
            body.put("report_log_id", TextUtil.safeStr(report_log_id));
            body.put("e_tag", TextUtil.safeStr(e_tag));
            body.put("msg", TextUtil.safeStr(msg));
            body.put("location", TextUtil.safeStr(location));
            // The response handler is empty, so the outcome of the callback post is never
            // examined; a JSONException while building the body skips the post entirely.
            NetAdapter.postJsonWithoutAuth(HTTP_MODULE, "callBack", body, new HttpProxyCallback() {
                @Override
                public void respond(int code, String msg, JSONObject jsonObject) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理日志上报任务
     * 判断是否开启日志上报
     * 获取log_report_id
     * 调用获取token接口
     * 上传日志到cos
     * 回调给服务端
     */
    public static void handleLogReportTask(String param) {
        // The switch is checked before parsing, so a disabled switch ignores the task even when
        // its JSON is malformed.
        if (!Globals.getGlobalConfigSafe().getTVConfigs().logReportTaskSwitch){
            TMELog.d(TAG, "logReportTaskSwitch is off");
            return;
        }

        // A null or empty param is dropped silently; optString gives an empty string for absent
        // keys, so a task without report_log_id still reaches postGetTicket, which then stops.
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject json = new JSONObject(param);
                //日志上报id
                final String report_log_id = json.optString("report_log_id");
                //日志上报开始时间
                final String log_start_time = json.optString("log_start_time");
                //日志上报结束时间
                final String log_end_time = json.optString("log_end_time");
                postGetTicket(report_log_id, log_start_time, log_end_time);

            } catch (JSONException e) {
                TMELog.e(e.getLocalizedMessage());
            }
        }
    }

    /**
     * 获取上传日志到cos的 ticket
     */
    public static void postGetTicket(final String reportLogId, final String logStartTime, final String logEndTime) {
        JSONObject body = new JSONObject();
        try {
            // Returning here means no ticket request and no server callback at all for an empty
            // id.
            if (TextUtils.isEmpty(reportLogId)) {
                return;
            }
            body.put("report_log_id", reportLogId);
            NetAdapter.postJsonWithoutAuth(HTTP_MODULE, "getTicket", body, new HttpProxyCallback() {
                @Override
                public void respond(int code, String msg, JSONObject jsonObject) {
                    //http请求成功
                    if (jsonObject != null) {
                        // The response code is not checked: any response whose JSON carries a data
                        // object starts the upload, and the dates are forwarded unchanged as
                        // yyyyMMdd strings for LogUploadManager to parse.
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            //开始上传日志到cos
                            LogUploadManager.getInstance().uploadLog(data, logStartTime, logEndTime);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
