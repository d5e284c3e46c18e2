/*
 * Builds and keeps the list of stream qualities for one video and tracks which entry is to be
 * played. Either parseTMESVideoInfo, from a JSON reply with data.streams, or
 * covertSuperToTMESVideoInfoList, from a definition list, builds fresh entries and notes the
 * server default. Both pass the entries to setVideoInfoData, which refills the shared list and
 * picks the play entry. createSuperVideoInfo turns a chosen entry into a player request and
 * records it as current. release resets all state, so the next build falls back to the server
 * default.
 */
package com.tencent.tmes.player;

import android.text.TextUtils;

import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.api.TVideoNetInfo;
import com.tencent.tme.player.TMESSourceType;
import com.tencent.tme.player.TMESVideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMESVideoInfoHelper {

    /**
     * Handed out as is by getVideoInfoList; being copy-on-write, iterations by callers work on a
     * snapshot and never fail while a rebuild clears and refills it.
     */
    private final List<TMESVideoInfo> mVideoInfoList = new CopyOnWriteArrayList<>();
    /**
     * Not reset before a build, so getDefaultVideoInfo uses it only while the current list still
     * contains it; with several isdefault streams the last one wins.
     */
    private TMESVideoInfo mSeverDefaultVideoInfo;
    public TMESVideoInfo mPlayerTMESVideoInfo;

    /**
     * 解析TME PLAY-DATA 数据
     * @param jsonData
     */
    public void parseTMESVideoInfo(String vid, int vidType, TMESSourceType tmesSourceType, JSONObject jsonData) {
        // Without a data object nothing changes; a missing or empty streams array instead replaces
        // the list with an empty one.
        JSONObject data = jsonData.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray streams = data.optJSONArray("streams");
        List<TMESVideoInfo> videoInfoList = new ArrayList<>();
        if (streams != null && streams.length() > 0) {
            for (int i = 0; i < streams.length(); i ++) {
                JSONObject stream = streams.optJSONObject(i);
                if (stream != null) {
                    TMESVideoInfo videoInfo = new TMESVideoInfo();
                    videoInfo.format = stream.optString("format", "");
                    videoInfo.definition = stream.optString("definition", "");
                    videoInfo.addr = stream.optString("addr", "");
                    videoInfo.desc = stream.optString("name", "");
                    videoInfo.vid = vid;
                    videoInfo.vidType = vidType;
                    // Level is the array index, so skipped null entries leave gaps: a null at
                    // index 1 gives levels 0 and 2.
                    videoInfo.videoQualityLevel = i;
                    videoInfo.sourceType = tmesSourceType;

                    boolean defaultVideoInfo = stream.optInt("isdefault", 0) == 1;
                    if (defaultVideoInfo) {
                        mSeverDefaultVideoInfo = videoInfo;
                    }

                    videoInfoList.add(videoInfo);
                }
            }
        }
        setVideoInfoData(videoInfoList);
    }

    /**
     * 直接将vector格式数据转换
     * @param definitionInfoList
     */
    public void covertSuperToTMESVideoInfoList(String vid, int vidType, TMESSourceType sourceType,
                                               ArrayList<TVideoNetInfo.DefinitionInfo> definitionInfoList,
                                               TVideoNetInfo.DefinitionInfo defaultDefinitionInfo) {
        if (definitionInfoList == null) {
            return;
        }
        List<TMESVideoInfo> videoInfoList = new ArrayList<>();
        int definitionLevel = definitionInfoList.size();
        for (int i = 0; i < definitionLevel; i ++) {
            TVideoNetInfo.DefinitionInfo info = definitionInfoList.get(i);
            TMESVideoInfo videoInfo = new TMESVideoInfo();
            // With no address, these entries can only be played through the vid branch of
            // createSuperVideoInfo.
            videoInfo.format = "flv";
            videoInfo.definition = info.getDefn();
            videoInfo.addr = "";
            videoInfo.desc = info.getDefnRate();

            videoInfo.vid = vid;
            videoInfo.vidType = vidType;
            videoInfo.sourceType = sourceType;
            videoInfo.videoQualityLevel = i;

            if (videoInfo.definition != null) {
                if (defaultDefinitionInfo != null && videoInfo.definition.equals(defaultDefinitionInfo.getDefn())) {
                    mSeverDefaultVideoInfo = videoInfo;
                }
            }

            videoInfoList.add(videoInfo);
        }
        setVideoInfoData(videoInfoList);
    }
    
    // 获取视频清晰度列表
    public List<TMESVideoInfo> getVideoInfoList() {
        return mVideoInfoList;
    }
    
    private void setVideoInfoData(List<TMESVideoInfo> videoInfoList) {     
        mVideoInfoList.clear();
        mVideoInfoList.addAll(videoInfoList);
        // 按请求的清晰度优先显示,如果没有使用服务器默认显示
        if (mPlayerTMESVideoInfo != null) {
            // Example: if shd was playing and the new list has an shd entry, that new object is
            // picked; otherwise the default is used, which is null for an empty list.
            TMESVideoInfo requestVideo = getVideoInfoByDefinition(mPlayerTMESVideoInfo.definition);
            setPlayVideoInfo(requestVideo);
        } else {
            setPlayVideoInfo(getDefaultVideoInfo());
        }

    }

    /**
     * Returns the first entry with an equal definition; a null argument or no match falls back to
     * getDefaultVideoInfo.
     */
    public TMESVideoInfo getVideoInfoByDefinition(String definition) {
        for (TMESVideoInfo videoInfo : mVideoInfoList) {
            if (videoInfo.definition != null && videoInfo.definition.equals(definition)) {
                return videoInfo;
            }
        }

        return getDefaultVideoInfo();
    }

    public TMESVideoInfo getDefaultVideoInfo() {
        if (mVideoInfoList.isEmpty()) {
            return null;
        }
        if (mSeverDefaultVideoInfo != null && mVideoInfoList.contains(mSeverDefaultVideoInfo)) {
            return mSeverDefaultVideoInfo;
        }
        return mVideoInfoList.get(0);
    }

    /**
     * 设置当前播放的 TMESVideoInfo
     * @param playerTMESVideoInfo
     */
    public void setPlayVideoInfo(TMESVideoInfo playerTMESVideoInfo) {
        mPlayerTMESVideoInfo = playerTMESVideoInfo;
    }

    /**
     * Returns null for a null entry or when neither branch applies, and then leaves the current
     * play entry unchanged; a successful branch records the entry as current.
     */
    public SuperPlayerVideoInfo createSuperVideoInfo(TMESVideoInfo videoInfo) {
        SuperPlayerVideoInfo superPlayerVideoInfo = null;
        if (videoInfo != null) {
            int vidType = videoInfo.vidType;
            TMESSourceType sourceType = videoInfo.sourceType;
            // live stream
            if (vidType == 2 && !TextUtils.isEmpty(videoInfo.addr)) {
                setPlayVideoInfo(videoInfo);
                superPlayerVideoInfo = SuperPlayerFactory.createVideoInfoForUrl(videoInfo.addr, getLiveType(videoInfo.format), "");
            // media vid
            } else if (vidType == 1 && !TextUtils.isEmpty(videoInfo.vid)) {
                setPlayVideoInfo(videoInfo);
                // 直播视频flv,hls
                if (TMESSourceType.LiveStream == sourceType) {
                    superPlayerVideoInfo = SuperPlayerFactory.createVideoInfoForTVideo(videoInfo.vid, "");
                } else {
                    superPlayerVideoInfo = SuperPlayerFactory.createVideoInfoForTVideo(videoInfo.vid);
                }
            }
            if (superPlayerVideoInfo != null){
                superPlayerVideoInfo.setRequestDefinition(videoInfo.definition);
            }
        }
        return superPlayerVideoInfo;
    }

    /**
     * Maps flv to 202 and hls to 201; any other format, null included, gives 203.
     */
    private int getLiveType(String format) {
        if (TextUtils.equals(format, "flv")){
            return 202;
        } else if (TextUtils.equals(format, "hls")){
            return 201;
        } else {
            return 203;
        }
    }

    /**
     * With the play entry cleared, the next build selects the server default rather than the last
     * requested definition.
     */
    public void release() {
        mVideoInfoList.clear();
        mSeverDefaultVideoInfo = null;
        mPlayerTMESVideoInfo = null;
    }
}
