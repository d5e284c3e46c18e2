// Stand-in for the broadcast SDK's request layer (outside code): the auth request.
package com.tencent.estvbc.httprequest;

import com.tencent.estvbc.BcConstants;

import org.json.JSONObject;

public class AuthRequest<T> extends BaseRequest<T> {
    private final String msdkParam;
    private final String nickName;
    private final String avatar;

    public AuthRequest(String msdkParam, String nickName, String avatar) {
        this.msdkParam = msdkParam;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    @Override
    protected String path() {
        return BcConstants.HTTP.PATH_AUTH;
    }

    @Override
    protected JSONObject body() throws Exception {
        return new JSONObject().put("msdk_param", msdkParam).put("nick_name", nickName).put("avatar", avatar);
    }
}
