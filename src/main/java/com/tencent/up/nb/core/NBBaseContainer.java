/*
 * An Activity-hosted FrameLayout that loads a Hippy JavaScript bundle and reports progress and
 * failures as numeric codes to an optional HippyMonitorListener. On first attach it either builds
 * a debug config or asks ResManager for a cached bundle, registering for onResDownloadFinish when
 * none is ready. With a config, initNBRes creates and starts the engine, onInitialized loads the
 * business module, and moduleListener adds the root view. Failures pass through goBackUrl, and
 * detaching tears the engine down and unregisters from ResManager.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorEvent;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.core.hippyext.ExtendPackages;
import com.tencent.up.nb.core.hippyext.NBExceptionHandler;
import com.tencent.up.nb.core.hippyext.image.DrawableTarget;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NBBaseContainer extends FrameLayout implements HippyEngine.BackPressHandler,
        HippyEngine.EngineListener, NBExceptionHandler.NBExceptionListener, IResDealResultListener {

    private static final String TAG = "NBBaseContainer";
    //下载地址
    private String downloadUrl;
    //传给js模块的参数
    private String params;

    /**
     * Only read by the empty-URL check on first attach; outside debug mode initNBRes replaces it
     * with configBean.webUrl.
     */
    private String backUrl;
    //当前bundle md5
    private String md5;
    //当前业务包moduleName
    public String moduleName;
    //用于缓存一些临时数据，防止下载多个，bundle时，回调返回错误
    private String oldPath = "";
    //当前状态，防止多次触发，重复响应
    private int oldState;

    public Object userData = null;
    /**
     * 调试模式下，不从配置中心请求配置
     */
    protected boolean debug;

    /**
     * 当前bundle配置
     */
    private ConfigBean configBean = new ConfigBean();

    /**
     * Lets the attach-time setup run once; after a detach has destroyed the engine, a later attach
     * does not rebuild it.
     */
    private boolean firstAttach = true;

    public HippyEngine mHippyEngine;

    public HippyRootView hippyRootView;

    private HippyMonitorListener monitorListener;

    /**
     * Runs when the root view finishes loading: if the current config still needs a download, one
     * is started, and then code 2001 goes to the monitor.
     */
    private final HippyRootView.OnLoadCompleteListener loadCompleteListener = new HippyRootView.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(int timeUsed, List<HippyEngineMonitorEvent> events) {
            TLog.d(TAG, "onHippyRootViewLoadComplete: hippy engine  HippyRootView onLoadComplete=timeused="+timeUsed);
            if(configBean.requireDownload){
                ResManager.getInstance().downloadJsBundle(downloadUrl, md5, moduleName, false);
            }
            if(null!=monitorListener){
                monitorListener.onMonitor(2001,"");
            }
        }
    };



    private NBBaseContainer(Context context) {
        super(context);
    }

    public static NBBaseContainer newInstance(
            Context context,
            String url,
            String md5,
            String backUrl,
            String debug,
            String moudleName,
            String params
    ){

        // An Activity is required because initNBRes and handleBackPress cast getContext() to
        // Activity.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("Context must be activity.");
        }
        NBBaseContainer container = new NBBaseContainer(context);
        container.downloadUrl = url;
        container.backUrl = backUrl;
        container.md5 = md5;
        container.moduleName = moudleName;
        container.params = params;
        // Debug needs both the global debug switch and the string "1"; any other value, null
        // included, leaves it false and selects the remote config path.
        container.debug = GlobalUtil.getInstance().isDebug() && TextUtils.equals("1", debug);
        return container;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (firstAttach) {
            // A missing download URL with a fallback address reports 1001, but setup still
            // continues below.
            if(TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(backUrl)){
                goBackUrl(1001);
            }
            initViews();
            initData();
            firstAttach = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
          // The engine is paused before the module and then the engine are destroyed; clearing
          // both references keeps onBackPressed from reaching a destroyed engine.
          if (mHippyEngine != null) {
            mHippyEngine.onEnginePause();
            mHippyEngine.destroyModule(hippyRootView);
            mHippyEngine.destroyEngine();
            mHippyEngine = null;
            hippyRootView = null;
        }
        // Unregisters, so a download that finishes after detach no longer reaches this view.
        ResManager.getInstance().removeListener(this);
    }
    /**
     * Returns at once in debug mode. Otherwise it may restart the bundle download and reports the
     * code to the monitor with md5 as the message, the text "null" when md5 is null; it does not
     * navigate anywhere itself.
     */
    private void goBackUrl(int errorCode){
        if(debug){
            return;
        }
        if(configBean.requireDownload){
            ResManager.getInstance().downloadJsBundle(downloadUrl, md5, moduleName, false);
        }
        TLog.e(TAG, "goBackUrl: errorCode =  "+errorCode);
        if(monitorListener!=null){
            monitorListener.onMonitor(errorCode,md5+"");
        }
    }
    protected void initViews() {
        // do nothing
    }

    protected void initData() {
        // Debug mode skips the remote lookup: a blank config with the default module id is used,
        // and initNBRes receives a null path.
        if (debug) {//本地测试
            this.configBean = new ConfigBean();
            this.configBean.moduleId = GlobalUtil.getInstance().defaultModuleID();
            initNBRes(null);
        } else {//公网配置
            this.getPageData();
        }
    }

    public boolean onBackPressed() {
        if (mHippyEngine != null) {
            return mHippyEngine.onBackPressed(this);
        }
        return false;
    }

    private void showLoading() {
        // do nothing
    }

    private void hideLoading() {
        // do nothing
    }

    /**
     * 如果本地有缓存，直接用本地资源加载；否则等待资源下载结果的回调
     */
    private void getPageData() {
        this.showLoading();
        ConfigBean config = ResManager.getInstance().checkAndDownloadRes(downloadUrl,  md5, moduleName, !GlobalUtil.getInstance().isDebug(), true);
        // A config with a non-empty path means the bundle is already available locally, so loading
        // starts at once.
        if(null != config && !TextUtils.isEmpty(config.path)){ //资源已存在
            this.configBean = config;
            this.initNBRes(this.configBean.path);
        }else{
            // The download result arrives later through onResDownloadFinish.
            ResManager.getInstance().addListener(this);//等待结果返回
        }
    }

    private void initNBRes(String configPath) {
        if (!debug) {
            backUrl = this.configBean.webUrl; //webUrl 默认返回地址
            // Bundles declaring miniSdkVersion 2 or higher are refused with 1000 and no engine is
            // created; 0 or 1 continue.
            if (this.configBean.miniSdkVersion > 1) {
                goBackUrl(1000);
                return;
            }
        }
        try {
            HippyEngine.EngineInitParams ep = new HippyEngine.EngineInitParams();
            ep.context = ((Activity) getContext()).getApplication();
            ep.imageLoader = new DrawableTarget();
            ep.debugMode = debug;
            ep.enableLog = true;
            // With a null configPath, as in debug mode, concatenation produces a path starting
            // with "null"; when the file is absent, the core JS is read from assets under the same
            // entry name.
            File jstempFile = new File(configPath + this.configBean.baseEntry);
            if (!jstempFile.exists()) {
                ep.coreJSAssetsPath = this.configBean.baseEntry;
                TLog.d(TAG, "coreJSAssetsPath");
            } else {
                ep.coreJSFilePath = jstempFile.getPath();
                TLog.d(TAG, "coreJSFilePath");
            }
            ep.exceptionHandler = new NBExceptionHandler(this);
            List<HippyAPIProvider> packages = new ArrayList<>();
            packages.add(new ExtendPackages());
            // ExtendPackages is always registered first, followed by the globally configured
            // packages.
            packages.addAll(GlobalUtil.getInstance().getHippyPackages());
            ep.providers = packages;
            mHippyEngine = HippyEngine.create(ep);
            mHippyEngine.initEngine(this);
        } catch (Exception e) {
            // goBackUrl is silent in debug mode, but the monitor below still receives 1006 with
            // the exception text.
            goBackUrl(1006);
            TLog.e(TAG, "initNBRes fail: " + e);
            if (null != monitorListener) {
                monitorListener.onMonitor(1006, e.toString());
            }
        }
    }

    @Override
    public void onInitialized(int statusCode, String msg) {
        try {
            HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
            String moduleId = configBean.moduleId;
            TLog.d(TAG, "onInitialized： statusCode = " + statusCode + " msg = " + msg + "   configBean.moduleId = " + moduleId);
            // Status 0 means the engine started; any other value reports 1006.
            if (statusCode == 0) {
                if (TextUtils.isEmpty(moduleId)) {
                    goBackUrl(1005);
                    return;
                }
                loadParams.context = getContext();
                // The component name is the trimmed module id; the business script path is
                // configBean.path joined directly to businessEntry.
                loadParams.componentName = moduleId.trim();
                loadParams.jsFilePath = (this.configBean.path + this.configBean.businessEntry);

                if (loadParams.jsParams == null) {
                    loadParams.jsParams = new HippyMap();
                }
                // Parameters reach the JS module under the key "params" only when non-empty.
                if (!TextUtils.isEmpty(params)) {
                    loadParams.jsParams.pushString("params", params);
                }
                mHippyEngine.loadModule(loadParams, moduleListener, loadCompleteListener);
            } else {
                goBackUrl(1006);
            }
        } catch (Exception e) {
            goBackUrl(1006);
            hideLoading();
            TLog.e(TAG, moduleName + " onInitialized fail: " + e.toString());
        }
    }

    @Override
    public void onResDownloadFinish(String downloadPath, int downloadCode, String path) {
        TLog.d(TAG, "onResDownloadFinish: " + downloadPath + " " + downloadCode + " " + getClass().getSimpleName()+"，downloadUrl="+downloadUrl );
        // Callbacks for other bundles are ignored. Repeated callbacks with the same code and path
        // are dropped.
        if (!TextUtils.isEmpty(downloadPath) && downloadPath.equals(downloadUrl)) {
            // oldState starts at 0 and oldPath at empty, so a first callback with code 0 and an
            // empty path counts as a repeat and is dropped.
            if(oldState==downloadCode&&TextUtils.equals(oldPath,path)){
                return;
            }
            oldState = downloadCode;

            // Only non-empty paths are remembered, so a later empty path is compared against the
            // last real one.
            if(!TextUtils.isEmpty(path)){
                oldPath = path;
            }
            // Non-negative codes mean the bundle is ready at path, and its config is parsed from
            // there.
            if (downloadCode >=0 ) { // 资源下载完成
                this.configBean = ResFileManager.getConfig(path);
                if (this.configBean.errorCode != 0) {//配置解析错误,返回公网地址
                    goBackUrl(this.configBean.errorCode);
                    return;
                }
                this.configBean.path = path;//bundle包地址
                // Cleared so loadCompleteListener and goBackUrl do not start another download of
                // the bundle just fetched.
                this.configBean.requireDownload = false;
                initNBRes(path);
            } else {
                TLog.e(TAG, "onResDownloadFinish: " + downloadPath + " " + downloadCode +" ，downloadUrl="+downloadUrl );
                int code;
                // Failure mapping: -1 reports 1004, and any other negative code, such as -2,
                // reports 1007.
                if(downloadCode==-1){
                    code = 1004;
                }else {
                    code = 1007;
                }

                goBackUrl(code);
            }
        }
    }

    /**
     * ModuleListener
     */
    public HippyEngine.ModuleListener moduleListener = new HippyEngine.ModuleListener() {
        @Override
        public void onInitialized(int statusCode, String msg, HippyRootView rootView) {
            // A delivered root view is added full-size even when statusCode is non-zero.
            if (rootView != null) {
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                hippyRootView = rootView;
                NBBaseContainer.this.addView(hippyRootView, params);
            }
            hideLoading();
            TLog.d(TAG, "onModuleInitialized: hippy engine loadModule statusCode code:" + statusCode + ", msg=" + msg + " ");
            // A failed load without a root view reports 1006; otherwise 2000 is reported, even
            // when no root view was created.
            if (statusCode != 0 && rootView == null) {
                goBackUrl(1006);
                return;
            }
            if(null!=monitorListener){
                monitorListener.onMonitor(2000,msg);
            }
        }

        @Override
        public boolean onJsException(HippyJsException exception) {
            if (monitorListener != null) {
                // Reported as 1008 for each JS exception; false is returned to the engine.
                monitorListener.onMonitor(1008, exception != null ? exception.toString() : "");
            }
            return false;
        }
    };

    @Override
    public void handleBackPress() {
        ((Activity) getContext()).onBackPressed();
    }

    @Override
    public void exception(String type, String exception) {
        TLog.e(TAG, "type =  " + type + "\nexception = " + exception + "\nmoudleId = " + configBean.moduleId + "\ndownloadUrl = " + downloadUrl + "\ndata = " + params);
        // Every exception from NBExceptionHandler is reported as 1006.
        goBackUrl(1006);

    }

    /**
     * Codes sent by this class: 1000 miniSdkVersion above 1, 1001 no download URL, 1004 download
     * code -1, 1005 empty module id, 1006 engine or module failure, 1007 other failed downloads,
     * 1008 JS exception, 2000 module initialised and 2001 load complete, plus any non-zero config
     * errorCode.
     */
    public interface HippyMonitorListener {
        public void onMonitor(int code, String msg);
    }

    /**
     * Set this before the view is attached to receive codes raised during the first attach, such
     * as 1001.
     */
    public void setMonitorListener(HippyMonitorListener listener) {
        this.monitorListener = listener;
    }
}
