/*
 * Shows a debug dialog that can open a test page and switch the backend environment. On creation
 * it lays out the dialog, pads it for a notch, wires the close and test buttons, then checks the
 * radio for the environment stored in GMConfigs. Choosing another radio reads the env_info JSON
 * stored through GMConfigs and takes the three hosts for that environment. Only if all three are
 * present does it save them with the new env type, and the process must be restarted for the new
 * hosts to be used.
 */
package com.tencent.tme.live.framework.view.gm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.tools.ToastUtil;
import com.tencent.tme.live.framework.view.base.BaseDialog;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个GM窗口，用来处理开发调试\测试环境切换等功能
 */
public class GMDialog extends BaseDialog {

    private static final String TAG = "GMDialog";

    public GMDialog(Context context) {
        super(context, R.style.Dialog);
        setLayout(R.layout.tmes_gm_dialog, null);
        // 设置窗口背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setWindowAnimations(R.style.dialogAnimation);
        initView();
    }

    private void initView() {

        // On a notched screen the root gets the notch height as both left and right padding, e.g.
        // a 90 px notch gives 90 px on each side, so content on either edge is kept clear of it.
        if (Globals.mNotchProperty != null && Globals.mNotchProperty.isNotch()) {
            View mRoot = findViewById(R.id.gm_root);
            int notchHeight = Globals.mNotchProperty.getNotchHeight();
            mRoot.setPadding(notchHeight, 0, notchHeight, 0);
        }

        // 关闭
        findViewById(R.id.close).setOnClickListener(v -> {
            onBackPressed();
        });
        findViewById(R.id.gm_btn_kuikly_test).setOnClickListener(v -> {
            // The dialog is dismissed first, then a fixed test payload is published to open the
            // page named TestPage; a malformed payload only prints a stack trace.
            onBackPressed();
            String page = "TestPage";
            try {
                JSONObject jsonObject = new JSONObject("{\"activity_id\":\"activity_127\",\"isDialogType\":0,\"picVer\":\"ver2\"}");
                NotificationCenter.defaultCenter().publish(TMESPageEvent.obtainOpenPageEvent(page, jsonObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        enviromentView();
    }

    private void enviromentView() {
        RadioGroup environment = findViewById(R.id.gm_rg_env);
        RadioButton testEnv = findViewById(R.id.gm_rb_env_test);
        RadioButton formalEnv = findViewById(R.id.gm_rb_env_formal);
        RadioButton previewEnv = findViewById(R.id.gm_rb_env_preview);
        // 根据当前记录的环境设置选中项
        String curEnv = GMConfigs.getEnvType(getContext());
        // A stored value matching none of the three constants leaves every radio unchecked. These
        // checks run before the listener is attached, so they do not trigger a switch.
        if (GMConfigs.ENV_TEST.equals(curEnv)) {
            testEnv.setChecked(true);
        } else if (GMConfigs.ENV_PREVIEW.equals(curEnv)) {
            previewEnv.setChecked(true);
        } else if (GMConfigs.ENV_FORMAL.equals(curEnv)) {
            formalEnv.setChecked(true);
        }

        environment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // env_info格式：{"test":{connHost,httpHost,reportHost},"preview":{...},"formal":{...}}
                String env_info = GMConfigs.getValue(getContext(), "env_info", null);
                // When env_info is missing or empty nothing is written, so the stored env type and
                // hosts stay as they were.
                if (TextUtils.isEmpty(env_info)) {
                    Toast.makeText(getContext(), "切换失败：没有读取到env_info配置", Toast.LENGTH_SHORT).show();
                    return;
                }

                String envName;
                if (checkedId == R.id.gm_rb_env_test) {
                    envName = GMConfigs.ENV_TEST;
                } else if (checkedId == R.id.gm_rb_env_preview) {
                    envName = GMConfigs.ENV_PREVIEW;
                } else if (checkedId == R.id.gm_rb_env_formal) {
                    envName = GMConfigs.ENV_FORMAL;
                } else {
                    // Reached only if the group holds a radio other than the three known ids.
                    ToastUtil.show("切换失败：checkedId异常");
                    return;
                }

                // 读取动态配置中的环境参数
                try {
                    JSONObject envJsonObj = new JSONObject(env_info);
                    // optJSONObject gives null when the environment key is absent or not an
                    // object, e.g. env_info holding only "test" makes a switch to preview fail
                    // here.
                    JSONObject curEnvJsonObj = envJsonObj.optJSONObject(envName);
                    if (curEnvJsonObj == null) {
                        ToastUtil.show("切换失败：host配置错误");
                        return;
                    }

                    // 解析login svr / http host / report host
                    String connSvr = curEnvJsonObj.optString("connHost", "");
                    String httpHost = curEnvJsonObj.optString("httpHost", "");
                    String reportHost = curEnvJsonObj.optString("reportHost", "");

                    // 三个host全部验证通过之后，再进行切换
                    if (TextUtils.isEmpty(connSvr) || TextUtils.isEmpty(httpHost) || TextUtils.isEmpty(reportHost)) {
                        ToastUtil.show("切换失败：host配置错误");
                        return;
                    }
                    // The env type is written last, after the three hosts, so it is recorded only
                    // once its hosts are saved.
                    GMConfigs.setValue(getContext(), "connHost", connSvr);
                    GMConfigs.setValue(getContext(), "httpHost", httpHost);
                    GMConfigs.setValue(getContext(), "reportHost", reportHost);
                    GMConfigs.setEnvType(getContext(), envName);

                    ToastUtil.show("切换成功：杀进程重启生效, envName=" + envName);
                } catch (JSONException e) {
                    ToastUtil.show("切换失败：env_info格式错误，" + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
