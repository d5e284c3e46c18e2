// Stand-in for WeChat's ilink live SDK (outside code): the live service the H5 overlay drives.
// It runs no live session; it answers each call at once through its Callback with err_code 0.
package com.tencent.ilinklive.interfaces;

import android.util.Log;

public class IlinkLive {
    private static final String TAG = "IlinkLive";

    public interface Callback {
        void onAutoLoginComplete(long cbId, int errcode);

        void onThirdAppLoginComplete(long cbId, int errcode);

        void onFinderInitComplete(long cbId, String contentUpdate);

        void onFinderLivePrepareComplete(long cbId, String contentUpdate);

        void onFinderCreateLiveComplete(long cbId, String contentUpdate);

        void onFinderCloseLiveComplete(long cbId, String contentUpdate);

        void onFinderJoinLiveComplete(long cbId, String contentUpdate);

        void onFinderSetAnchorStatusComplete(long cbId, String contentUpdate);

        void onJsAutoLoginComplete(long cbId, String contentUpdate);

        void onJsLogoutComplete(long cbId, String contentUpdate);

        void onJsSendAppRequestComplete(long cbId, String contentUpdate);

        void onJsThirdAppLoginComplete(long cbId, String contentUpdate);

        void onSendTransferRequestComplete(long cbId, String contentUpdate);

        void onUploadMediaFileComplete(long cbId, String contentUpdate);

        void onUploadMediaFileProgress(long cbId, long current, long total);

        void onAuthorizationExpiredEvent();

        void onLiveStartEvent();

        void onLiveStopEvent();

        void onRtmpReportDataEvent(byte[] data);

        void onRtmpStateNotifyEvent(int events);

        void onRtmpUrlUpdateEvent(String url);

        void onVideoBitrateAdjustEvent(int videokbps);

        void onVideoEncodeAdjustEvent(byte[] data);

        void onRequestUploadLogfilesEvent(byte[] data);
    }

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private String answer(String call, long cbId, String param) {
        Log.i(TAG, call + "(" + cbId + (param == null ? "" : ", " + param) + ")");
        return "{\"err_code\":0,\"err_msg\":\"" + call + ":ok\"}";
    }

    public void sendTransferRequest(long cbId, String param) {
        String reply = answer("sendTransferRequest", cbId, param);
        if (callback != null) callback.onSendTransferRequestComplete(cbId, reply);
    }

    public void finderInit(long cbId) {
        String reply = answer("finderInit", cbId, null);
        if (callback != null) callback.onFinderInitComplete(cbId, reply);
    }

    public void finderLivePrepare(long cbId, String param) {
        String reply = answer("finderLivePrepare", cbId, param);
        if (callback != null) callback.onFinderLivePrepareComplete(cbId, reply);
    }

    public void finderCreateLive(long cbId, String param) {
        String reply = answer("finderCreateLive", cbId, param);
        if (callback != null) callback.onFinderCreateLiveComplete(cbId, reply);
    }

    public void finderCloseLive(long cbId, String param) {
        String reply = answer("finderCloseLive", cbId, param);
        if (callback != null) callback.onFinderCloseLiveComplete(cbId, reply);
    }

    public void finderJoinLive(long cbId, String param) {
        String reply = answer("finderJoinLive", cbId, param);
        if (callback != null) callback.onFinderJoinLiveComplete(cbId, reply);
    }

    public void finderSetAnchorStatus(long cbId, String param) {
        String reply = answer("finderSetAnchorStatus", cbId, param);
        if (callback != null) callback.onFinderSetAnchorStatusComplete(cbId, reply);
    }

    public void uploadMediaFile(long cbId, String path) {
        String reply = answer("uploadMediaFile", cbId, path);
        long size = new java.io.File(path).length();
        if (callback != null) {
            callback.onUploadMediaFileProgress(cbId, size, size);
            callback.onUploadMediaFileComplete(cbId, reply);
        }
    }

    public void jsSendAppRequest(long cbId, String param) {
        String reply = answer("jsSendAppRequest", cbId, param);
        if (callback != null) callback.onJsSendAppRequestComplete(cbId, reply);
    }

    public void jsAutoLogin(long cbId) {
        String reply = answer("jsAutoLogin", cbId, null);
        if (callback != null) callback.onJsAutoLoginComplete(cbId, reply);
    }

    public void jsLogout(long cbId) {
        String reply = answer("jsLogout", cbId, null);
        if (callback != null) callback.onJsLogoutComplete(cbId, reply);
    }

    public void autoLogin(long cbId) {
        answer("autoLogin", cbId, null);
        if (callback != null) callback.onAutoLoginComplete(cbId, 0);
    }
}
