/*
 * Holds one shared instance that turns a single JSON parameter string into an InitParamBean and
 * picks a game-caller implementation. init first fills initParam through initConstructorParams,
 * then parses the same string again to read the caller-specific keys, so one init call sets both
 * public fields. Parse failures are printed and swallowed. initParam then keeps its previous value
 * (null before any successful call). gameCaller keeps its previous value whenever clientType is
 * not 1, 2, 4 or 5.
 */
package com.tencent.estvbc.manager;

import com.tencent.estvbc.manager.gamecaller.CocosCreatorGameCaller;
import com.tencent.estvbc.manager.gamecaller.CocosGameCaller;
import com.tencent.estvbc.manager.gamecaller.UE4GameCaller;
import com.tencent.estvbc.manager.gamecaller.UnityGameCaller;
import com.tencent.estvbc.shadow.common.IGameCaller;
import com.tencent.estvbc.shadow.common.InitParamBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ESTGameData {

    /**
     * Assigned only for client types 1, 2, 4 and 5; any other type leaves whatever an earlier call
     * stored, which is null at first.
     */
    public IGameCaller gameCaller;
    public InitParamBean initParam;

    private ESTGameData() {
    }

    public static ESTGameData getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The clientType argument only selects the caller class. The JSON key "clientType" is read
     * separately as clientOrientation for the UE4, Cocos and CocosCreator callers, so the two
     * numbers are independent. Example: clientType 1 with {"gameCallObjName":"GameObj"} builds a
     * UnityGameCaller bound to "GameObj" and the method name "callbackMethod".
     */
    public void init(String params, int clientType) {
        try {
            initConstructorParams(params);
            JSONObject jsonObject = new JSONObject(params);
            if (clientType == 1) {
                String gameCallObjName = jsonObject.optString("gameCallObjName");
                gameCaller = new UnityGameCaller(gameCallObjName, "callbackMethod");
            } else if (clientType == 2) {
                int clientOrientation = jsonObject.optInt("clientType");
                gameCaller = new UE4GameCaller(clientOrientation);
            } else if (clientType == 4) {
                int clientOrientation = jsonObject.optInt("clientType");
                gameCaller = new CocosGameCaller(clientOrientation);
            } else if (clientType == 5) {
                int clientOrientation = jsonObject.optInt("clientType");
                gameCaller = new CocosCreatorGameCaller(clientOrientation);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Every key is read with optString, so a missing key becomes an empty string rather than an
     * error. Only malformed JSON throws, and then the existing initParam is not replaced because
     * the new bean is created after the parse.
     */
    private void initConstructorParams(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            initParam = new InitParamBean();
            initParam.appId = jsonObject.optString("appId");
            initParam.wxAppId = jsonObject.optString("wxAppId");
            initParam.gameVersion = jsonObject.optString("gameVersion");
            initParam.partition = jsonObject.optString("partition");
            initParam.areaId = jsonObject.optString("areaId");
            initParam.isDebug = jsonObject.optString("isDebug");
            initParam.accountType = jsonObject.optString("accountType");
            initParam.openId = jsonObject.optString("openId");
            initParam.token = jsonObject.optString("token");
            initParam.nickName = jsonObject.optString("nickName");
            initParam.avatarUrl = jsonObject.optString("avatarUrl");
            initParam.userLevel = jsonObject.optString("userLevel");
            initParam.gameUid = jsonObject.optString("gameUid");
            initParam.model = jsonObject.optString("model");
            initParam.sdkAppId = jsonObject.optString("sdkAppId");
            initParam.secretKey = jsonObject.optString("secretKey");
            initParam.gameid_v5 = jsonObject.optString("gameid_v5");
            initParam.adultType = jsonObject.optString("adultType");
            initParam.gameSdk = jsonObject.optString("gameSdk");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * INSTANCE is created the first time getInstance touches Holder. JVM class-initialisation
     * locking makes that creation happen exactly once, even across threads.
     */
    private static class Holder {

        private static final ESTGameData INSTANCE = new ESTGameData();

    }
}
