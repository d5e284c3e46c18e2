/*
 * Maps one operations-entry JSON object to a title, icon URL and jump URL.
 */
package com.tencent.tme.live.framework.model;

import org.json.JSONObject;

public class H5EntryBean {
    //运营入口title
    public String title;
    //运营入口icon
    public String iconUrl;
    //跳转链接
    public String webUrl;

    /**
     * jsonObject must be non-null; each missing key becomes an empty string through optString.
     */
    public static H5EntryBean parse(JSONObject jsonObject) {
        H5EntryBean h5EntryBean = new H5EntryBean();
        h5EntryBean.title = jsonObject.optString("entry_wording");
        h5EntryBean.iconUrl = jsonObject.optString("entry_logo_url");
        h5EntryBean.webUrl = jsonObject.optString("jump_url");
        return h5EntryBean;
    }
}
