/*
 * Holds the tab list built by TVTabInfo.parse plus a flag saying whether the tab bar is hidden,
 * both read from one JSON object by parse.
 */
package com.tencent.tme.live.framework.model;

import java.util.List;

import org.json.JSONObject;

public class RightTabsBean {
    private List<TVTabInfo> tvTabInfos;
    private boolean hideTabBar = false;

    public List<TVTabInfo> getTvTabInfos() {
        return this.tvTabInfos;
    }

    public void setTvTabInfos(List<TVTabInfo> tvTabInfos) {
        this.tvTabInfos = tvTabInfos;
    }

    public boolean isHideTabBar() {
        return this.hideTabBar;
    }

    public void setHideTabBar(boolean hideTabBar) {
        this.hideTabBar = hideTabBar;
    }

    public static RightTabsBean parse(JSONObject jsonObject) {
        // A null input gives null rather than an empty bean, so callers must check the result.
        if (jsonObject == null) {
            return null;
        }
        RightTabsBean rightTabsBean = new RightTabsBean();
        rightTabsBean.setTvTabInfos(TVTabInfo.parse(jsonObject));
        boolean hideTabBar = false;
        // Only the value 1 hides the bar; a missing key or any other number leaves it shown.
        if (jsonObject.optInt("hide_tab_bar", 0) == 1) {
            hideTabBar = true;
        }
        rightTabsBean.setHideTabBar(hideTabBar);
        return rightTabsBean;
    }
}
