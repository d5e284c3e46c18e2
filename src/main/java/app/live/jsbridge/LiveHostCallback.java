package app.live.jsbridge;

/**
 * What the game hosting the live overlay hears from the H5 page and the live SDK.
 */
public interface LiveHostCallback {
    void onPublishStop();

    void onRequestCloseWebView();

    void onRequestHideWebView();

    void onRequestPermission(String[] permissions, int requestCode);

    void onAuthorizationExpired();

    void onLiveStart();

    void onLiveStop();

    void onRtmpReportData(String report);

    void onRtmpStateNotify(int events);

    void onLiveRtmpUrlUpdate(String url);

    void onVideoBitrateAdjust(int videokbps);

    void onVideoEncodeAdjust(String adjust);

    void onUploadLogComplete(int errCode);
}
