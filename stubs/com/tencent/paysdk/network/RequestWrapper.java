// Stand-in for Tencent Video's auth SDK network layer (outside code): one request's URL, method
// and data.
package com.tencent.paysdk.network;

import com.tencent.paysdk.vipauth.requestdata.BaseRequestData;

public class RequestWrapper {
    public enum RequestType {
        GET, POST
    }

    private BaseRequestData requestData;
    private RequestType requestType = RequestType.GET;
    private String url;

    public void setIRequestData(BaseRequestData requestData) {
        this.requestData = requestData;
    }

    public BaseRequestData getIRequestData() {
        return requestData;
    }

    public void setRequestType(RequestType requestType) {
        this.requestType = requestType;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
