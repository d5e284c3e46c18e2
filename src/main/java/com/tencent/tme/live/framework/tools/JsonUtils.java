/*
 * Converts JSON data: it flattens a JSONObject's top-level entries into a Map, and it reads an
 * asset file into a JSONObject. Both methods swallow their failures, returning null for null input
 * or for a read or parse error.
 */
package com.tencent.tme.live.framework.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * json相关工具
 */

public class JsonUtils {

    /**
     * 将JSONObject的顶层键值转换为Map，忽略空key
     * @param json
     * @return
     */
    public static Map<String, Object> mapping(JSONObject json) {
        // Null input returns null, while an empty object returns an empty map.
        if (json == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        Iterator<String> it = json.keys();
        while(it.hasNext()) {
            String key = it.next();
            // Values are stored as org.json gives them. Nested objects and arrays stay JSONObject
            // or JSONArray, and JSON null becomes JSONObject.NULL rather than Java null.
            Object value =  json.opt(key);
            // Entries with an empty key are dropped. Keys inside an object are already unique, so
            // no entry overwrites another.
            if (!TextUtils.isEmpty(key)) {
                params.put(key, value);
            }
        }
        return params;
    }

    public static JSONObject loadJSONFromAsset(Context context, String path) {
        String json = null;
        JSONObject jsonObject = null;
        InputStream is = null;
        try {
            // 从assets中获取文件流
            is = context.getAssets().open(path);

            // 创建byte数组，数组大小为文件大小
            byte[] buffer = new byte[is.available()];

            // 将文件中的数据到入到字节数组中
            is.read(buffer);
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            // The buffer's size was taken from available() and filled by a single read call.
            json = new String(buffer);

            // 生成json对象
            jsonObject = new JSONObject(json);

        } catch (Exception ex)  {
            // A missing asset, an I/O error or malformed JSON all lead to a null return.
            ex.printStackTrace();
        } finally{
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }
}
