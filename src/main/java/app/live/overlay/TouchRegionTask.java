/*
 * Limits where the panel window accepts touches to one rectangle. It scales the rectangle into the
 * shared touchRegion and removes the first internal-insets listener from the container's view tree
 * through reflection on hidden framework members. It then registers a new dynamic proxy of that
 * hidden listener interface backed by touchRegionHandler, and finally points the handler at the
 * region. Each run swaps one listener for one, and removal relies on the proxy's equals.
 */
package app.live.overlay;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.ViewTreeObserver;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class TouchRegionTask implements Runnable {
    public final LiveControllerView controller;
    public final Rect touchRect;

    public TouchRegionTask(LiveControllerView controller, Rect touchRect) {
        this.controller = controller;
        this.touchRect = touchRect;
    }

    @SuppressLint("PrivateApi")
    @Override
    public void run() {
        // Emptied first, so the union below leaves exactly the scaled rectangle rather than a sum
        // with older ones.
        controller.touchRegion.setEmpty();

        Log.i(LiveControllerView.TAG, "touchRect: " + touchRect.toString());
        // Scaled in place, so the caller's Rect changes; e.g. (0, 0, 400, 100) at scale 1.5
        // becomes (0, 0, 600, 150).
        touchRect.left *= controller.scale;
        touchRect.top *= controller.scale;
        touchRect.right *= controller.scale;
        touchRect.bottom *= controller.scale;
        controller.touchRegion.op(touchRect, Region.Op.UNION);

        // 移除已注册的第一个 OnComputeInternalInsetsListener
        ViewTreeObserver viewTreeObserver = controller.container.getViewTreeObserver();
        if (viewTreeObserver != null) {
            try {
                Class<?> clazz = Class.forName("android.view.ViewTreeObserver");
                Field field = viewTreeObserver.getClass().getDeclaredField("mOnComputeInternalInsetsListeners");
                field.setAccessible(true);
                Object object = field.get(viewTreeObserver);
                Method getArray = object.getClass().getDeclaredMethod("getArray");
                getArray.setAccessible(true);
                ArrayList list = (ArrayList) getArray.invoke(object);
                Class<?>[] paramTypes = new Class[1];
                paramTypes[0] = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
                // Only the first entry is removed, and only when the list is not empty; a failure
                // here is printed and the new listener is still added.
                if (list != null && list.size() > 0) {
                    Method remove = clazz.getDeclaredMethod("removeOnComputeInternalInsetsListener", paramTypes);
                    remove.invoke(viewTreeObserver, list.get(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewTreeObserver = controller.container.getViewTreeObserver();
        InvocationHandler handler;
        Object proxy = null;
        if (controller.touchRegionHandler == null) {
            throw new NullPointerException();
        }
        handler = controller.touchRegionHandler;

        try {
            Class<?> interfaceClass = Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener");
            // The proxy forwards every listener call to touchRegionHandler.invoke.
            proxy = Proxy.newProxyInstance(TouchableRegionHandler.class.getClassLoader(), new Class[]{interfaceClass}, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (viewTreeObserver != null) {
            try {
                Class<?>[] paramTypes = new Class[]{Class.forName("android.view.ViewTreeObserver$OnComputeInternalInsetsListener")};
                Method addOnComputeInsetListener = Class.forName("android.view.ViewTreeObserver")
                        .getDeclaredMethod("addOnComputeInternalInsetsListener", paramTypes);
                addOnComputeInsetListener.invoke(viewTreeObserver, proxy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set last, but the handler reads this field when the listener is called, so the new
        // region applies from the next insets computation.
        controller.touchRegionHandler.touchableRegion = controller.touchRegion;
    }
}
