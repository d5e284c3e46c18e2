/*
 * Fetches the entry URL of the game community page and hands a complete page URL to a callback.
 * getWxCommunityPage takes the global game and ticket data and builds a JSON body from the user's
 * area, partition, platform, role and channel. It posts that body to a status endpoint, with the
 * access token as a query parameter. On HTTP 200, the entry_url found under data.gamelivenotice is
 * extended with game, role and token query parameters. On 401 the tickets are refreshed and the
 * callback is not called. The token is masked before any URL is logged.
 */
package com.tencent.tmes.live.wx;

import android.net.Uri;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.framework.common.GameBean;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.common.MSDKTickets;
import com.tencent.tme.live.framework.common.MsdkParamUtils;
import com.tencent.tme.live.framework.common.WXCommunity;
import com.tencent.tme.live.framework.net.HttpProxyCallback;
import com.tencent.tme.live.framework.net.NetAdapter;
import com.tencent.tme.log.TMELog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏公会页面
 */
public class WxCommunityManager {
	private static final String TAG = "WxCommunityManager";
	
	public static final int TAB_ID = 300;
	
	/**
	 * When wxCommunity is null, defaults are used: platform 1, empty strings and not a test
	 * environment. Area and partition go through getStrToInt, so bad text becomes 0. A
	 * JSONException is printed, and the object built so far is returned.
	 */
	private static JSONObject getParams(GameBean gameBean, WXCommunity wxCommunity) {
		JSONObject object = new JSONObject();
		int platId = 1;
		String roleId = "";
        String gameChannelId = "";
        boolean isTestEnv = false;
        String gameVersion = "";
        
        if (wxCommunity != null) {
        	platId = wxCommunity.platid;
        	roleId = wxCommunity.roleid;
        	gameChannelId = wxCommunity.gameChannelid;
        	isTestEnv = wxCommunity.getIsGameTestEnv();
        	gameVersion = wxCommunity.gameVersion;
        }
        
		try {
			JSONObject userObject = new JSONObject();
            // area_id
            userObject.put("area_id", getStrToInt(gameBean.area));
            // game_user_id
            userObject.put("game_user_id", gameBean.gameUid);
            // partition_id
            userObject.put("partition_id", getStrToInt(gameBean.partition));
            // appid
            userObject.put("appid", gameBean.appid);
            // plat_id
            userObject.put("plat_id", platId);
            // role_id
            userObject.put("role_id", roleId);
            // game_channel_id
            userObject.put("game_channel_id", gameChannelId);

            object.put("user", userObject);
            
            object.put("is_game_test_env", isTestEnv);
            object.put("game_version", gameVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return object;
	}

    /**
     * Parses decimal text. Null, empty or non-numeric input such as "12a" yields 0 instead of
     * throwing.
     */
    private static int getStrToInt(String str) {
        int i;
        try {
            i = Integer.valueOf(str);
        } catch (Exception e) {
            i = 0;
        }

        return i;
    }

    /**
     * Hides the access token in text that is written to the log.
     */
    private static String maskToken(String text, String token) {
        if (text == null || token == null || token.isEmpty()) {
            return text;
        }
        // Replaces both the raw token and its URL-encoded form, because the page URL built by
        // Uri.Builder holds the encoded token. For example, the token "a/b" appears there as
        // "a%2Fb".
        return text.replace(token, "***").replace(Uri.encode(token), "***");
    }
	
	/**
	 * 游戏公会页面
	 */
	public static void getWxCommunityPage(final WXCallBack callback) {
		final GameBean gameBean = Globals.getGameBeanSafe();
		final MSDKTickets msdkTickets = Globals.getMsdkTicketsSafe();
		final WXCommunity wxCommunity = gameBean.wxCommunity;
		// Without community data, nothing is requested and the callback is never invoked.
		if (wxCommunity == null) {
			return;
		}
        final JSONObject object = getParams(gameBean, wxCommunity);
        final String accessToken = msdkTickets.msdkToken;
		// The base URL can be overridden by the tmes.wxcommunity.url system property. The token is
		// inserted by String.format without URL encoding.
		String url = String.format(System.getProperty("tmes.wxcommunity.url", "https://game.weixin.qq.com/cgi-bin/gamediscoverywap/checkwxcommunitystatus") + "?access_token=%s", accessToken);
		if (Configs.isWhite || Configs.isDebug) {
			TMELog.d(TAG, "getWxCommunityHost url:" + maskToken(url, accessToken));
		}
		NetAdapter.postJsonCommon(url, object, new HttpProxyCallback() {
			@Override
			public void respond(int statusCode, String msg, JSONObject respJson) {
				TMELog.d(TAG, "getWxCommunityHost" + " code:" + statusCode + ",msg:" + msg);
				// Any status other than 200 or 401 is only logged, and the callback receives no
				// failure notice.
				if (statusCode == 200) {
					String entryUrl = parseWxCommunityHost(respJson);
					// If the response lacks entry_url, entryUrl is empty and the page URL is built
					// on an empty base.
					String pageUrl = getWxCommunityPageUrl(gameBean, wxCommunity, accessToken, entryUrl);
					
					if (Configs.isWhite || Configs.isDebug) {
						TMELog.d(TAG, "getWxCommunityHost pageUrl:" + maskToken(pageUrl, accessToken));
					}
					if (callback != null) {
						callback.success(pageUrl);
					}
				} else if (statusCode == 401){
					// 强制更新msdkTickets
					MsdkParamUtils.updateMsdkTickets(true);
				}
			}
		});
	}
	
    /**
     * 解析游戏公会后台数据
     */
    private static String parseWxCommunityHost(JSONObject respJson) {
        // Walks data.gamelivenotice.entry_url and returns an empty string when any level is
        // missing.
        if (respJson != null) {
        	JSONObject payload = respJson.optJSONObject("data");
        	if (payload != null) {
        		JSONObject gamelivenotice = payload.optJSONObject("gamelivenotice");
        		if (gamelivenotice != null) {
        			String entryUrl = gamelivenotice.optString("entry_url", "");
        			return entryUrl;
        		}
        	}
        }
        
        return "";
    }
    
    /**
     * 构建游戏公会完整的页面url
     */
    private static String getWxCommunityPageUrl(GameBean gameBean, WXCommunity wxCommunity, String accessToken, String entryUrl) {
    	try {
	    	// appendQueryParameter URL-encodes each value, and plattype and hidenav are fixed at
	    	// 1. Any exception yields an empty string, which is then passed to the callback.
	    	Uri fixedUrl = Uri.parse(entryUrl);
	    	Uri.Builder builder = fixedUrl.buildUpon();
	    	builder.appendQueryParameter("appid", gameBean.appid);
	    	builder.appendQueryParameter("plattype", "1");
	    	builder.appendQueryParameter("partition", gameBean.partition);
	    	builder.appendQueryParameter("access_token", accessToken);
	    	if (wxCommunity != null) {
		    	builder.appendQueryParameter("game_channel_id", wxCommunity.gameChannelid);
		    	builder.appendQueryParameter("partition_name", wxCommunity.partitionName);
		    	builder.appendQueryParameter("roleid", wxCommunity.roleid);
		    	builder.appendQueryParameter("rolename", wxCommunity.roleName);
	    	}
	    	builder.appendQueryParameter("hidenav", "1");
	    	return builder.build().toString();
    	} catch (Exception e) {
    		return "";
    	}
    }
	
	/**
	 * 回调
	 */
	public static interface WXCallBack {
		/**
		 * 返回完整的页面url
		 */
		public void success(String url);
	}
}
