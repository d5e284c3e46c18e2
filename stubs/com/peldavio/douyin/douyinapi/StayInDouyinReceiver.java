// Stand-in for the PeldaVio game plug-in core (outside code): hears the Douyin app's "stay in
// Douyin" broadcast (extras "_bytedance_params_type": 1 share, 2 send; "resultCode",
// "resultMsg") and passes it to that entry of the queue.
package com.peldavio.douyin.douyinapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

public class StayInDouyinReceiver extends BroadcastReceiver {
    public static SparseArray<IStayInDoyinHandler> mDouyinReceiverMessagesQueue = new SparseArray<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        IStayInDoyinHandler handler = mDouyinReceiverMessagesQueue.get(intent.getIntExtra("_bytedance_params_type", 0));
        if (handler != null) {
            handler.onReceiverResult(intent.getIntExtra("resultCode", 0), intent.getStringExtra("resultMsg"));
        }
    }
}
