// Stand-in for the broadcast SDK's request layer (outside code): the tab list request.
package com.tencent.estvbc.httprequest;

import com.tencent.estvbc.BcConstants;

import org.json.JSONObject;

public class TaskRequest<T> extends BaseRequest<T> {
    @Override
    protected String path() {
        return BcConstants.HTTP.PATH_GET_TAB_LIST;
    }

    @Override
    protected JSONObject body() {
        return new JSONObject();
    }
}
