/*
 * Checks whether the user has paid for a video and routes the server's answer to a listener on the
 * UI handler. loadData starts a timing point and stores the listener; subclasses send the request
 * with this object as callback, and onSuccess or onFailed then picks one listener callback and
 * reports a timing entry built by the subclass's makeReportData. Every callback is posted through
 * AuthSDKUIHandlerUtil, so the listener and reporting run there rather than on the network
 * callback's thread. mResultInfo is shared and is handed to the listener whatever the outcome.
 */
package com.tencent.paysdk.vipauth;

import android.text.TextUtils;

import com.tencent.paysdk.api.IAuthTaskProvider;
import com.tencent.paysdk.network.IResponseCallback;
import com.tencent.paysdk.report.InternalReport;
import com.tencent.paysdk.util.AuthSDKUIHandlerUtil;
import com.tencent.paysdk.util.GsonUtil;
import com.tencent.paysdk.vipauth.requestdata.BaseRequestData;
import com.tencent.paysdk.vipauth.responsedata.VideoPreAuthResponse;

import java.util.Map;

public abstract class VideoPreAuthInternal implements IResponseCallback {
    private static final String TAG = "VideoPreAuthInternal";

    /**
     * Result holder passed to every listener callback; onSuccess fills in its response before
     * posting.
     */
    protected final ResultInfo<BaseRequestData, VideoPreAuthResponse> mResultInfo = new ResultInfo<>();
    protected IAuthTaskProvider                                       authTaskProvider;
    protected IPayVipAuthListener<BaseRequestData, VideoPreAuthResponse> mPayVipAuthListener;
    /**
     * Timing-point id from the latest loadData; each endPoint call closes this id.
     */
    private   int                                                     mPointId;
    /**
     * Session id set through update; the class itself never reads it, so subclasses can use it,
     * for example in makeReportData.
     */
    protected String                                                  mSession;

    public VideoPreAuthInternal(IAuthTaskProvider authTaskProvider) {
        this.authTaskProvider = authTaskProvider;
    }

    public void update(String session) {
        mSession = session;
    }

    /**
     * Records only timing and the listener; a subclass override is expected to issue the request
     * after calling this.
     */
    public void loadData(IPayVipAuthListener<BaseRequestData, VideoPreAuthResponse> vipAuthListener) {
        mPointId = InternalReport.createPointId();
        InternalReport.startPoint(mPointId);
        mPayVipAuthListener = vipAuthListener;
    }

    @Override
    public void onSuccess(final int requestId, final String response) {
        // An empty body is a failure reported with code 510001, the same code onFailed uses,
        // without being parsed.
        if (TextUtils.isEmpty(response)) {
            AuthSDKUIHandlerUtil.post(new Runnable() {
                @Override
                public void run() {
                    if (mPayVipAuthListener != null) {
                        mPayVipAuthListener.onCheckPayStateFail(mResultInfo);
                        long cost = InternalReport.endPoint(mPointId);
                        InternalReport.report(makeReportData(510001, cost));
                    }
                }
            });
            return;
        }
        // Parsing happens on the calling thread; only the listener dispatch is posted.
        final VideoPreAuthResponse preAuthResponse = GsonUtil.fromJson(response, VideoPreAuthResponse.class);
        mResultInfo.setResponse(preAuthResponse);
        AuthSDKUIHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                // An unparseable body falls through to onFailed, which posts again, so the failure
                // callback runs one handler turn later.
                if (preAuthResponse == null) {
                    onFailed(requestId);
                } else if (preAuthResponse.isPayState()) {
                    //已付费
                    if (mPayVipAuthListener != null) {
                        mPayVipAuthListener.onCheckPayStateSuc(mResultInfo);
                        long               cost      = InternalReport.endPoint(mPointId);
                        Map<String, Object> data = makeReportData(0, cost);
                        data.put("data", response);
                        InternalReport.report(data);
                    }
                } else {
                    //未付费
                    if (mPayVipAuthListener != null) {
                        mPayVipAuthListener.onCheckPayStateShouldPay(mResultInfo);
                        long                cost = InternalReport.endPoint(mPointId);
                        Map<String, Object> data;
                        // An unpaid result still counts as success (code 0) only when a non-empty
                        // pay-view URL came back; otherwise it is reported as 510002, while the
                        // listener still gets onCheckPayStateShouldPay.
                        if (preAuthResponse.getPlayerPayViewMergeInfoBean() != null &&
                            !TextUtils.isEmpty(preAuthResponse.getPlayerPayViewMergeInfoBean().getPlayerPayviewUrl())) {
                            data = makeReportData(0, cost);
                        } else {
                            data = makeReportData(510002, cost);
                        }
                        data.put("data", response);
                        InternalReport.report(data);
                    }
                }
            }
        });
    }

    @Override
    public void onFailed(int requestId) {
        AuthSDKUIHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mPayVipAuthListener != null) {
                    mPayVipAuthListener.onCheckPayStateFail(mResultInfo);
                    long               cost      = InternalReport.endPoint(mPointId);
                    Map<String, Object> data = makeReportData(510001, cost);
                    InternalReport.report(data);
                }
            }
        });
    }

    /**
     * Builds the report map; errorCode is 0, 510001 or 510002 and cost is the elapsed value
     * endPoint returned.
     */
    protected abstract Map<String, Object> makeReportData(int errorCode, long cost);
}
