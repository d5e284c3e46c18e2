/*
 * Shows or hides the panel; GONE hides it without detaching the window, so it can be shown again
 * with the same size and position.
 */
package app.live.overlay;

import android.view.View;

public class SetVisibilityTask implements Runnable {
    public final LiveControllerView controller;
    public final boolean hidden;

    public SetVisibilityTask(LiveControllerView controller, boolean hidden) {
        this.controller = controller;
        this.hidden = hidden;
    }

    @Override
    public void run() {
        controller.container.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
