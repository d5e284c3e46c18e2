/*
 * Runs one step of an InitData flow: it fetches the tab configuration over HTTP, stores it on the
 * shared InitData, and then stops the flow, continues it, or reports an error to the dispatcher.
 * The success callback chooses the outcome. If every tab has h5_switch set, the dispatcher is
 * interrupted; otherwise the broadcasting product id is derived from the tabs and the next task
 * runs. Both callbacks record a tracking event with the time elapsed since the request began.
 */
package com.tencent.estvbc.manager.flowtask;

import com.tencent.box.trackLite.Track;
import com.tencent.estvbc.host.flowTaskLib.FlowTask;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estvbc.host.flowTaskLib.FlowTaskResult;
import com.tencent.estvbc.http.gson.reflect.TypeToken;
import com.tencent.estvbc.httprequest.BaseResult;
import com.tencent.estvbc.httprequest.TaskRequest;
import com.tencent.estvbc.httprequest.bean.BaseResp;
import com.tencent.estvbc.manager.InitData;
import com.tencent.estvbc.shadow.common.TabConfigBean;
import com.tencent.estvbc.utils.L;

/**
 * 获取栏目信息
 */
public class TabRequestTask extends FlowTask<InitData> {
    private static final String TAG = "bcsdk_TabRequestTask";

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        // Captured before the request so that both callbacks can report elapsed milliseconds in
        // the tracking event.
        final long startTime = System.currentTimeMillis();
        TaskRequest<TabConfigBean> request = new TaskRequest<>();
        request.doRequest(new TypeToken<BaseResp<TabConfigBean>>() {
        }.getType(), new BaseResult<TabConfigBean>() {
            @Override
            public void onResult(TabConfigBean response) {
                L.d(TAG, "task接口请求成功:" + response);

                // Stored before the H5 check, so the config is on data even when the flow is
                // interrupted below.
                data.tabConfigBean = response;

                Track.getInstance().event("box_tv_gettablist", Track.getInstance().buildAdditionParamsMap("0", System.currentTimeMillis() - startTime + "", ""));

                // Interrupting returns at once, so broadcastingProductId and shouldSpBroadcasting
                // are left untouched on this path.
                if (checkIfUseH5(response)) {
                    dispatcher.interrupt(data);
                    return;
                }

                data.broadcastingProductId = findSupBroadcastingId(response);
                // An empty or missing tab list gives "", so broadcasting is off; a tab with
                // product_type 2 and id "p1" gives true.
                data.shouldSpBroadcasting = !data.broadcastingProductId.isEmpty();
                //走到这一步证明前面的流程ok，开始流转
                dispatcher.next();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                L.e(TAG, "task请求失败:" + errorCode);

                Track.getInstance().event("box_tv_gettablist", Track.getInstance().buildAdditionParamsMap(errorCode + "", System.currentTimeMillis() - startTime + "", errorMessage));

                // The dispatcher gets the task's own error code; the HTTP error code only goes
                // into the message text.
                dispatcher.error(FlowTaskResult.ErrCode.ERRCODE_TAB_REQUEST_FAILED.getValue(), "task请求失败:" + errorCode);
            }
        });
    }

    /**
     * Returns the product_id of the first tab whose product_type is 2, or "" when there is no such
     * tab or the list is null or empty.
     */
    private String findSupBroadcastingId(TabConfigBean tabConfigBean){

        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() == 0){
            return "";
        }
        for (TabConfigBean.EntryTab tab : tabConfigBean.product_tab_list){
            if (tab.product_type == 2){
                return tab.product_id;
            }
        }
        return "";
    }

    // true : 全h5
    // false : 有一台native
    private boolean checkIfUseH5(TabConfigBean tabConfigBean){
        if (tabConfigBean.product_tab_list == null || tabConfigBean.product_tab_list.size() == 0){
            return false;
        }
        // A single tab with h5_switch 0 makes the result false; only a non-empty list where every
        // tab is non-zero returns true, and a null or empty list lets the flow continue.
        for (TabConfigBean.EntryTab tab : tabConfigBean.product_tab_list){
            if (tab.h5_switch == 0){
                return false;
            }
        }
        return true;
    }
}
