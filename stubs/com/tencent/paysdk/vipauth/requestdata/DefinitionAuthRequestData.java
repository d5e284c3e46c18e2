// Stand-in for Tencent Video's auth SDK request data (outside code): the definition auth request.
package com.tencent.paysdk.vipauth.requestdata;

public class DefinitionAuthRequestData extends BaseRequestData {
    private VideoInfo video_info;

    public void setVideoInfo(VideoInfo videoInfo) {
        this.video_info = videoInfo;
    }

    @Override
    public String toString() {
        return "DefinitionAuthRequestData" + com.tencent.paysdk.util.GsonUtil.toJson(this);
    }

    public static class VideoInfo {
        private String cid;
        private String vid;
        private String definition_key;

        public void setCid(String cid) {
            this.cid = cid;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }

        public void setDefinitionKey(String definitionKey) {
            this.definition_key = definitionKey;
        }
    }
}
