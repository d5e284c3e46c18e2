// Stand-in for the broadcast SDK's request layer (outside code): the server's answer envelope.
package com.tencent.estvbc.httprequest.bean;

public class BaseResp<T> {
    public int ret;
    public String msg;
    public T data;
}
