/*
 * Tests TVideoPayJni. Opening the pay page sets the auth cookie and starts
 * TVideoPayWebViewActivity, whose web view loads the URL. A payFinish bridge URL then reaches the
 * engine as a native call, and the return button finishes the activity. A second test checks that
 * encryptStringWithPublicKey produces RSA ciphertext that the matching private key decrypts, and
 * answers an empty string for a bad key.
 */
package com.tencent.tvideo.pay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrivel.ue4.GameActivity;
import com.tencent.nfsonline.R;
import com.tencent.tvideo.pay.webview.TVideoPayWebView;
import com.tencent.tvideo.pay.webview.TVideoPayWebViewActivity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVideoPayJniTest {

    static TVideoPayAuthInfo authInfo(String vUserId) {
        TVideoPayAuthInfo info = new TVideoPayAuthInfo();
        info.vUserId = vUserId;
        info.vUsession = "vsession-1";
        info.videoAppId = "3000091";
        info.playerPlatform = "7130303";
        return info;
    }

    @Test
    public void openPayPageShowsItAndPayFinishReachesEngine() {
        Application app = RuntimeEnvironment.getApplication();
        String url = "https://127.0.0.1:18443/tvideo/pay.html?cid=c1";
        TVideoPayJni.openTVideoPayPage(url, authInfo("user-1"));
        // The activity start is posted to the main looper, so it must idle before the started
        // intent can be read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TVideoPayWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("vuserid=user-1"));
        // The activity is built from the captured intent, so it receives the URL and the auth data
        // that openTVideoPayPage put there.
        TVideoPayWebViewActivity activity = Robolectric.buildActivity(TVideoPayWebViewActivity.class, intent).setup().get();
        // The pay web view is the first child of webview_framelayout.
        TVideoPayWebView webView = (TVideoPayWebView) ((FrameLayout) activity.findViewById(R.id.webview_framelayout)).getChildAt(0);
        assertEquals(url, shadowOf(webView.getView()).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.titlebar).isShown());
        assertTrue(activity.findViewById(R.id.webTitle) instanceof TextView);

        // The list size is taken first, so only the calls made by the payFinish URL are checked.
        int calls = GameActivity.ENGINE_CALLS.size();
        // Returning true means the client handled the tvajsbridge URL itself instead of loading
        // it.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView,
                "tvajsbridge://payFinish?errCode=0&cid=c1&vid=v1&msg=paid&source=h5"));
        // errCode 0 becomes apiInnerCode=0, and msg and source are passed through unchanged.
        assertEquals("[native] TVideoPayJni.nativeNotifyPayResult(paid, h5, apiInnerCode=0)", GameActivity.ENGINE_CALLS.get(calls));

        activity.findViewById(R.id.return_app).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void encryptsForThePrivateKeyAndAnswersEmptyForBadKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 1024-bit pair is generated on each run, so no fixed key is needed.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The X.509 encoding of the public key, Base64-encoded without line breaks.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        String encrypted = TVideoPayJni.encryptStringWithPublicKey("openid=player-1", key);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypting with the private key and PKCS1 padding must restore the plain text.
        byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
        assertEquals("openid=player-1", new String(plain, StandardCharsets.UTF_8));

        // A string that does not parse as a public key gives an empty result instead of an
        // exception.
        assertEquals("", TVideoPayJni.encryptStringWithPublicKey("openid=player-1", "bm90LWEta2V5"));
    }
}
