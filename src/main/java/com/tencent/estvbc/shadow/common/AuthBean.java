package com.tencent.estvbc.shadow.common;

import java.util.Map;

/**
 * Answer of the auth request: the broadcasting openid, the API hosts and the server config.
 */
public class AuthBean {
    public String kaibo_openid;
    public String[] api_ap_list;
    public Map<String, String> config_key;
}
