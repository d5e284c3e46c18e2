/*
 * Makes the whole WebView touchable again by replacing the shared region with the WebView's bounds
 * in container coordinates and handing it to the handler.
 */
package app.live.overlay;

import android.graphics.Region;

import com.tencent.mars.ilink.xlog.Log;

public class UnlockRegionTask implements Runnable {
    public final LiveControllerView controller;

    public UnlockRegionTask(LiveControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.touchRegion.setEmpty();

        Log.d(LiveControllerView.TAG, "==unlock webview regrin left: " + controller.webView.getLeft() + " top:" + controller.webView.getTop() + "  right: " + controller.webView.getRight() + "  Bottom: " + controller.webView.getBottom());
        // Emptied first, so after the union the region equals the WebView's rectangle exactly,
        // e.g. 0, 0, 600, 540 when it fills a 600x540 panel.
        controller.touchRegion.op(controller.webView.getLeft(), controller.webView.getTop(), controller.webView.getRight(), controller.webView.getBottom(), Region.Op.UNION);

        controller.touchRegionHandler.touchableRegion = controller.touchRegion;
    }
}
