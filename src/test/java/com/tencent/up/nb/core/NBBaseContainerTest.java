/*
 * Tests NBBaseContainer against Hippy bundles served by the local server. show() creates a
 * container for a bundle URL and an expected MD5, collects its monitor codes and idles the looper
 * until a given code arrives. A correct MD5 gives a HippyRootView and working back handling. A
 * missing module or a wrong MD5 each report a single code.
 */
package com.tencent.up.nb.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.mtt.hippy.HippyRootView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NBBaseContainerTest {
    /**
     * The module name is appended to this query.
     */
    private static final String BUNDLE = "http://127.0.0.1:18080/misc/hippyBundle?module=";

    /**
     * Started once for the whole class, since both tests fetch from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Reads the whole response and formats its MD5 as hex. %032x pads with leading zeros, so a
     * digest whose first byte is 0x0a starts with "0a", not "a".
     */
    private static String md5Of(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(in.readAllBytes())));
        }
    }

    /** Shows a container for the bundle and collects its monitor codes until `last` arrives. */
    private static List<Integer> show(Activity activity, String url, String md5, int last) throws Exception {
        NBBaseContainer container = NBBaseContainer.newInstance(activity, url, md5, "", "0", "Demo", "{\"room\":1}");
        List<Integer> codes = new ArrayList<>();
        // The listener is set before the container is attached, so codes sent during loading are
        // not missed.
        container.setMonitorListener((code, msg) -> codes.add(code));
        activity.setContentView(container);
        // Up to 500 rounds of about 10 ms each. The loop stops early once the last expected code
        // is seen.
        for (int i = 0; i < 500 && !codes.contains(last); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return codes;
    }

    @Test
    public void downloadsCheckedBundleLoadsModuleAndHandlesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With the correct MD5, exactly 2000 and then 2001 are expected.
        List<Integer> codes = show(activity, BUNDLE + "Demo", md5Of(BUNDLE + "Demo"), 2001);
        assertEquals(List.of(2000, 2001), codes);
        NBBaseContainer container = (NBBaseContainer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(container.getChildAt(0) instanceof HippyRootView);
        // Back is handled while the container is attached and finishes the activity.
        assertTrue(container.onBackPressed());
        assertTrue(activity.isFinishing());
        ((ViewGroup) container.getParent()).removeView(container);
        // Once detached from its parent, the container no longer handles back.
        assertEquals(false, container.onBackPressed());
    }

    @Test
    public void wrongMd5AndMissingBundleReportTheirCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A module the server does not have reports only 1004. The same made-up MD5 on an existing
        // module reports only 1007.
        assertEquals(List.of(1004), show(activity, BUNDLE + "Nope", "0123456789abcdef0123456789abcdef", 1004));
        assertEquals(List.of(1007), show(activity, BUNDLE + "Demo", "0123456789abcdef0123456789abcdef", 1007));
        // Replaces the content view, which detaches the last container.
        activity.setContentView(new android.view.View(activity));
    }
}
