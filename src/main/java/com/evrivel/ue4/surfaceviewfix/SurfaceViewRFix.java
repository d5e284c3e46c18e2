/*
 * Loads two native libraries and, on API 30, wraps a render-node position listener in a proxy that
 * runs its positionChanged and positionLost callbacks while holding the owning SurfaceView's lock.
 * startSurfaceViewFix lifts hidden-API limits, loads the libraries and calls init, whose
 * ensureInit adds exemptions, caches reflective fields on API 30 and starts the native mprotect
 * hook, monitor and SurfaceControl guard. Callers register views with startMonitorSurfaceView, and
 * the proxy finds its view among them by comparing native render-node pointers. Static flags and a
 * weak map of views are shared by all calls, and a Vulkan flag turns setup and registration into
 * no-ops.
 */
package com.evrivel.ue4.surfaceviewfix;

import android.graphics.RenderNode;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.evrivel.ue4.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.WeakHashMap;

public class SurfaceViewRFix {

    private static final Logger Log = new Logger("UE4", "SV");

    //------------------------so load---------------------------------
    private static boolean loadSuccess = false;
    /**
     * Set by startSurfaceViewFix; when true, setup, monitor start and view registration return
     * early.
     */
    private static boolean surportVulkan = false;

    /**
     * Does nothing when skipFix or Vulkan is set; soPath is only checked for existence, and the
     * libraries are loaded by name. Loading happens once on API 28 or higher, and any Throwable,
     * such as a failed load, is logged while loadSuccess stays false.
     */
    public static void startSurfaceViewFix(boolean surportValkan,boolean skipFix,String soPath) {
        surportVulkan = surportValkan;
        if (skipFix || surportVulkan) {
            return;
        }
        try {
            File libFile = new File(soPath);
            if (libFile.exists()) {
                if (!loadSuccess) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        // 启动反射
                        Log.debug("start hidden api");
                        // Runs before init(), whose ensureInit relies on further HiddenApiBypass
                        // exemption calls.
                        HiddenApiBypass.startHiddenApi();
                        System.loadLibrary("vbhook");
                        System.loadLibrary("arsvdefence");
                        Log.debug("loadLibrary so");
                        // Set before init() so that initSurfaceViewMonitor, reached from
                        // ensureInit, passes its isSoLoadSuccessful check.
                        loadSuccess = true;
                        init();
                    }
                }
            }
        } catch (Throwable e) {
            Log.debug("System.loadLibrary exception:" + e);
        }
    }
    public static boolean isSoLoadSuccessful() {
        return loadSuccess;
    }

    /**
     * Returns false without touching native code when the libraries are not loaded or Vulkan is
     * on; otherwise it starts the native hooks and returns true.
     */
    public static boolean initSurfaceViewMonitor(){
        if (!isSoLoadSuccessful()) {
            Log.debug("initSurfaceViewMonitordon't loaded so");
            return false;
        }
        if (surportVulkan) {
            return false;
        }

        // 防绕过
        Log.debug("mp enable");
        nativeEnableMProtectHook(true);

        // 延时3秒去掉mp
        Log.debug("mp disable");
        // Posted to the main looper, so the hook is turned off on the main thread 3000 ms later,
        // whichever thread called this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                nativeEnableMProtectHook(false);
            }
        }, 3000);

        // 打开监视
        Log.debug("init monitor");
        // The monitor starts only on API 30, the same level where the reflective fields are cached
        // and listeners are proxied.
        if (Build.VERSION.SDK_INT == 30) {
            nativeInitSurfaceViewMonitor();
        }
        //  enable  SurfaceControl guard
        Log.debug("enable guard");
        // Gets the raw SDK level; from ensureInit this is reached for levels 28 to 30.
        nativeEnableSurfaceControlGuard(Build.VERSION.SDK_INT);
        return true;
    }
    //-------------------------so load--------------------------------

      
    //---------------------- hook API---------------------------------
    private static Field sSurfaceLockField = null;
    /**
     * The three reflective handles are set only on API 30; while null, view lookup and lock lookup
     * both return null.
     */
    private static Field sRenderNodePtrField = null;
    private static Field sRenderNodeField = null;
    private static boolean sIsInit = false;
    public static final int  TYPE_SURFACE_VIEW_FIELD = 1;
    public static final int TYPE_SURFACE_VIEW_SELF = 2;
    /**
     * Not reassigned in this class, so findSurfaceLock reads the mSurfaceControlLock field;
     * TYPE_SURFACE_VIEW_SELF would use the view itself as the monitor.
     */
    private static int lockType = TYPE_SURFACE_VIEW_FIELD;
    // 存储目标Surface
    private static final WeakHashMap<SurfaceView, String> sSurfaceViewMap = new WeakHashMap<>();


    public static void init () {
        ensureInit();
    }

    /**
     * Not synchronized; sIsInit is set only at the end, and a Vulkan early return leaves it false
     * so later calls check again.
     */
    private static void ensureInit() {
        if (sIsInit) {
            return;
        }
        if (surportVulkan) {
            return;
        }
        // 绕过反射限制
        try {
            // Exemptions are added only for levels 28 to 30; an exception is logged and setup
            // continues.
            if (Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT<=30) {
                HiddenApiBypass.addHiddenApiExemptions("Landroid/graphics/RenderNode;");
                HiddenApiBypass.addHiddenApiExemptions("L");
                HiddenApiBypass.addHiddenApiExemptions("Llibcore/reflect/ListOfTypes;-><init>([Ljava/lang/reflect/Type;)V");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/view/Surface;");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/view/SurfaceView;");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/view/SurfaceView$2;");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/view/Surface$HwuiContext;");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/graphics/HardwareRenderer;");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/view/View;");
                HiddenApiBypass.addHiddenApiExemptions("Ljava/lang/reflect/Field;");
                HiddenApiBypass.addHiddenApiExemptions("Landroid/view/ViewRootImpl;");
            }
        } catch (Exception e) {
            Log.verbose(e.getMessage());
        }
        // 初始化反射
        if (Build.VERSION.SDK_INT == 30) {
            try {
                // If a lookup throws, the fields after it stay null; for example, without
                // mSurfaceControlLock the proxy finds no lock and calls the listener
                // unsynchronized.
                sRenderNodeField = View.class.getDeclaredField("mRenderNode");
                sRenderNodeField.setAccessible(true);
                sRenderNodePtrField = RenderNode.class.getDeclaredField("mNativeRenderNode");
                sRenderNodePtrField.setAccessible(true);
                sSurfaceLockField = SurfaceView.class.getDeclaredField("mSurfaceControlLock");
                sSurfaceLockField.setAccessible(true);
                Log.debug("init access view");

                View.class.getDeclaredMethod("getViewRootImpl").setAccessible(true);
                Class<?> viewRootImplClazz = Class.forName("android.view.ViewRootImpl");
                viewRootImplClazz.getDeclaredMethod("useBLAST").setAccessible(true);
                viewRootImplClazz.getDeclaredMethod("isDrawingToBLASTTransaction").setAccessible(true);
                Log.debug("init access BLAST");
            } catch (Exception e) {
                Log.verbose(e.getMessage());
            }
        }

        if (Build.VERSION.SDK_INT >= 28 && Build.VERSION.SDK_INT<=30) {
            // The monitor's result is ignored, and sIsInit becomes true even when it returned
            // false.
            initSurfaceViewMonitor();
        }

        sIsInit = true;
    }

    // 缓存对象
    public static synchronized void startMonitorSurfaceView(SurfaceView surfaceView, String from) {
        if (surportVulkan) {
            return;
        }
        if (sSurfaceViewMap.containsKey(surfaceView)) {
            return;
        }
        sSurfaceViewMap.put(surfaceView, from);

        Log.debug("StartRecordSurfaceView " + from);
    }

    // 删除对象
    public static synchronized void stopMonitorSurfaceView(SurfaceView surfaceView) {
        if (surportVulkan) {
            return;
        }
        if (sSurfaceViewMap.containsKey(surfaceView)) {
            sSurfaceViewMap.remove(surfaceView);
        }
    }

    // 根据 native ptr 获取 SurfaceView
    private static synchronized SurfaceView findSurfaceViewByRenderNode(long ptr) {
        try {
            if (sRenderNodeField == null || sRenderNodePtrField == null) {
                return null;
            }
            Iterator<SurfaceView> it = sSurfaceViewMap.keySet().iterator();
            while (it.hasNext()) {
                SurfaceView view = it.next();
                // A null key exists only if startMonitorSurfaceView was given null.
                if (view == null) {
                    continue;
                }
                Object renderNode = sRenderNodeField.get(view);
                // The long field comes back boxed and is unboxed for the comparison.
                long viewPtr = (Long) sRenderNodePtrField.get(renderNode);
                if (viewPtr == ptr) {
                    return view;
                }
            }
        } catch (Throwable e) {
            Log.verbose(e.getMessage());
        }
        return null;
    }
    // 获取 android.view.SurfaceView#mSurfaceControlLock（有可能只是 lock）
    private static Object findSurfaceLock(SurfaceView surfaceControl) {
        if (lockType == TYPE_SURFACE_VIEW_FIELD) {
            try {
                if (sSurfaceLockField == null) {
                    return null;
                }
                return sSurfaceLockField.get(surfaceControl);
            } catch (Throwable e) {
                Log.verbose(e.getMessage());
            }
        } else if (lockType == TYPE_SURFACE_VIEW_SELF) {
            return surfaceControl;
        }
        return null;
    }
    // 代理 PositionUpdateListener 用于限制其中的 positionChanged 和 positionLost 的回调
    public static Object wrapPositionUpdateListener(final long finalRenderNode, final Object finalObject) {
        if (Build.VERSION.SDK_INT != 30) {
            return finalObject;
        }
        return Proxy.newProxyInstance(finalObject.getClass().getClassLoader(), finalObject.getClass().getInterfaces(), new InvocationHandler() {
            // 同步锁
            private Object lock;
            // Caches the first lock found; while the view is not registered it stays null and is
            // retried on the next call.
            private void initLock() {
                if (lock != null) {
                    return;
                }
                SurfaceView view = findSurfaceViewByRenderNode(finalRenderNode);
                if (view != null) {
                    lock = findSurfaceLock(view);
                }
            }
            @Override
            public Object invoke(Object obj, Method method, Object[] methodargs ) throws Throwable {
                // 同步 PositionUpdateListener 函数调用
                if (method.getName().equals("positionChanged") || method.getName().equals("positionLost")) {
                    // The view is looked up on each callback; if it is not registered, the
                    // listener is called directly without a lock.
                    SurfaceView view = findSurfaceViewByRenderNode(finalRenderNode);
                    if (view == null) {
                        return method.invoke(finalObject, methodargs);
                    }
                    initLock();
                    if (null != lock) {
                        // Holding this monitor serializes these callbacks with any other code that
                        // synchronizes on the same object.
                        synchronized (lock) {
                            try {
                                Log.verbose("invoke method: " + method.getName() + ", in thread: " + Thread.currentThread().getName());
                                return method.invoke(finalObject, methodargs);
                            } catch (Exception e) {
                                Log.verbose("exception method: " + method.getName() + ", in thread: " + Thread.currentThread().getName() + e.getMessage());
                            }
                        }
                    }
                }
                // Other methods, and callbacks with no view or lock, go straight to the wrapped
                // listener.
                return method.invoke(finalObject, methodargs);
            }
        });
    }

    //------------------------hook api------------------------------------------------

    // 防绕过
    public static native void nativeEnableMProtectHook(boolean enable);
    // 打开监视
    public static native void nativeInitSurfaceViewMonitor();
    // 打开SurfaceControl
    public static native void nativeEnableSurfaceControlGuard(int sdkInt);


 }
