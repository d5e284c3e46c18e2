/*
 * Runs VodDefinitionAuthInternal.loadData against StandInServer for user and definition pairs and
 * turns the listener's callback into a string: Suc, Fail, or ShouldPay with the pay view URL.
 * check reinitialises TVideoPaySdk with a new vUserId on each call, so the calls share only server
 * state such as the VIP list.
 */
package com.tencent.paysdk.vipauth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.paysdk.vipauth.requestdata.DefinitionAuthRequestData;
import com.tencent.paysdk.vipauth.responsedata.DefinitionAuthResponse;
import com.tencent.tvideo.pay.api.TVideoPaySdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.PayRoutes;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VodDefinitionAuthInternalTest {

    /**
     * Waits by idling the main looper and sleeping 10 ms up to 1000 times; only the first callback
     * is returned, and none throws IndexOutOfBoundsException.
     */
    private static String check(String vUserId, String definition) throws Exception {
        com.tencent.tvideo.pay.api.TVideoPayAuthInfo info = new com.tencent.tvideo.pay.api.TVideoPayAuthInfo();
        info.vUserId = vUserId;
        info.videoAppId = "3000091";
        TVideoPaySdk.INSTANCE.initSdk(info);
        List<String> answers = new ArrayList<>();
        new VodDefinitionAuthInternal(TVideoPaySdk.INSTANCE.getAuthTaskProvider()).loadData(definition,
                new IPayVipAuthListener<DefinitionAuthRequestData, DefinitionAuthResponse>() {
                    @Override
                    public void onCheckPayStateFail(ResultInfo<DefinitionAuthRequestData, DefinitionAuthResponse> r) {
                        answers.add("Fail");
                    }

                    @Override
                    public void onCheckPayStateSuc(ResultInfo<DefinitionAuthRequestData, DefinitionAuthResponse> r) {
                        answers.add("Suc");
                    }

                    @Override
                    public void onCheckPayStateShouldPay(ResultInfo<DefinitionAuthRequestData, DefinitionAuthResponse> r) {
                        answers.add("ShouldPay " + r.getResponse().getPlayerPayViewMergeInfoBean().getPlayerPayviewUrl());
                    }
                });
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.get(0);
    }

    @Test
    public void definitionAuthAnswersSucShouldPayOrFail() throws Exception {
        StandInServer.start();
        // Plain user-1 passes at hd, is asked to pay at fhd with def=fhd and an empty cid in the
        // URL, and gets Fail at 8k.
        assertEquals("Suc", check("user-1", "hd"));
        assertEquals("ShouldPay https://127.0.0.1:18443/tvideo/pay.html?cid=&def=fhd", check("user-1", "fhd"));
        // The VIP list lives on the server, so vip-user-1 stays a VIP for any later check in this
        // run.
        PayRoutes.addVipUser("vip-user-1");
        assertEquals("Suc", check("vip-user-1", "fhd"));
        assertEquals("Fail", check("user-1", "8k"));
    }
}
