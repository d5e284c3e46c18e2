/*
 * Sends links, images or mini-app cards to Douyin through an SDK client built from the
 * "PeldaVio.DouyinAppId" app meta value. The constructor builds that client once, if an activity
 * is available. send first checks the module switch, then the client, then whether the app is
 * installed; a failed check reports code 10, 9999 or 11 through GLTools.OnSendPluginResult and
 * stops. Once all checks pass, it registers result handlers under key 2 in two queues and lets
 * handleMessage dispatch by type. The SDK's answers arrive later through those handlers, which
 * clear key 2 and forward a result code.
 */
package com.peldavio.douyin.send;

import android.content.Context;
import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.douyin.a.a_2;
import com.bytedance.sdk.open.douyin.b_2;
import com.bytedance.sdk.open.douyin.c_2;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.peldavio.core.GLConfigManager;
import com.peldavio.core.GLPlatform;
import com.peldavio.core.interfaces.send.SendInterface;
import com.peldavio.douyin.common.DouyinFileProvider;
import com.peldavio.douyin.common.DouyinObjectHelper;
import com.peldavio.douyin.douyinapi.DouYinEntryActivity;
import com.peldavio.douyin.douyinapi.IStayInDoyinHandler;
import com.peldavio.douyin.douyinapi.StayInDouyinReceiver;
import com.peldavio.tools.GLLog;
import com.peldavio.tools.GLTools;

import java.util.ArrayList;
import java.util.Arrays;

public class DouyinSend implements SendInterface {

    /**
     * Stays null when no app id is configured or no activity existed at construction; send reports
     * that case as 9999.
     */
    private a_2 mDouyinApi;
    /**
     * Also passed with "GLSend" to GLConfigManager.getModuleSwitcher, so the switch lookup uses an
     * empty id when nothing is configured.
     */
    private String mAppId = "";

