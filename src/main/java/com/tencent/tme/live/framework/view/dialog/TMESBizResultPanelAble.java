/*
 * Common interface for result panels, with a factory that picks the implementation from the
 * template number. Values below TEMPLATE_6 get a TMESBizDialog, and any other value gets a
 * toast-based TMESBizResultPanel. Callers set tips, items and a listener, then call showPanel.
 */
package com.tencent.tme.live.framework.view.dialog;

import android.content.Context;

import java.util.List;

/**
 * 把活动的小窗口抽象成弹窗
 */
public interface TMESBizResultPanelAble {

    int TEMPLATE_1 = 1;
    int TEMPLATE_2 = 2;
    int TEMPLATE_3 = 3;
    int TEMPLATE_4 = 4;
    int TEMPLATE_5 = 5;
    int TEMPLATE_6 = 6;

    /**
     * 结果面板通用逻辑设置
     */
    static TMESBizResultPanelAble get(Context context, int uiTemplate) {
        if (uiTemplate < TEMPLATE_6) {
            TMESBizResultPanelAble dialog = new TMESBizDialog(context);
            dialog.setUITemplate(uiTemplate);
            return dialog;
        } else {
            TMESBizResultPanelAble panel = new TMESBizResultPanel(context);
            panel.setUITemplate(uiTemplate);
            return panel;
        }
    }

    void setTips(CharSequence text);

    void setUITemplate(int uiTemplate);

    void setInformItem(List<TMESBizDialog.InformItem> informItemList);

    void setOnClickListener(TMESBizDialog.OnButtonClickListener listener);

    void showPanel();
}
