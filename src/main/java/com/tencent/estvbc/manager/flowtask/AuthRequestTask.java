/*
 * Flow step that sends an auth request built from InitData's msdk parameter, nickname and avatar
 * URL. On success it stores the AuthBean and kaibo_openid back into InitData and then lets the
 * dispatcher continue. It also picks, at random, the host that later requests read from
 * BaseRequest.HTTP_HOST. Both outcomes send a box_tv_auth tracking event with the elapsed
 * milliseconds. Failure stops the flow with ERRCODE_AUTH_REQUEST_FAILED.
 */
package com.tencent.estvbc.manager.flowtask;

import android.util.Log;

import com.tencent.box.trackLite.Track;
import com.tencent.estvbc.host.flowTaskLib.FlowTask;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.http.gson.reflect.TypeToken;
import com.tencent.estvbc.httprequest.AuthRequest;
import com.tencent.estvbc.httprequest.BaseRequest;
import com.tencent.estvbc.httprequest.BaseResult;
import com.tencent.estvbc.httprequest.bean.BaseResp;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.shadow.common.AuthBean;
import com.tencent.estvbc.utils.L;

import java.util.Random;

public class AuthRequestTask extends FlowTask<InitData> {
    private static final String TAG = "bcsdk_AuthReqTask";

    @Override
    public void process(InitData data, FlowTaskDispatcher<InitData> dispatcher) {

        // Captured before the request so both callbacks can report the round-trip time.
        long startTime = System.currentTimeMillis();
        final AuthRequest<AuthBean> authRequest = new AuthRequest<>(data.msdkParam,
                data.initParamBean.nickName, data.initParamBean.avatarUrl);
        authRequest.doRequest(new TypeToken<BaseResp<AuthBean>>() {
        }.getType(), new BaseResult<AuthBean>() {
            @Override
            public void onResult(AuthBean authInfo) {
                L.d(TAG, "auth接口请求成功");
                data.authInfo = authInfo;
                data.initParamBean.kaiboOpenId = authInfo.kaibo_openid;

                // A null or empty list keeps the current HTTP_HOST. nextInt(length) yields 0 to
                // length-1, so three hosts give index 0, 1 or 2 with equal chance, spreading
                // clients across them.
                if (authInfo.api_ap_list != null && authInfo.api_ap_list.length > 0) {
                    int index = new Random().nextInt(authInfo.api_ap_list.length);
                    Log.d(TAG, "onResult, index is " + index + ", length is " + authInfo.api_ap_list.length);
                    BaseRequest.HTTP_HOST = authInfo.api_ap_list[index];
                }

                Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                // next() must come after data is filled, because later steps read authInfo; the
                // fetchers' updateCfg hooks are one example.
                dispatcher.next();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                L.e(TAG, "auth请求失败:" + errorCode);
                Track.getInstance().event("box_tv_auth", Track.getInstance().buildAdditionParamsMap("" + errorCode, "" + (System.currentTimeMillis() - startTime), errorMsg));
                // The request's own error code appears only in the message. The dispatcher always
                // receives the fixed auth-failure code.
                dispatcher.error(FlowTaskResult.ErrCode.ERRCODE_AUTH_REQUEST_FAILED.getValue(), "auth请求失败:" + errorCode);
            }
        });
    }
}
