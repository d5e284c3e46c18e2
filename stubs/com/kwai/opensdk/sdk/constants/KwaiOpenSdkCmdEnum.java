// Stand-in for Kwai's open SDK (outside code): the command a request asks the Kwai app for.
package com.kwai.opensdk.sdk.constants;

public enum KwaiOpenSdkCmdEnum {
    CMD_SINGLE_PICTURE_PUBLISH("single_picture_publish"),
    CMD_SINGLE_VIDEO_PUBLISH("single_video_publish");

    private final String cmdName;

    KwaiOpenSdkCmdEnum(String cmdName) {
        this.cmdName = cmdName;
    }

    public String getCmdName() {
        return cmdName;
    }
}
