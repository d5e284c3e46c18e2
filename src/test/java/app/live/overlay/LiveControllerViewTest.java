/*
 * Robolectric test of LiveControllerView as a panel window. It is added to the window manager as
 * an application panel holding the web view. Sizes given to SetSizeTask are multiplied by
 * view.scale. SetVisibilityTask hides and shows the panel, TouchRegionTask and UnlockRegionTask
 * set and release its touchable region, its touch task drags it, and RemoveWebViewTask takes it
 * out of the window.
 */
package app.live.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveControllerViewTest {

    /** What the window manager asks the container's insets listeners for its touchable part. */
    private static Region touchable(LiveControllerView view) throws Exception {
        // InternalInsetsInfo and dispatchOnComputeInternalInsets are hidden framework APIs, so
        // they are reached by reflection.
        Class<?> infoClass = Class.forName("android.view.ViewTreeObserver$InternalInsetsInfo");
        Object info = infoClass.getConstructor().newInstance();
        ViewTreeObserver observer = view.container.getViewTreeObserver();
        ReflectionHelpers.callInstanceMethod(observer, "dispatchOnComputeInternalInsets",
                ReflectionHelpers.ClassParameter.from(infoClass, info));
        // 3 is the framework's TOUCHABLE_INSETS_REGION, meaning only touchableRegion takes
        // touches.
        assertEquals(3, (int) ReflectionHelpers.getField(info, "mTouchableInsets"));
        Object listeners = ReflectionHelpers.getField(observer, "mOnComputeInternalInsetsListeners");
        // Exactly one insets listener may be registered, even after several region tasks and an
        // unlock.
        assertEquals(1, ((List<?>) ReflectionHelpers.callInstanceMethod(listeners, "getArray")).size());
        return ReflectionHelpers.getField(info, "touchableRegion");
    }

    private static boolean touch(LiveControllerView view, int action, int raw) {
        // The raw screen position goes into x and y, while setLocation pins the view-relative
        // point at (20, 20), as if the panel moved with the finger.
        MotionEvent event = MotionEvent.obtain(0, 0, action, raw, raw, 0);
        event.setLocation(20, 20);
        return view.touchTask.onTouch(view.webView, event);
    }

    @Test
    public void panelJoinsTheWindowAndTasksChangeIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveControllerView view = new LiveControllerView(activity);
        view.addToWindow();
        ShadowWindowManagerImpl windows = Shadow.extract(view.windowManager);
        assertTrue(windows.getViews().contains(view.container));
        assertEquals(view.container, view.webView.getParent());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.container.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params.type);
        assertEquals((int) (400 * view.scale), params.width);

        new SetSizeTask(view, 200, 100).run();
        assertEquals((int) (200 * view.scale), params.width);
        assertEquals((int) (100 * view.scale), params.height);
        new SetVisibilityTask(view, true).run();
        // true hides the container as GONE, and false shows it again.
        assertEquals(View.GONE, view.container.getVisibility());
        new SetVisibilityTask(view, false).run();
        assertEquals(View.VISIBLE, view.container.getVisibility());

        new TouchRegionTask(view, new Rect(10, 10, 50, 50)).run();
        new TouchRegionTask(view, new Rect(0, 0, 20, 20)).run();
        Region region = touchable(view);
        // Only the last region counts: the scaled (0,0,20,20) replaces the earlier rect instead of
        // joining it.
        assertEquals(new Rect(0, 0, (int) (20 * view.scale), (int) (20 * view.scale)), region.getBounds());
        new UnlockRegionTask(view).run();
        touchable(view);
        // After unlocking, the handler's touchable region equals the view's own touchRegion.
        assertEquals(view.touchRegion, view.touchRegionHandler.touchableRegion);

        // the finger moves 30 px on screen while staying put in the panel that follows it
        int x = params.x;
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 100));
        assertTrue(touch(view, MotionEvent.ACTION_MOVE, 130));
        assertTrue(touch(view, MotionEvent.ACTION_UP, 130));
        // DOWN is not consumed, while MOVE and UP are. Moving from 100 to 130 shifts params.x by
        // 30, capped so the panel's right edge stays within screenWidth.
        assertEquals(Math.min(x + 30, view.screenWidth - params.width), params.x);

        View container = view.container;
        new RemoveWebViewTask(view).run();
        // Removal takes the container out of the window manager and drops the view's web view
        // reference.
        assertFalse(windows.getViews().contains(container));
        assertNull(view.webView);
    }
}
