// Stand-in for the PeldaVio game plug-in core (outside code): the activity the Douyin app answers
// to. The answer's extras name the queued request ("_bytedance_params_type": 1 share, 2 send)
// and its "_bytedance_params_error_code"/"_bytedance_params_error_msg"; it goes to that entry of
// the queue as its response, an answer without a queued entry to every entry's onErrorIntent.
package com.peldavio.douyin.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class DouYinEntryActivity extends Activity {
    public static SparseArray<com.bytedance.sdk.open.aweme.a.a.a_2> mDouyinMessagesQueue = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("_bytedance_params_type", 0);
        com.bytedance.sdk.open.aweme.a.a.a_2 handler = mDouyinMessagesQueue.get(type);
        if (handler == null) {
            for (int i = mDouyinMessagesQueue.size() - 1; i >= 0; i--) {
                mDouyinMessagesQueue.valueAt(i).onErrorIntent(intent);
            }
        } else {
            com.bytedance.sdk.open.aweme.a.b.b_2 resp = type == 2
                    ? new com.bytedance.sdk.open.douyin.c_2.b_2()
                    : new com.bytedance.sdk.open.aweme.d.b_2.b_3();
            resp.errorCode = intent.getIntExtra("_bytedance_params_error_code", 0);
            resp.errorMsg = intent.getStringExtra("_bytedance_params_error_msg");
            handler.onResp(resp);
        }
        finish();
    }
}
