/*
 * Parses the "tab_list" array into tab entries, each with an id, a name, a url, normal and
 * selected background and icon images, and a default flag.
 */
package com.tencent.tme.live.framework.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TVTabInfo {
    public int id; // ID
    public String name; // 名
    public String url; // url
    public String back; // 背景
    public String actBack; // 选中背景
    public String icon;
    public String actIcon;
    public boolean isDefault = false;
    /**
     * Tab id that isMatchTab compares against.
     */
    private static final int MATCH_ID = 1;

    /**
     * jsonObject must be non-null. A missing tab_list gives an empty list, and non-object entries
     * are skipped.
     */
    public static List<TVTabInfo> parse(JSONObject jsonObject) {
        List<TVTabInfo> list = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("tab_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null) {
                    list.add(parseTVTabInfo(temp));
                }
            }
        }
        return list;
    }

    public static TVTabInfo parseTVTabInfo(JSONObject jsonObject) {
        TVTabInfo info = new TVTabInfo();
        // A missing id reads as 0; text fields fall back to "".
        info.id = jsonObject.optInt("id");
        info.name = jsonObject.optString("name", "");
        info.url = jsonObject.optString("url", "");
        info.back = jsonObject.optString("back", "");
        info.actBack = jsonObject.optString("act_back", "");
        // Only is_default equal to 1 marks the tab as default.
        info.isDefault = jsonObject.optInt("is_default", 0) == 1;
        info.icon = jsonObject.optString("icon", "");
        info.actIcon = jsonObject.optString("act_icon", "");
        return info;
    }

    public boolean isMatchTab() {
        return this.id == MATCH_ID;
    }

    public boolean isChatTab() {
        return this.id == MATCH_ID;
    }

    @Override
    public String toString() {
        return "TVTabInfo{" + "id=" + id + ", name='" + name + '\'' + ", url='" + url
                + '\'' + ", back='" + back + '\'' + ", actBack='" + actBack + '\''
                + ", isDefault='" + isDefault + '\'' + '}';
    }
}
