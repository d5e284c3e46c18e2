/*
 * Acts as the hidden compute-internal-insets listener behind a proxy: each call other than equals
 * copies touchableRegion into the insets info argument by reflection on its private fields.
 */
package app.live.overlay;

import android.annotation.SuppressLint;
import android.graphics.Region;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class TouchableRegionHandler implements InvocationHandler {
    public Region touchableRegion = null;

    @SuppressLint({"DiscouragedPrivateApi", "PrivateApi"})
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // equals lets TouchRegionTask find and remove an old proxy.
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        }
        try {
            Field region = args[0].getClass().getDeclaredField("touchableRegion");
            region.setAccessible(true);
            Field flag = args[0].getClass().getDeclaredField("mTouchableInsets");
            flag.setAccessible(true);
            // With a region, the info gets a copy of it and mTouchableInsets 3; with none, 0.
            // Because set copies, later edits to the shared region take effect only on the next
            // call.
            if (null != touchableRegion) {
                ((Region) region.get(args[0])).set(touchableRegion);
                flag.set(args[0], 3);
            } else {
                flag.set(args[0], 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