    public DouyinSend() {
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
    public void send(int type, String title, String content, String link, String thumbPath, String imagePath, String vedioPath, String customizeParam) {
        GLLog.d("Douyin send with type: " + type + " title: " + title + " content: " + content + " link: " + link + " thumbPath: " + thumbPath + " imagePath: " + imagePath + " videoPath: " + vedioPath + " extraJson: " + customizeParam);
        // The switch is checked before the client, so a disabled module reports 10 even when the
        // client is missing.
        if (!GLConfigManager.getModuleSwitcher(mAppId, "GLSend")) {
            GLLog.e("Douyin Send module is disabled, please contact the developer and config");
            GLTools.OnSendPluginResult(10, "Douyin Send module is disabled, please contact the developer and config");
            return;
        }
        if (mDouyinApi == null) {
            GLTools.OnSendPluginResult(9999, "Douyin Api not initialized.");
            return;
        }
        if (!mDouyinApi.isAppInstalled()) {
            GLLog.e("Douyin app is not installed");
            GLTools.OnSendPluginResult(11, "Douyin app is not installed");
            return;
        }
        // Handler for results coming back through DouYinEntryActivity: onReq only frees key 2,
        // onErrorIntent does nothing, and onResp maps the reply in handleResponse.
        DouYinEntryActivity.mDouyinMessagesQueue.put(2, new com.bytedance.sdk.open.aweme.a.a.a_2() {

            @Override
            public void onReq(com.bytedance.sdk.open.aweme.a.b.a_2 req) {
                DouYinEntryActivity.mDouyinMessagesQueue.delete(2);
            }

            @Override
            public void onErrorIntent(Intent intent) {

            }

            @Override
            public void onResp(com.bytedance.sdk.open.aweme.a.b.b_2 resp) {
                handleResponse(resp);
            }
        });
        // Second result path through StayInDouyinReceiver; the handler removes itself from key 2
        // and forwards the receiver's code and message unchanged.
        StayInDouyinReceiver.mDouyinReceiverMessagesQueue.put(2, new IStayInDoyinHandler() {
            @Override
            public void onReceiverResult(int resultCode, String resultMsg) {
                StayInDouyinReceiver.mDouyinReceiverMessagesQueue.delete(2);
                GLTools.OnSendPluginResult(resultCode, resultMsg);
            }
        });
        // Both handlers are in place before any request is dispatched from here.
        handleMessage(type, title, content, link, thumbPath, imagePath, vedioPath, customizeParam);
    }

    /**
     * Type 2 sends a link, 3 sends comma-separated image paths and 5 sends a mini app; any other
     * type sends nothing and reports no result. For example, "a.png,b.png" becomes two paths,
     * while "" becomes one empty path that sendImage rejects.
     */
    private void handleMessage(int type, String title, String content, String link, String thumbPath, String imagePath, String vedioPath, String customizeParam) {
        switch (type) {
            case 2: {
                sendLink(link, title, customizeParam);
                break;
            }
            case 3: {
                String[] paths = imagePath.split(",");
                sendImage(paths);
                break;
            }
            case 5: {
                sendMiniApp(title, customizeParam);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only c_2.b_2 replies are mapped: success or error code 20000 gives 0, cancel or 20013 gives
     * 2, and anything else passes the SDK code and message through; other reply types give no
     * callback.
     */
    private void handleResponse(com.bytedance.sdk.open.aweme.a.b.b_2 resp) {
        DouYinEntryActivity.mDouyinMessagesQueue.delete(2);
        if (resp instanceof c_2.b_2) {
            c_2.b_2 response = (c_2.b_2) resp;
            if (response.isSuccess() || response.errorCode == 20000) {
                GLTools.OnSendPluginResult(0, "send success");
            } else if (response.isCancel() || response.errorCode  == 20013) {
                GLTools.OnSendPluginResult(2, "send cancel");
            } else {
                GLTools.OnSendPluginResult(response.errorCode, response.errorMsg);
            }
        }
    }

    private void sendLink(String link, String title, String customizeParam) {
        GLLog.d("send link with link: " + link + " title: " + title + " extraJson: " + customizeParam);
        ContactHtmlObject linkObject = DouyinObjectHelper.createContactHtmlObject(link, title, customizeParam);
        c_2.a_2 req = new c_2.a_2();
        req.asZ = linkObject;
        // Dispatch depends on qf(); when it is false, the link is reported as 7 "not support".
        if(mDouyinApi.qf()) {
            mDouyinApi.a(req);
        } else {
            GLTools.OnSendPluginResult(7, "not support");
        }
    }

    private void sendImage(String[] imagePaths) {
        GLLog.d("send image with imagePaths: " + Arrays.asList(imagePaths).toString());
        // Splitting an empty string yields one empty element, so both checks are needed; this
        // early return logs only and reports no result.
        if (imagePaths.length == 0 || imagePaths.length == 1 && imagePaths[0].isEmpty()) {
            GLLog.d("missing required paramters");
            return;
        }
        // Paths are turned into content URIs by DouyinFileProvider before they are placed in the
        // image object.
        ArrayList<String> localMediaUris = DouyinFileProvider.getContentUris(mDouyinApi, imagePaths);
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = localMediaUris;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        c_2.a_2 request = new c_2.a_2();
        request.arY = mediaContent;
        if(mDouyinApi.qf()) {
            mDouyinApi.a(request);
        } else {
            GLTools.OnSendPluginResult(7, "not support");
        }
    }

    private void sendMiniApp(String title, String extra) {
        GLLog.d("send mini app with title: " + title + " extraJson: " + extra);
        MicroAppObject microAppObject = DouyinObjectHelper.createMicroAppObject(title, extra);
        // A null object is treated as missing parameters and is only logged, without a result
        // code.
        if (microAppObject == null) {
            GLLog.d("missing required parameters");
        } else {
            c_2.a_2 request = new c_2.a_2();
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = microAppObject;
            request.arY = mediaContent;
            // The support gate here is isSupportApi(3, 5) rather than the qf() check used for
            // links and images.
            if(mDouyinApi.isSupportApi(3, 5)) {
                mDouyinApi.a(request);
            } else {
                GLTools.OnSendPluginResult(7, "not support");
            }
        }
    }

}
