/*
 * A TMESBizResultPanelAble that shows its text as a toast. Only setTips and showPanel act: the
 * first stores the text and the second passes it to ToastUtil.show. The template, the item list
 * and the click listener are ignored.
 */
package com.tencent.tme.live.framework.view.dialog;

import android.content.Context;

import com.tencent.tme.live.framework.tools.ToastUtil;

import java.util.List;

public class TMESBizResultPanel implements TMESBizResultPanelAble {

    private Context context;
    private CharSequence content;

    public TMESBizResultPanel(Context context) {
        this.context = context;
    }

    @Override
    public void setTips(CharSequence content) {
        this.content = content;
    }

    @Override
    public void setUITemplate(int uiTemplate) {

    }

    @Override
    public void setInformItem(List<TMESBizDialog.InformItem> informItemList) {

    }

    @Override
    public void setOnClickListener(TMESBizDialog.OnButtonClickListener listener) {

    }

    @Override
    public void showPanel() {
        ToastUtil.show(content);
    }
}
