/*
 * Shares images or videos to Douyin through an SDK client built from the "PeldaVio.DouyinAppId"
 * app meta value. share runs the same checks as sending: the GLShare module switch, the client and
 * the installed app, which report 10, 9999 or 11 through GLTools.OnSharePluginResult. It then
 * registers result handlers under key 1 in the entry activity queue and the receiver queue.
 * handleMessage routes type 3 to shareImages and type 4 to shareVideo. Both build one share
 * request whose extras (shareId, hashtags, title, stickers, mini-app info, landedPageType) are
 * read from the customizeParam JSON through GLTools and DouyinObjectHelper before mDouyinApi.a
 * sends it.
 */
package com.peldavio.douyin.share;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.ImageAlbumObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.StickersObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.douyin.a.a_2;
import com.bytedance.sdk.open.douyin.b_2;
import com.peldavio.core.GLConfigManager;
import com.peldavio.core.GLPlatform;
import com.peldavio.core.interfaces.share.ShareInterface;
import com.peldavio.douyin.common.DouyinFileProvider;
import com.peldavio.douyin.common.DouyinObjectHelper;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.douyinapi.IStayInDoyinHandler;
import com.peldavio.douyin.douyinapi.StayInDouyinReceiver;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

import java.util.ArrayList;
import java.util.Arrays;

public class DouyinShare implements ShareInterface {

    /**
     * Null when no app id was found or no activity existed at construction; share reports that as
     * 9999.
     */
    private a_2 mDouyinApi;
    /**
     * Also passed with "GLShare" to GLConfigManager.getModuleSwitcher.
     */
    private String mAppId = "";

    public DouyinShare() {
        if (GLPlatform.getActivity() != null) {
            initDouyin(GLPlatform.getActivity());
        }
    }

    private void initDouyin(Context context) {
        // Setup is skipped once a client exists. Without the "PeldaVio.DouyinAppId" meta value
        // no client is created.
        if (mDouyinApi == null) {
            mAppId = GLTools.Meta.readFromAppLN(GLPlatform.getActivity(), "PeldaVio.DouyinAppId", "");
            if (!mAppId.isEmpty()) {
                b_2 config = new b_2(mAppId);
                com.bytedance.sdk.open.douyin.a_2.a(config);
                mDouyinApi = com.bytedance.sdk.open.douyin.a_2.p(GLPlatform.getActivity());
            } else {
                GLLog.e("Douyin clientKey is empty, did you forget to config?");
            }
        }
    }

    @Override
    public void share(int type, String title, String content, String link, String thumbPath, String imagePath, String vedioPath, String customizeParam) {
        GLLog.d("Douyin share with type: " + type + " title: " + title + " content: " + content + " link: " + link + " thumbPath: " + thumbPath + " imagePath: " + imagePath + " videoPath: " + vedioPath + " extraJson: " + customizeParam);
        // The switch is checked first, so a disabled module reports 10 even when the client is
        // missing.
        if (!GLConfigManager.getModuleSwitcher(mAppId, "GLShare")) {
            GLLog.e("Douyin Send module is disabled, please contact the developer and config");
            GLTools.OnSharePluginResult(10, "Douyin Send module is disabled, please contact the developer and config");
            return;
        }
        if (mDouyinApi == null) {
            GLTools.OnSharePluginResult(9999, "Douyin Api not initialized.");
            return;
        }
        if (!mDouyinApi.isAppInstalled()) {
            GLLog.e("Douyin app is not installed");
            GLTools.OnSharePluginResult(11, "Douyin app is not installed");
            return;
        }
        // Key 1 keeps share results apart from the send handlers registered under key 2 in the
        // same queue.
        DouYinEntryActivity.mDouyinMessagesQueue.put(1, new com.bytedance.sdk.open.aweme.a.a.a_2() {
            @Override
            public void onReq(com.bytedance.sdk.open.aweme.a.b.a_2 req) {
                DouYinEntryActivity.mDouyinMessagesQueue.delete(1);
            }

            @Override
            public void onErrorIntent(Intent intent) {

            }

            @Override
            public void onResp(com.bytedance.sdk.open.aweme.a.b.b_2 resp) {
                handleResponse(resp);
            }
        });
        // Receiver-side results remove this handler from key 1 and are forwarded with the code and
        // message as received.
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.put(1, new IStayInDoyinHandler() {
            @Override
            public void onReceiverResult(int resultCode, String resultMsg) {
                StayInDouyinReceiver.mDouyinReceiverMessagesQueue.delete(1);
                GLTools.OnSharePluginResult(resultCode, resultMsg);
            }
        });
        handleMessage(type, title, content, link, thumbPath, imagePath, vedioPath, customizeParam);
    }

