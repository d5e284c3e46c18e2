/*
 * Sends report records to the core/dataReport endpoint through NetAdapter, either one per request
 * or in batches. report() and multiReport() build a record on the caller's thread and post it to a
 * handler on a dedicated background thread; the record's key is the action plus the game id, and
 * its value is a pipe-joined string of common fields and extras. Immediate records are sent alone.
 * Batched records collect in mReportDataList, which only that thread touches, and are flushed when
 * five accumulate or on a two-second timer; the first multiReport call starts the timer, which
 * then re-arms itself. release() tears down the thread and the singleton.
 */
package com.tencent.tme.live.framework.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.live.framework.tools.DateUtil;
import com.tencent.tme.log.TMELog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报类
 */
public class Reporter {
    private static final int REPORT_TIME = 2;
    private static final int REPORT_NUM = 5;
    private JSONArray mReportDataList = new JSONArray();
    /**
     * Guards against starting more than one timer loop, since each MSG_REPORT_TIME message
     * re-posts itself.
     */
    private boolean hasStartDetector = false;
    private final HandlerThread mHandlerThread = new HandlerThread("TMESReport");
    private final Handler mReportHandler;
    private static volatile Reporter sInstance;

    private Reporter() {
        mHandlerThread.start();
        mReportHandler = new ReportHandler(mHandlerThread.getLooper());
    }

    /**
     * Double-checked locking on the volatile field creates one instance lazily; its constructor
     * starts the background thread.
     */
    public static Reporter getInstance() {
        if (sInstance == null) {
            synchronized (Reporter.class) {
                if (sInstance == null) {
                    sInstance = new Reporter();
                }
            }
        }
        return sInstance;
    }

    public static void reportData(JSONArray dataList) {
        if (dataList == null) {
            return;
        }

        TMELog.d("reportData start:" + dataList.toString());
        // The callback only logs the response; failed requests are not retried or re-queued.
        NetAdapter.report("core/dataReport", dataList, (svcName, result, response) -> {
            TMELog.d("reportData callback:" + dataList + "->" +  response);
        });
    }

    /**
     * 立即上报数据
     *
     * @param action additional information of the report,at most eight segment.
     */
    public void report(String action, String... action_exts) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        JSONObject data = createReportData(action, action_exts);
        Message msg = Message.obtain();
        msg.what = ReportHandler.MSG_REPORT_IMMEDIATELY;
        msg.obj = data;
        mReportHandler.sendMessage(msg);
    }

    /**
     * 定时上报数据
     * 每隔2秒上报一次,
     * 或者达到5条数据时立即上报
     *
     * @param action additional information of the report,at most eight segment.
     */
    public void multiReport(String action, String... action_exts) {
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (!hasStartDetector) {
            hasStartDetector = true;
            startReportTimeDetect();
        }

        JSONObject data = createReportData(action, action_exts);
        Message msg = Message.obtain();
        msg.what = ReportHandler.MSG_REPORT;
        msg.obj = data;
        mReportHandler.sendMessage(msg);
    }

    private JSONObject createReportData(String action, String... action_exts) {
        // For example, action "ClickAction" gives the key "ClickAction_" followed by the
        // configured game id.
        String key = String.format("%s_%s", action, SDKConfVisitor.getInstance().getTMESGameId());

        JSONObject data = new JSONObject();
        try {
            String segment8 = appendParams(action_exts);
            data.put("key", key);
            data.put("value", segment8);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return data;
    }

    /**
     * 立刻上报
     */
    private void reportInner(JSONObject data) {
        JSONArray dataList = new JSONArray();
        dataList.put(data);
        reportData(dataList);
    }

    /**
     * 定时延迟上报
     */
    private void multiReportInner(JSONObject data) {
        mReportDataList.put(data);
        checkIsFullToSend();
    }

    private void checkIsFullToSend() {
        if (mReportDataList.length() >= REPORT_NUM) {
            //立即上报
            sendReportData();
        }
    }

    private void sendReportData() {
        if (mReportDataList.length() < 1) {
            return;
        }

        // Sends a copy parsed from the string form, then starts a fresh list; if parsing throws,
        // the list is kept and sent again on the next flush.
        String data = mReportDataList.toString();
        try {
            reportData(new JSONArray(data));
            mReportDataList = new JSONArray();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    private void startReportTimeDetect() {
        // 2 × 1000 gives a 2000 ms delay.
        mReportHandler.sendEmptyMessageDelayed(ReportHandler.MSG_REPORT_TIME, REPORT_TIME * 1000);
    }

    private class ReportHandler extends Handler {
        private static final int MSG_REPORT_TIME = 1;
        private static final int MSG_REPORT = 2;
        private static final int MSG_REPORT_IMMEDIATELY = 3;

        ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REPORT_IMMEDIATELY: {
                    JSONObject data = (JSONObject) msg.obj;
                    reportInner(data);
                    break;
                }
                case MSG_REPORT: {
                    JSONObject data = (JSONObject) msg.obj;
                    multiReportInner(data);
                    break;
                }
                case MSG_REPORT_TIME: {
                    sendReportData();
                    // Re-posting after each flush keeps the timer running for the life of the
                    // thread.
                    startReportTimeDetect();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    }

    private String appendParams(String... action_exts) {
        StringBuilder values = getCommonParams();

        if (action_exts != null) {
            for (String action_ext : action_exts) {
                if (action_ext != null) {
                    values.append(action_ext).append("|");
                }
            }
        }

        // getCommonParams always ends with "|", so there is always a character to drop: the result
        // is the common fields and each non-null extra joined by "|", with the trailing separator
        // removed. Null extras are skipped, which shifts later extras left, while empty strings
        // still add an empty field.
        return values.substring(0, values.length() - 1);
    }

    /**
     * openid|gameUid|clientType|area|partition|10160302|gameVersion|callTime|
     */
    private StringBuilder getCommonParams() {
        GameBean gameBean = Globals.getGameBeanSafe();
        StringBuilder builder = new StringBuilder();

        builder.append(gameBean.openid).append("|");
        builder.append(gameBean.gameUid).append("|");
        builder.append(SDKConfVisitor.getInstance().getClientType()).append("|");
        builder.append(gameBean.area).append("|");
        builder.append(gameBean.partition).append("|");
        // This fixed constant is written into the sixth segment of every record.
        builder.append(10160302).append("|");
        builder.append(gameBean.gameVersion).append("|");
        builder.append(DateUtil.getYMDHMS()).append("|");
        return builder;
    }

    /**
     * All queued messages, including any pending flush, are dropped, and batched records not yet
     * sent are lost; the next getInstance() call builds a new instance with a new thread. This
     * also clears ReportBiz's session time, so its gated reports stop until setEnterTVTime is
     * called again.
     */
    public void release() {
        ReportBiz.releaseEnterTVTime();
        sInstance = null;
        mReportHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }
}
