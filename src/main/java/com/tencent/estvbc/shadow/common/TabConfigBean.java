package com.tencent.estvbc.shadow.common;

import java.util.List;

/**
 * Answer of the tab list request.
 */
public class TabConfigBean {
    public List<EntryTab> product_tab_list;

    public static class EntryTab {
        public int product_type;
        public int h5_switch;
        public String product_id;
    }
}
