/*
 * Exercises the GM dialog's environment switch against SDKConfigs parsed from a server-style JSON.
 * A non-empty env_info enables GM. Choosing the test radio stores that env's three hosts in
 * GMConfigs, and SDKConfVisitor then reports them as its internal hosts. The formal entry in the
 * sample has only connHost, so choosing it leaves the test settings in place. The kuikly test
 * button closes the dialog and publishes a TMESPageEvent for TestPage. A later parse with empty
 * env_info turns GM off and drops the stored env.
 */
package com.tencent.tme.live.framework.view.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.GlobalConfig;
import com.tencent.tme.live.framework.res.SDKConfVisitor;
import com.tencent.tme.notification.NotificationCenter;
import com.tencent.tme.notification.Subscriber;
import com.tencent.tmes.tkuikly.common.TMESPageEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GMDialogTest {

    /**
     * Builds {"data":{"config_key":{ENV_INFO: envInfo}}} and parses it into a fresh GlobalConfig.
     * The parse also changes stored GMConfigs values, which the end of the test reads back without
     * touching the returned object.
     */
    private static GlobalConfig.SDKConfigs configWithEnvInfo(String envInfo) throws Exception {
        GlobalConfig config = new GlobalConfig();
        JSONObject configKey = new JSONObject().put(GlobalConfig.ENV_INFO, envInfo);
        config.getSDKConfigs().parse(new JSONObject().put("data", new JSONObject().put("config_key", configKey)));
        return config.getSDKConfigs();
    }

    @Test
    public void envRadioStoresTheHostsForTheNextStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Globals.setApplicationContext(activity);
        Configs.openid = "gm-open";
        String envInfo = "{\"test\":{\"connHost\":\"127.0.0.1:19000\",\"httpHost\":\"http://127.0.0.1:18080/test/\","
                + "\"reportHost\":\"http://127.0.0.1:18080/report/\"},\"formal\":{\"connHost\":\"c\"}}";
        // An env_info holding a test entry turns isGMEnable on.
        assertTrue(configWithEnvInfo(envInfo).isGMEnable);

        GMDialog dialog = new GMDialog(activity);
        dialog.show();
        // Before any choice, the dialog shows the formal env as selected.
        assertTrue(((RadioButton) dialog.findViewById(R.id.gm_rb_env_formal)).isChecked());
        dialog.findViewById(R.id.gm_rb_env_test).performClick();
        // A single click persists the choice, with no confirm step.
        assertEquals(GMConfigs.ENV_TEST, GMConfigs.getEnvType(activity));
        assertEquals("http://127.0.0.1:18080/test/", SDKConfVisitor.getInstance().getInternalHttpHost());
        assertEquals("127.0.0.1:19000", SDKConfVisitor.getInstance().getInternalConnHost());
        assertEquals("http://127.0.0.1:18080/report/", SDKConfVisitor.getInstance().getInternalReportHost());

        // An env without all three hosts switches nothing.
        dialog.findViewById(R.id.gm_rb_env_formal).performClick();
        assertEquals(GMConfigs.ENV_TEST, GMConfigs.getEnvType(activity));
        // The stored connHost is still the test value after the formal click.
        assertEquals("127.0.0.1:19000", GMConfigs.getValue(activity, "connHost", null));

        List<TMESPageEvent> events = new ArrayList<>();
        Subscriber<TMESPageEvent> subscriber = events::add;
        NotificationCenter.defaultCenter().subscriber(TMESPageEvent.class, subscriber);
        try {
            dialog.findViewById(R.id.gm_btn_kuikly_test).performClick();
        } finally {
            NotificationCenter.defaultCenter().unsubscribe(TMESPageEvent.class, subscriber);
        }
        // The kuikly test button dismisses the dialog as well as publishing.
        assertFalse(dialog.isShowing());
        // The event must arrive during performClick, because the subscriber is removed before this
        // check.
        assertEquals("TestPage", events.get(0).pageName);

        // A server config without env_info closes the gate and drops the stored hosts.
        assertFalse(configWithEnvInfo("").isGMEnable);
        assertEquals(GMConfigs.ENV_FORMAL, GMConfigs.getEnvType(activity));
        // getValue returns its default, "d", when no httpHost is stored.
        assertEquals("d", GMConfigs.getValue(activity, "httpHost", "d"));
    }
}
