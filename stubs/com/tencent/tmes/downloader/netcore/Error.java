// Stand-in for the PRDownloader engine bundled under this name (outside code): why a download failed (HTTP status, or 0 for connection errors).
package com.tencent.tmes.downloader.netcore;

public class Error {
    private final int responseCode;
    private final String serverErrorMessage;

    public Error(int responseCode, String serverErrorMessage) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
