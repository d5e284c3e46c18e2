/*
 * Resolves connection, operation and report host strings for an environment by building composite
 * keys and reading them from the env JSON config through the base visitor, which reads the asset
 * file here.
 */
package com.tencent.tme.live.framework.res;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tme.live.framework.common.Globals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class EnvConfVisitor extends BaseResConfVisitor{

    private static final String TAG = "EnvConfVisitor";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance; as a
     * singleton it keeps the parsed config for the life of the process.
     */
    private static volatile EnvConfVisitor mInstance;

    public static EnvConfVisitor getInstance() {
        if (mInstance == null) {
            synchronized (EnvConfVisitor.class) {
                if (mInstance == null) {
                    mInstance = new EnvConfVisitor();
                }
            }
        }

        return mInstance;
    }

    public String getConn(String env, String defHost) {
        return getValue(
            String.format(Locale.getDefault(), "conn_%s_%s", env, defHost),
            "conn");
    }

    /**
     * Example: getOp("prod","h","1") tries "op_prod_h_1", then "op_prod_h" with fallback key "op";
     * any op other than "1" gets only the first lookup.
     */
    public String getOp(String env, String host, String op) {
        if (null == Globals.getContext()) {
            return "";
        }

        String v = getValue(
            String.format(Locale.getDefault(), "op_%s_%s_%s", env, host, op),
            "");
        if (TextUtils.isEmpty(v)
            && TextUtils.equals(op, "1")) {
            v = getValue(
                String.format(Locale.getDefault(), "op_%s_%s", env, host),
                "op");
        }

        return v;
    }

    public String getReportHost(String reportHost, String defHost) {
        return getValue(
            String.format(Locale.getDefault(), "report_%s_%s", reportHost, defHost),
            "report");
    }

    @Override
    File getLocalFile() {
        return ResConfigInfo.getLocalEnvConfig();
    }

    @Override
    int getVisitType() {
        return BaseResConfVisitor.TYPE_ASSETS;
    }

    @Override
    InputStream getAssetsStream(Context context) throws IOException {
        return ResConfigInfo.getAssetsEvnConfig(context);
    }

}
