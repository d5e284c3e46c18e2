/*
 * Tears down the panel: it blanks and destroys the WebView, detaches it and the container, and
 * nulls both fields so that setWindowFlags and enableScroll return early afterwards.
 */
package app.live.overlay;

import com.tencent.mars.ilink.xlog.Log;

public class RemoveWebViewTask implements Runnable {
    public final LiveControllerView controller;

    public RemoveWebViewTask(LiveControllerView controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // A second run returns here, because container is already null.
        if (controller.windowManager == null || controller.container == null) {
            return;
        }
        Log.d(LiveControllerView.TAG, "remove webview");
        controller.webView.loadUrl("about:blank");
        controller.webView.clearHistory();
        controller.webView.destroy();

        controller.container.removeView(controller.webView);
        controller.windowManager.removeView(controller.container);

        Log.d(LiveControllerView.TAG, "remove webview ok");
        controller.container = null;
        controller.webView = null;
    }
}