    /**
     * Key 1 is freed before mapping. Only d.b_2.b_3 replies report: success gives 0, cancel gives
     * 2, and any other outcome passes the SDK code and message through.
     */
    private void handleResponse(com.bytedance.sdk.open.aweme.a.b.b_2 resp) {
        DouYinEntryActivity.mDouyinMessagesQueue.delete(1);
        if (resp instanceof com.bytedance.sdk.open.aweme.d.b_2.b_3) {
            com.bytedance.sdk.open.aweme.d.b_2.b_3 response = (com.bytedance.sdk.open.aweme.d.b_2.b_3) resp;
            if(response.isSuccess()) {
                GLTools.OnSharePluginResult(0, "share success");
            } else if (response.isCancel()){
                GLTools.OnSharePluginResult(2, "share cancel");
            } else {
                GLTools.OnSharePluginResult(response.errorCode, response.errorMsg);
            }
        }
    }

    /**
     * Any type other than 3 or 4 shares nothing and reports no result.
     */
    private void handleMessage(int type, String title, String content, String link, String thumbPath, String imagePath, String vedioPath, String customizeParam) {
        switch (type) {
            case 3: {
                String[] paths = imagePath.split(",");
                // The "imageAlbumMode" JSON flag is passed through to the ImageAlbumObject
                // constructor.
                boolean isImageAlbum = GLTools.getJsonBoolean(customizeParam, "imageAlbumMode");
                shareImages(isImageAlbum, paths, title, customizeParam);
                break;
            }
            case 4: {
                String[] paths = vedioPath.split(",");
                shareVideo(paths, title, customizeParam);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns null both when no non-empty path was given and when DouyinFileProvider resolves no
     * URI. For example, imagePath "" splits to [""] and fails the first test, while unresolvable
     * files fail the second.
     */
    ImageAlbumObject createImageAlbumObject(String[] imagePaths, boolean isImageAlbum) {
        if (imagePaths.length == 0 || imagePaths.length == 1 && imagePaths[0].isEmpty()) {
            GLLog.d("missing required paramters");
            return null;
        }
        ArrayList<String> localMediaUris = DouyinFileProvider.getContentUris(mDouyinApi, imagePaths);
        if (localMediaUris.isEmpty()) {
            GLLog.d("missing required paramters");
            return null;
        }
        return new ImageAlbumObject(localMediaUris, isImageAlbum);

    }

    /**
     * The request is created before validation so that shareId can be attached. Missing or
     * unresolvable video paths report 9 and stop before any extras are read.
     */
    private void shareVideo(String[] videoPaths, String title, String extra) {
        GLLog.d("share video with videoPaths: " + Arrays.asList(videoPaths).toString() + " title: " + title + " extraJson " + extra);
        com.bytedance.sdk.open.aweme.d.b_2.a_2 request = new com.bytedance.sdk.open.aweme.d.b_2.a_2();
        // Set to true on every share request, in shareImages as well.
        request.arZ = true;

        String shareId = GLTools.getJsonString(extra, "shareId");
        // An empty shareId leaves mState unset rather than setting it to an empty string.
        if(!shareId.isEmpty()) {
            request.mState = shareId;
        }

        if (videoPaths.length == 0 || videoPaths.length == 1 && videoPaths[0].isEmpty()) {
            GLLog.d("missing required paramters");
            GLTools.OnSharePluginResult(9, "missing required paramters");
            return;
        }
        ArrayList<String> videoUris = DouyinFileProvider.getContentUris(mDouyinApi, videoPaths);
        if(videoUris.isEmpty()) {
            GLLog.d("missing required paramters");
            GLTools.OnSharePluginResult(9, "missing required paramters");
            return;
        }

        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = videoUris;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        request.arY = mediaContent;
        // Mini-app info, hashtags, the title object and both kinds of stickers all come from the
        // same extra JSON string.
        request.mMicroAppInfo = DouyinObjectHelper.createMicroAppInfo(extra);

        ShareParam shareParam = new ShareParam();
        request.mHashTagList = DouyinObjectHelper.createHashtags(extra);
        shareParam.titleObject = DouyinObjectHelper.createTitleObject(title, extra);
        StickersObject stickersObject = new StickersObject();
        DouyinObjectHelper.addHashtagStickers(stickersObject, extra);
        DouyinObjectHelper.addImageStickers(mDouyinApi, stickersObject, extra);
        shareParam.stickersObject = stickersObject;
        request.shareParam = shareParam;

        // Runs after shareParam and the media are attached to the request.
        DouyinObjectHelper.addMicroAppExtraInfo(request, extra);

        int type = GLTools.getJsonInt(extra, "landedPageType");
        // arX is set only when landedPageType is 2 and qg() returns true; otherwise the request is
        // sent without it.
        if(type == 2) {
            if(mDouyinApi.qg()) {
                request.arX = true;
            }
        }
        mDouyinApi.a(request);
    }

    private void shareImages(boolean isImageAlbum, String[] imagePaths, String title, String extra) {
        GLLog.d("share image with isImageAlbum: " + isImageAlbum + " imagePaths: " + Arrays.asList(imagePaths).toString() + " title: " + title + " extraJson: " + extra);
        com.bytedance.sdk.open.aweme.d.b_2.a_2 request = new com.bytedance.sdk.open.aweme.d.b_2.a_2();
        request.arZ = true;

        String shareId = GLTools.getJsonString(extra, "shareId");
        if(!shareId.isEmpty()) {
            request.mState = shareId;
        }

        // A null album object covers both empty input and unresolved URIs, reported here as 9
        // "invalid parameters".
        ImageAlbumObject imageAlbumObject = createImageAlbumObject(imagePaths, isImageAlbum);
        if (imageAlbumObject == null) {
            GLLog.d("invalid parameters");
            GLTools.OnSharePluginResult(9, "invalid parameters");
            return;
        }

        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageAlbumObject;

        request.arY = mediaContent;
        // The extras below follow the same order as in shareVideo, so a change to one method
        // usually needs the same change in the other.
        request.mMicroAppInfo = DouyinObjectHelper.createMicroAppInfo(extra);

        ShareParam shareParam = new ShareParam();
        request.mHashTagList = DouyinObjectHelper.createHashtags(extra);
        shareParam.titleObject = DouyinObjectHelper.createTitleObject(title, extra);
        StickersObject stickersObject = new StickersObject();
        DouyinObjectHelper.addHashtagStickers(stickersObject, extra);
        DouyinObjectHelper.addImageStickers(mDouyinApi, stickersObject, extra);
        shareParam.stickersObject = stickersObject;
        request.shareParam = shareParam;

        DouyinObjectHelper.addMicroAppExtraInfo(request, extra);

        int type = GLTools.getJsonInt(extra, "landedPageType");
        // As with video, arX is set only when landedPageType is 2 and qg() allows it.
        if(type == 2) {
            if(mDouyinApi.qg()) {
                request.arX = true;
            }
        }
        mDouyinApi.a(request);
    }

}
