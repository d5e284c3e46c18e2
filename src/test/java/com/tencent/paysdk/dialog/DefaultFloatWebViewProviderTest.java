/*
 * Opens a page through the float web view provider from TVideoPaySdk and checks it appears in a
 * shown FullScreenDialog whose web view loaded the given URL. The dialog is closed first with its
 * close button and then, for a second opening, with the provider's closePage.
 */
package com.tencent.paysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;

import com.tencent.paysdk.R;
import com.tencent.paysdk.api.IFloatWebViewProvider;
import com.tencent.tvideo.pay.api.TVideoPaySdk;
import com.tencent.tvideo.pay.webview.TVideoPayWebView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DefaultFloatWebViewProviderTest {

    @Test
    public void opensPageInTransparentDialogAndCloses() {
        TVideoPaySdk.INSTANCE.initSdk(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IFloatWebViewProvider provider = TVideoPaySdk.INSTANCE.getAuthTaskProvider().getFloatWebViewProvider(activity);
        // An empty url is refused with false.
        assertFalse(provider.openWebView(Collections.singletonMap("url", "")));

        String url = "https://127.0.0.1:18443/tvideo/pay.html";
        assertTrue(provider.openWebView(Collections.singletonMap("url", url)));
        // ShadowDialog returns the most recently shown dialog, which is the one openWebView just
        // created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FullScreenDialog && dialog.isShowing());
        FrameLayout container = dialog.findViewById(R.id.webview_container);
        // The web view is the container's first child; its inner view is read through the shadow
        // to get the last loaded URL.
        TVideoPayWebView webView = (TVideoPayWebView) container.getChildAt(0);
        assertEquals(url, org.robolectric.Shadows.shadowOf(webView.getView()).getLastLoadedUrl());
        dialog.findViewById(R.id.close_dialog).performClick();
        assertFalse(dialog.isShowing());

        // the page's closePage reaches the dialog the provider holds
        assertTrue(provider.openWebView(Collections.singletonMap("url", url)));
        // Each openWebView shows a new dialog, so second is the one closePage must close.
        Dialog second = ShadowDialog.getLatestDialog();
        ((DefaultFloatWebViewProvider) provider).closePage();
        assertFalse(second.isShowing());
    }
}
