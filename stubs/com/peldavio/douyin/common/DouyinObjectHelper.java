// Stand-in for the PeldaVio game plug-in core (outside code): builds the Douyin SDK objects from
// the game's title and extra JSON (keys description, microAppId/Title/Url/Extra, hashtags,
// hashtagStickers, imageStickers).
package com.peldavio.douyin.common;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.MicroAppObject;
import com.bytedance.sdk.open.aweme.base.StickersObject;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.douyin.model.ContactHtmlObject;
import com.peldavio.tools.GLTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class DouyinObjectHelper {
    private static ArrayList<String> strings(String extra, String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(extra).optJSONArray(key);
            for (int i = 0; array != null && i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            // no such list
        }
        return list;
    }

    public static ContactHtmlObject createContactHtmlObject(String link, String title, String extra) {
        ContactHtmlObject object = new ContactHtmlObject();
        object.url = link;
        object.title = title;
        return object;
    }

    /** Null without a microAppId. */
    public static MicroAppObject createMicroAppObject(String title, String extra) {
        String appId = GLTools.getJsonString(extra, "microAppId");
        if (appId.isEmpty()) {
            return null;
        }
        MicroAppObject object = new MicroAppObject();
        object.appId = appId;
        object.title = title;
        object.url = GLTools.getJsonString(extra, "microAppUrl");
        return object;
    }

    /** Null without a microAppId. */
    public static MicroAppInfo createMicroAppInfo(String extra) {
        String appId = GLTools.getJsonString(extra, "microAppId");
        if (appId.isEmpty()) {
            return null;
        }
        MicroAppInfo info = new MicroAppInfo();
        info.appId = appId;
        info.appTitle = GLTools.getJsonString(extra, "microAppTitle");
        info.appUrl = GLTools.getJsonString(extra, "microAppUrl");
        return info;
    }

    public static ArrayList<String> createHashtags(String extra) {
        return strings(extra, "hashtags");
    }

    public static TitleObject createTitleObject(String title, String extra) {
        TitleObject object = new TitleObject();
        object.title = title;
        return object;
    }

    public static void addHashtagStickers(StickersObject stickers, String extra) {
        stickers.hashtags.addAll(strings(extra, "hashtagStickers"));
    }

    public static void addImageStickers(com.bytedance.sdk.open.douyin.a.a_2 api, StickersObject stickers, String extra) {
        stickers.images.addAll(DouyinFileProvider.getContentUris(api, strings(extra, "imageStickers").toArray(new String[0])));
    }

    public static void addMicroAppExtraInfo(com.bytedance.sdk.open.aweme.d.b_2.a_2 request, String extra) {
        if (request.mMicroAppInfo != null) {
            request.mMicroAppInfo.extra = GLTools.getJsonString(extra, "microAppExtra");
        }
    }
}
