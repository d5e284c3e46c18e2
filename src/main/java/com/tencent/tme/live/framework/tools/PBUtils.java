/*
 * Small helpers for protocol message fields. Null wrappers become 0 or an empty string, and a
 * MultiLang list is either read as the text for the current game language or built from one string
 * under that language.
 */
package com.tencent.tme.live.framework.tools;

import com.tencent.protocol.tmes.CommonSchema.KV;
import com.tencent.protocol.tmes.CommonSchema.MultiLang;
import com.tencent.tme.live.framework.common.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : PB常用工具
 */
public class PBUtils {

    public static int integer2int(Integer i) {
        if (i == null) {
            return 0;
        } else {
            return i;
        }
    }

    public static long long2long(Long i) {
        if (i == null) {
            return 0L;
        } else {
            return i;
        }
    }

    /**
     * A missing result code counts as success, as does 0.
     */
    public static boolean isResultSuccess(Integer result) {
        return result == null || (result == 0);
    }


    public static String langToString(MultiLang multiLang) {
        String ret = "";
        if (multiLang != null && multiLang.Lang != null && !multiLang.Lang.isEmpty()) {
            // An entry for the current language wins at once, and the last ALL entry seen is kept
            // as a fallback. With [ALL:Hi, en:Hello], language en gives Hello, fr gives Hi, and a
            // list with neither gives an empty string.
            for (KV commonSchema : multiLang.Lang) {
                if (commonSchema.key != null && commonSchema.key.equals(Globals.getGameBeanSafe().getLanguage())) {
                    return commonSchema.value;
                }
                if (commonSchema.key != null && commonSchema.key.equals("ALL")) {
                    ret = commonSchema.value;
                }
            }
        }
        return ret;
    }

    public static MultiLang stringToLang(String string) {
        MultiLang.Builder builder = new MultiLang.Builder();
        // A null string yields a MultiLang with no entries set.
        if (string != null) {
            List<KV> list = new ArrayList<>();
            KV.Builder builder1 = new KV.Builder();
            builder1.key = Globals.getGameBeanSafe().getLanguage();
            builder1.value = string;
            list.add(builder1.build());
            builder.Lang = list;
        }
        return builder.build();

    }

    public static String stringSafe(String string){
        return string == null?"":string;
    }

}
