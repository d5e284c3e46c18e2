// Stand-in for the Hippy engine (outside code): runs no JavaScript. It reads the core and module
// bundle files it is given, reports the engine and the module as loaded (or the error a missing
// file or an unregistered component gives), and shows a plain root view. Callbacks come on the
// main thread, as the real engine's do.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class HippyEngine {
    public static class EngineInitParams {
        public Context context;
        public Object imageLoader;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSAssetsPath;
        public String coreJSFilePath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    public interface BackPressHandler {
        void handleBackPress();
    }

    public interface EngineListener {
        void onInitialized(int statusCode, String msg);
    }

    public interface ModuleListener {
        void onInitialized(int statusCode, String msg, HippyRootView rootView);

        boolean onJsException(HippyJsException exception);
    }

    private final EngineInitParams params;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;
    private HippyRootView module;

    private HippyEngine(EngineInitParams params) {
        this.params = params;
    }

    public static HippyEngine create(EngineInitParams params) {
        if (params == null || params.context == null) {
            throw new IllegalArgumentException("engine init params need a context");
        }
        return new HippyEngine(params);
    }

    public void initEngine(EngineListener listener) {
        main.post(() -> {
            String core = params.coreJSFilePath != null ? readFile(params.coreJSFilePath) : readAsset(params.coreJSAssetsPath);
            ready = core != null;
            listener.onInitialized(ready ? 0 : -1, ready ? "engine ready" : "core js missing: "
                    + (params.coreJSFilePath != null ? params.coreJSFilePath : params.coreJSAssetsPath));
        });
    }

    /** The module's bundle must name the component it registers, as a JS bundle does. */
    public HippyRootView loadModule(ModuleLoadParams load, ModuleListener listener,
                                    HippyRootView.OnLoadCompleteListener completeListener) {
        long start = SystemClock.uptimeMillis();
        String js = ready ? readFile(load.jsFilePath) : null;
        if (js == null || !js.contains(load.componentName)) {
            String msg = js == null ? "module js missing: " + load.jsFilePath : "component not registered: " + load.componentName;
            main.post(() -> {
                HippyJsException e = new HippyJsException(msg);
                if (!listener.onJsException(e) && params.exceptionHandler != null) {
                    params.exceptionHandler.handleJsException(e);
                }
                listener.onInitialized(-1, msg, null);
            });
            return null;
        }
        HippyRootView root = new HippyRootView(load.context, load.componentName);
        module = root;
        main.post(() -> {
            listener.onInitialized(0, "module " + load.componentName + " loaded", root);
            completeListener.onLoadComplete((int) (SystemClock.uptimeMillis() - start), Collections.emptyList());
        });
        return root;
    }

    /** The page takes no back press of its own, so it goes straight back to the host. */
    public boolean onBackPressed(BackPressHandler handler) {
        if (module == null) {
            return false;
        }
        handler.handleBackPress();
        return true;
    }

    /**
     * Empty here, so a pause reaches no module and nothing in this stub changes, unlike the real
     * Hippy engine, which passes the pause on to its loaded modules.
     */
    public void onEnginePause() {
    }

    public void destroyModule(HippyRootView root) {
        if (root != null && root == module) {
            root.removeAllViews();
            module = null;
        }
    }

    public void destroyEngine() {
        ready = false;
        main.removeCallbacksAndMessages(null);
    }

    private static String readFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private String readAsset(String name) {
        try (InputStream in = params.context.getAssets().open(name)) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
