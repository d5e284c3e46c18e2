package com.tencent.paysdk.vipauth;

import android.text.TextUtils;

import com.tencent.paysdk.api.IAuthTaskProvider;
import com.tencent.paysdk.network.IResponseCallback;
import com.tencent.paysdk.report.InternalReport;
import com.tencent.paysdk.util.AuthSDKUIHandlerUtil;
import com.tencent.paysdk.util.GsonUtil;
import com.tencent.paysdk.vipauth.requestdata.DefinitionAuthRequestData;
import com.tencent.paysdk.vipauth.responsedata.DefinitionAuthResponse;

import java.util.Map;

/**
 * Base for definition auth checks: the reply says whether the user may play the definition
 * (Suc) or has to pay for it (ShouldPay); an empty, unparsable or failed reply is Fail. Listener
 * callbacks are posted to the UI handler; subclasses build and send the request in loadData.
 */
public abstract class DefinitionAuthInternal implements IResponseCallback {

    protected final ResultInfo<DefinitionAuthRequestData, DefinitionAuthResponse> mResultInfo = new ResultInfo<>();
    protected IAuthTaskProvider mAuthTaskProvider;
    protected IPayVipAuthListener<DefinitionAuthRequestData, DefinitionAuthResponse> mPayVipAuthListener;
    protected String mSession;
    private int mPointId;

    public DefinitionAuthInternal(IAuthTaskProvider authTaskProvider) {
        this.mAuthTaskProvider = authTaskProvider;
    }

    public void loadData(String definitionKey, IPayVipAuthListener<DefinitionAuthRequestData, DefinitionAuthResponse> vipAuthListener) {
        mPointId = InternalReport.createPointId();
        InternalReport.startPoint(mPointId);
        mPayVipAuthListener = vipAuthListener;
    }

    @Override
    public void onSuccess(final int requestId, final String response) {
        final DefinitionAuthResponse authResponse = TextUtils.isEmpty(response) ? null
                : GsonUtil.fromJson(response, DefinitionAuthResponse.class);
        if (authResponse == null) {
            onFailed(requestId);
            return;
        }
        mResultInfo.setResponse(authResponse);
        AuthSDKUIHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (mPayVipAuthListener == null) {
                    return;
                }
                if (authResponse.isPayState()) {
                    mPayVipAuthListener.onCheckPayStateSuc(mResultInfo);
                } else {
                    mPayVipAuthListener.onCheckPayStateShouldPay(mResultInfo);
                }
                Map<String, Object> data = makeReportData(0, InternalReport.endPoint(mPointId));
                data.put("data", response);
                InternalReport.report(data);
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
                    InternalReport.report(makeReportData(510001, InternalReport.endPoint(mPointId)));
                }
            }
        });
    }

    /**
     * Codes passed in: 0 for an answered check, 510001 for a failed, empty or unparsable reply.
     */
    protected abstract Map<String, Object> makeReportData(int errorCode, long cost);
}
