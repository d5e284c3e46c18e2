// Stand-in for the broadcast SDK's request layer (outside code): POSTs the request's JSON to
// HTTP_HOST + its path and parses the BaseResp envelope; ret 0 answers its data, anything else
// the error.
package com.tencent.estvbc.httprequest;

import com.tencent.estvbc.http.HttpClient;
import com.tencent.estvbc.http.HttpFileCallback;
import com.tencent.estvbc.http.gson.Gson;
import com.tencent.estvbc.httprequest.bean.BaseResp;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public abstract class BaseRequest<T> {
    public static String HTTP_HOST = "";

    protected abstract String path();

    protected abstract JSONObject body() throws Exception;

    public void doRequest(final Type type, final BaseResult<T> result) {
        String json;
        try {
            json = body().toString();
        } catch (Exception e) {
            result.onError(-1, String.valueOf(e));
            return;
        }
        HttpClient.getInstance().post(HTTP_HOST + path(), json, new HttpFileCallback() {
            @Override
            public void onSuccess(byte[] bytes) {
                BaseResp<T> resp;
                try {
                    resp = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), type);
                } catch (Exception e) {
                    result.onError(-2, "bad answer: " + e.getMessage());
                    return;
                }
                if (resp == null || resp.ret != 0 || resp.data == null) {
                    result.onError(resp == null ? -2 : resp.ret, resp == null ? "empty answer" : resp.msg);
                } else {
                    result.onResult(resp.data);
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                result.onError(errorCode, errorMsg);
            }
        });
    }
}
