/*
 * Resizes the panel window through the window manager from a size given in layout units, leaving
 * its position unchanged.
 */
package app.live.overlay;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.mars.ilink.xlog.Log;

public class SetSizeTask implements Runnable {
    public final LiveControllerView controller;
    public final int width;
    public final int height;

    public SetSizeTask(LiveControllerView controller, int width, int height) {
        this.controller = controller;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Needs the container attached by addToWindow and not yet removed; the params read here
        // are its window params.
        final ViewGroup.LayoutParams params = controller.container.getLayoutParams();
        // Scaled and truncated: 400x360 at scale 1.5 gives 600x540.
        params.width = (int) (width * controller.scale);
        params.height = (int) (height * controller.scale);

        Log.i(LiveControllerView.TAG, "setSize width: " + params.width + "  height: " + params.height);
        try {
            controller.windowManager.updateViewLayout(controller.container, params);
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException exception) {
            Log.e(LiveControllerView.TAG, "updateViewLayout failed !");
            exception.printStackTrace();
        }
    }
}
