/*
 * Builds a params JSON from the game's start params and local switches and stores it on the shared
 * InitData. It then runs the auth, tab list and plugin fetch tasks on that InitData. On success it
 * copies their results into PluginDataHolder, where the plugin reads them, and hands the InitData
 * to the caller. A task error goes to the caller's onError unchanged. This method sets InitState
 * to INITIALIZING and no other state.
 */
package com.tencent.estvbc.manager;

import android.content.Context;

import com.tencent.estvbc.host.flowTaskLib.FlowTaskChain;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.manager.flowtask.AuthRequestTask;
import com.tencent.estvbc.manager.flowtask.FetchPluginTask;
import com.tencent.estvbc.manager.flowtask.TabRequestTask;
import com.tencent.estvbc.shadow.common.InitParamBean;
import com.tencent.estvbc.shadow.common.PluginDataHolder;
import com.tencent.estvbc.utils.ESTPluginTool;
import com.tencent.estvbc.utils.FilePath;
import com.tencent.estvbc.utils.GsonUtils;
import com.tencent.estvbc.utils.L;

import org.json.JSONObject;

/**
 * Runs the init flow (auth, tab list, plugin fetch) on InitData and hands what it produced to the
 * plugin through PluginDataHolder. The caller has set InitData.localSwitch and ESTGameData.
 */
public class InitStarter {
    private static final String TAG = "bcsdk_InitStarter";

    public static void start(Context context, final FlowTaskResult<InitData> result) {
        final InitParamBean initParam = ESTGameData.getInstance().initParam;
        // Without start params nothing runs, and the state stays as it was.
        if (initParam == null) {
            result.onError(-1, "invalid start params");
            return;
        }
        InitState.curState = InitState.INITIALIZING;
        // FilePath's fields are null until init, so it runs before the tasks start.
        FilePath.init(context);

        final InitData data = InitData.getInstance();
        try {
            // The four MSDK fields go in as a nested JSON string under msdk_param, not as an
            // object.
            JSONObject msdk = new JSONObject().put("appId", initParam.appId).put("openId", initParam.openId)
                    .put("token", initParam.token).put("accountType", initParam.accountType);
            data.setParams(new JSONObject().put("init", GsonUtils.toJson(initParam))
                    .put("msdk_param", msdk.toString())
                    .put("local_switch", GsonUtils.toJson(data.localSwitch)).toString());
        } catch (Exception e) {
            L.e(TAG, "setParams error : " + e.getMessage());
        }
        // The environment is chosen from the local switches and data.initParamBean, not from the
        // game's bean read above.
        data.envId = ESTPluginTool.initHttpEnv(data.localSwitch, data.initParamBean);

        // Tasks run in the order added.
        new FlowTaskChain<>(data)
                .add(new AuthRequestTask())
                .add(new TabRequestTask())
                .add(new FetchPluginTask(context))
                .start(new FlowTaskResult<InitData>() {
                    @Override
                    public void onResult(InitData d) {
                        // One bean for the game's start params: available() and
                        // updateStartParams see the same adultType.
                        initParam.kaiboOpenId = d.initParamBean.kaiboOpenId;
                        PluginDataHolder holder = PluginDataHolder.getInstance();
                        holder.initParam = initParam;
                        holder.localSwitch = d.localSwitch;
                        holder.authBean = d.authInfo;
                        holder.tabConfigBean = d.tabConfigBean;
                        holder.broadcastingProductId = d.broadcastingProductId;
                        holder.shouldSpBroadcasting = d.shouldSpBroadcasting;
                        holder.kaiboOpenID = d.authInfo.kaibo_openid;
                        holder.appConfig = d.appConfig;
                        holder.broadcastingEncoder = d.broadcastingEncoder;
                        holder.hostCaller = new HostCaller();
                        // libraryDir becomes the folder holding the fetched zip; it is left
                        // unchanged when no zip was fetched.
                        if (d.pluginZipFile != null) {
                            d.libraryDir = d.pluginZipFile.getParentFile();
                        }
                        L.d(TAG, "init done: " + holder);
                        result.onResult(d);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        result.onError(code, msg);
                    }
                });
    }
}
