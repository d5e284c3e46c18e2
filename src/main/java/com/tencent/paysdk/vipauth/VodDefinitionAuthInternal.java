/*
 * Requests a definition (playback quality) authorization for the current on-demand video and logs
 * and reports the outcome. loadData builds a DefinitionAuthRequestData from app info and the
 * player's current video ids, then POSTs it to the definition-auth URL with this object as
 * callback. onSuccess and onFailed log and then defer to the superclass, and makeReportData tags
 * report entries with the module label, session, URL and video ids.
 */
package com.tencent.paysdk.vipauth;

import com.tencent.paysdk.AuthSDK;
import com.tencent.paysdk.api.IAuthTaskProvider;
import com.tencent.paysdk.log.VipAuthSDKLog;
import com.tencent.paysdk.network.RequestWrapper;
import com.tencent.paysdk.network.VipAuthRequestUtil;
import com.tencent.paysdk.vipauth.requestdata.DefinitionAuthRequestData;
import com.tencent.paysdk.vipauth.responsedata.DefinitionAuthResponse;

import java.util.HashMap;
import java.util.Map;

public class VodDefinitionAuthInternal extends DefinitionAuthInternal {
    private static final String TAG = "VodDefinitionAuthInternal";

    public VodDefinitionAuthInternal(IAuthTaskProvider authTaskProvider) {
        super(authTaskProvider);
    }

    @Override
    public void loadData(String definitionKey, IPayVipAuthListener<DefinitionAuthRequestData, DefinitionAuthResponse> vipAuthListener) {
        // Runs first so the superclass handles definitionKey and the listener before the request
        // is sent.
        super.loadData(definitionKey, vipAuthListener);
        DefinitionAuthRequestData definitionAuthRequestData = new DefinitionAuthRequestData();
        // The video app id is a string; if it is not numeric the error is only logged, callerid
        // keeps its default and the request is still sent.
        try {
            definitionAuthRequestData.setCallerid(Integer.parseInt(AuthSDK.get().getAppInfo().getVideoAppId()));
        } catch (NumberFormatException e) {
            VipAuthSDKLog.e(TAG, e.toString());
        }
        definitionAuthRequestData.setPlayerPlatform(AuthSDK.get().getAppInfo().getPlayerPlatform());
        // The request object is stored as the pay item before its action type and video info are
        // set.
        mResultInfo.setPayItem(definitionAuthRequestData);
        definitionAuthRequestData.setActionType(0);
        DefinitionAuthRequestData.VideoInfo videoInfo = new DefinitionAuthRequestData.VideoInfo();
        // Cid and vid are read from the player's current video info at request time.
        videoInfo.setCid(mAuthTaskProvider.getTVKCommunicator().getVideoInfo().getCid());
        videoInfo.setVid(mAuthTaskProvider.getTVKCommunicator().getVideoInfo().getVid());
        videoInfo.setDefinitionKey(definitionKey);
        definitionAuthRequestData.setVideoInfo(videoInfo);
        RequestWrapper requestWrapper = new RequestWrapper();
        requestWrapper.setIRequestData(definitionAuthRequestData);
        requestWrapper.setRequestType(RequestWrapper.RequestType.POST);
        requestWrapper.setUrl(VipAuthRequestUtil.DEFINITION_AUTH_URL);
        // Sent asynchronously; the response comes back through this class's onSuccess or onFailed.
        VipAuthRequestUtil.Companion.request(requestWrapper, this);
    }

    @Override
    public void onSuccess(int requestId, String response) {
        VipAuthSDKLog.i(TAG, response);
        super.onSuccess(requestId, response);
    }

    @Override
    public void onFailed(int requestId) {
        // Logs the result holder's state so a failed request can be inspected with what it sent.
        VipAuthSDKLog.e(TAG, "Definition auth failed:" + "\n" + mResultInfo.toString());
        super.onFailed(requestId);
    }

    @Override
    protected Map<String, Object> makeReportData(int errorCode, long cost) {
        Map<String, Object> data = new HashMap<>();
        data.put("module", "清晰度鉴权");
        data.put("session_id", mSession);
        data.put("url", VipAuthRequestUtil.DEFINITION_AUTH_URL);
        data.put("cost", cost);
        data.put("code", errorCode);
        // Vid and cid are read again at report time, so they reflect the video playing when the
        // result arrives.
        data.put("vid", mAuthTaskProvider.getTVKCommunicator().getVideoInfo().getVid());
        data.put("cid", mAuthTaskProvider.getTVKCommunicator().getVideoInfo().getCid());
        return data;
    }
}
