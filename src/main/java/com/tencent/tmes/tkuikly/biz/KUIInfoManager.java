/*
 * Keeps the frame layout and panel state of a live-video screen and publishes it as a JSON
 * snapshot. initUIInfo computes two sets of pixel rectangles from the real screen size, a left
 * inset and dimension resources: one for the preview layout and one for fullscreen. getUIInfo
 * picks the set that matches the fullscreen flag, converts it to density-scaled units and adds the
 * screen, panel, hot-word and top-tab state. The fullscreen, hot-word and top-tab setters send a
 * named event with a fresh snapshot only when their value changes, and setBizPanelShow also sends
 * one when it adds a panel. reset restores defaults and drops both rectangle sets, so initUIInfo
 * must succeed again before snapshots carry frames.
 */
package com.tencent.tmes.tkuikly.biz;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.tme.biz.network.Configs;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tmes.tkuikly.host.TMESNotifyService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KUIInfoManager {

    private static final String TAG = "KUIInfoManager";
    private static final String ROOT_FRAME = "rootFrame";
    private static final String TV_FRAME = "tvFrame";
    private static final String CHAT_FRAME = "chatFrame";
    private static final String TV_TOP_BAR_FRAME = "tvTopBarFrame";
    private static final String TV_BOTTOM_BAR_FRAME = "tvBottomBarFrame";
    private static final String SAFE_AREA_INSET = "safeAreaInset";
    private static final String SCREEN_STATUS = "screenStatus";
    private static final String LIVE_PANEL_STATUS = "livePanelStatus";
    private static final String HOT_PANEL_STATUS = "hotWordPanelStatus";
    private static final String BIZ_PANEL = "bizPanel";
    private static final String NATIVE_VIEW_FRAME_INFO = "nativeViewFrameInfo";

    /**
     * BIZ_PANEL_SHOW and HOT_WORD_SHOW share the key "showed", but each is written into a
     * different JSON object, so the two values never collide.
     */
    private static final String IS_FULL_SCREEN = "isFullScreen";
    private static final String BIZ_PANEL_SHOW = "showed";
    private static final String HOT_WORD_SHOW = "showed";
    private static final String INSET_RIGHT = "right";
    private static final String INSET_BOTTOM = "bottom";

    public static final String TOP_TAB_STATUS = "mainTabStatus";
    public static final String TOP_TAB_ID = "tabId";

    private static final String SCREEN_STATUS_CHANGED = "screenStatusChanged";
    private static final String LIVE_PANEL_STATUS_CHANGED = "livePanelStatusChanged";
    private static final String HOT_WORD_PANEL_STATUS_CHANGED = "hotWordPanelStatusChanged";
    private static final String TOP_TAB_STATUS_CHANGED = "mainTabStatusChanged";

    private static final String RECT_TOP = "top";
    private static final String RECT_LEFT = "left";
    private static final String RECT_WIDTH = "width";
    private static final String RECT_HEIGHT = "height";
    /**
     * reset preloads these four panel ids. setBizPanelShow also accepts any other int and appends
     * an entry for it.
     */
    public static final int LIVE_BIZ_PANEL_QUALITY = 1;
    public static final int LIVE_BIZ_PANEL_DANMU = 2;
    public static final int LIVE_BIZ_PANEL_HOT_WORD = 3;
    public static final int LIVE_BIZ_PANEL_PLAYER_CONCTROL = 4;

    /**
     * Both sets stay null until initUIInfo runs with a non-null context, and reset sets them back
     * to null.
     */
    private UIRect previewUIRect;
    private UIRect fullscreenUIRect;
    private boolean hotWordPanelShow;
    private int currentTopTabId;

    /**
     * Holds rectangles in raw pixels. In the fullscreen set, rootRect and chatRect are the same
     * objects as in the preview set.
     */
    static class UIRect {
        private Rect chatRect;
        private Rect tvRect;
        private Rect tvTopBarRect;
        private Rect tvBottomBarRect;
        private Rect rootRect;
    }


    /**
     * One show flag per panel id. setBizPanelShow updates an existing entry before it would add
     * one, so the list keeps at most one entry per id.
     */
    private static class KUIInfoBizPanel {
        private int bizPanel;
        private boolean bizPanelShow;
    }

    private static final KUIInfoManager instance = new KUIInfoManager();

    public static KUIInfoManager getInstance() {
        return instance;
    }

    /**
     * Holds the four defaults in id order 1 to 4, then any later ids in insertion order. getUIInfo
     * emits the panel array in this same order.
     */
    private final List<KUIInfoBizPanel> bizPanels = new ArrayList<>();

    private boolean fullScreen;
    private boolean initialized = false;
    private int insetLeft;
    private float density;


    /**
     * Builds every default through reset, so construction and later resets produce the same
     * starting state.
     */
    public KUIInfoManager() {
        reset();
    }

    /**
     * reset sends no event. Clearing initialized makes the next initUIInfo recompute, even when it
     * gets the same inset as before.
     */
    public void reset() {
        bizPanels.clear();

        KUIInfoBizPanel livePlayerQuality = new KUIInfoBizPanel();
        livePlayerQuality.bizPanel = LIVE_BIZ_PANEL_QUALITY;
        livePlayerQuality.bizPanelShow = false;
        bizPanels.add(livePlayerQuality);

        KUIInfoBizPanel livePlayerDanmu = new KUIInfoBizPanel();
        livePlayerDanmu.bizPanel = LIVE_BIZ_PANEL_DANMU;
        livePlayerDanmu.bizPanelShow = false;
        bizPanels.add(livePlayerDanmu);

        KUIInfoBizPanel livePlayerHotWord = new KUIInfoBizPanel();
        livePlayerHotWord.bizPanel = LIVE_BIZ_PANEL_HOT_WORD;
        livePlayerHotWord.bizPanelShow = false;
        bizPanels.add(livePlayerHotWord);

        KUIInfoBizPanel livePlayerPlayerControl = new KUIInfoBizPanel();
        livePlayerPlayerControl.bizPanel = LIVE_BIZ_PANEL_PLAYER_CONCTROL;
        livePlayerPlayerControl.bizPanelShow = false;
        bizPanels.add(livePlayerPlayerControl);

        insetLeft = 0;
        fullScreen = false;
        hotWordPanelShow = false;
        currentTopTabId = 0;

        //屏幕密度，取不到时按1处理
        density = DeviceUtils.getScreenDensity(Globals.getContext());
        density = density == 0.0f? 1.0f: density;

        previewUIRect = null;
        fullscreenUIRect = null;
        initialized = false;
    }

    /**
     * The event goes out only on a real change, so repeated calls with the same value stay silent.
     */
    public void setFullScreen(boolean fullScreen) {
        if (this.fullScreen == fullScreen) {
            return;
        }
        this.fullScreen = fullScreen;
        //screenStatusChanged
        notifyUIInfoEventToKuikly(SCREEN_STATUS_CHANGED);
    }

/*
（1）先遍历bizPanels判断是否存在bizPanel，存在即更新；不存在则新建一个bizPanel并插入到bizPanels
（2）状态有变化时触发livePanelStatusChanged事件
* */
    public void setBizPanelShow(int bizPanel, boolean bizPanelShow) {

        // Linear search by panel id, which is cheap because the list normally holds only the few
        // preloaded ids.
        KUIInfoBizPanel streamBase = null;
        for (KUIInfoBizPanel info:  bizPanels) {
            if (info.bizPanel == bizPanel) {
                streamBase = info;
                break;
            }
        }
        // An unknown id is added with the given flag, and the event is sent even when that flag is
        // false.
        if (streamBase == null) {
            streamBase = new KUIInfoBizPanel();
            streamBase.bizPanel = bizPanel;
            streamBase.bizPanelShow = bizPanelShow;
            bizPanels.add(streamBase);
            notifyUIInfoEventToKuikly(LIVE_PANEL_STATUS_CHANGED);
        } else if (streamBase.bizPanel != bizPanel || streamBase.bizPanelShow != bizPanelShow) {
            streamBase.bizPanel = bizPanel;
            streamBase.bizPanelShow = bizPanelShow;
            notifyUIInfoEventToKuikly(LIVE_PANEL_STATUS_CHANGED);
        }
    }

    public void setHotWordPanelShow(boolean hotWordPanelShow) {
        if (this.hotWordPanelShow == hotWordPanelShow) {
            return;
        }
        this.hotWordPanelShow = hotWordPanelShow;
        //触发hotWordPanelStatusChanged事件
        notifyUIInfoEventToKuikly(HOT_WORD_PANEL_STATUS_CHANGED);
    }

    public void setCurrentTopTabId(int currentTopTabId) {
        if (this.currentTopTabId == currentTopTabId) {
            return;
        }
        this.currentTopTabId = currentTopTabId;
        notifyUIInfoEventToKuikly(TOP_TAB_STATUS_CHANGED);
    }

    /**
     * Divides pixels by the float density, so fractions survive. Example: a rect with left 0, top
     * 300, right 1200 and bottom 900 at density 3 gives top 100, left 0, width 400 and height 200.
     * A null rect throws inside the try, which is caught, so an empty object is returned.
     */
    private JSONObject createRectJSONObject(Rect rect) {
        JSONObject viewFrameObject = new JSONObject();
        try {
            viewFrameObject.put(RECT_TOP, rect.top/density);
            viewFrameObject.put(RECT_LEFT, rect.left/density);
            viewFrameObject.put(RECT_WIDTH, (rect.right - rect.left)/density);
            viewFrameObject.put(RECT_HEIGHT, (rect.bottom - rect.top)/density);
        }catch (Exception e){
            e.printStackTrace();
        }
        return viewFrameObject;
    }

    /**
     * Applies the single inset to both the left and right sides, with top and bottom fixed at 0.
     * Example: insetLeft 90 at density 3 gives left 30 and right 30.
     */
    private JSONObject createInsetJSONObject(int insetLeft) {
        JSONObject viewInsetObject = new JSONObject();
        try {
            viewInsetObject.put(RECT_TOP, 0);
            viewInsetObject.put(RECT_LEFT, insetLeft/density);
            viewInsetObject.put(INSET_BOTTOM, 0);
            viewInsetObject.put(INSET_RIGHT, insetLeft/density);
        }catch (Exception e){
            e.printStackTrace();
        }
        return viewInsetObject;
    }

    /**
     * Returns early when already initialized with the same inset. So only a changed inset, or a
     * reset, makes it recompute, and a new screen size with the same inset is not picked up.
     */
    public void initUIInfo(int insetLeft) {
        Context context = Globals.getContext();
        if (context == null) {
            //上下文没准备好之前不计算
            previewUIRect = null;
            fullscreenUIRect = null;
            return;
        }
        if (initialized && insetLeft == this.insetLeft) {
            return;
        }
        previewUIRect = new UIRect();
        fullscreenUIRect = new UIRect();

        //屏幕具体像素，长边作宽，短边作高
        int[] realSize = getScreenRealSize(context);
        // Ordering the sides this way always gives a landscape layout. Example: a reading of 1080
        // by 2400 becomes width 2400 and height 1080.
        int pixelWidth = Math.max(realSize[0], realSize[1]);
        int pixelHeight = Math.min(realSize[0], realSize[1]);
        Resources resources = context.getResources();
        int tabHeight = resources.getDimensionPixelSize(R.dimen.tme_live_tab_height);
        int rightShatterWidth = resources.getDimensionPixelSize(R.dimen.tme_right_shatter_width);
        int playerChatMargin = resources.getDimensionPixelSize(R.dimen.tme_player_chat_margin);
        int playerTopMargin = resources.getDimensionPixelSize(R.dimen.tme_live_player_top_margin);
        int shatterBottomMargin = resources.getDimensionPixelSize(R.dimen.tme_live_shatter_bottom_margin);

        int tvTitleViewHeight = resources.getDimensionPixelSize(R.dimen.tme_live_player_title_height);

        // The root frame covers the whole screen. The chat rect's left edge reduces to pixelWidth
        // - insetLeft - rightShatterWidth, its right edge is pixelWidth - insetLeft, and it spans
        // the same vertical range as the tv rect.
        previewUIRect.rootRect = new Rect(0, 0, pixelWidth, pixelHeight);

        //聊天区域位于视频区域右侧
        previewUIRect.chatRect = new Rect(
                pixelWidth - insetLeft * 2 - rightShatterWidth + insetLeft - playerChatMargin + playerChatMargin
                , tabHeight + playerTopMargin
                , pixelWidth - insetLeft
                , pixelHeight - shatterBottomMargin);

        // The right edge reduces to pixelWidth - insetLeft - rightShatterWidth - playerChatMargin,
        // which is one margin left of the chat rect. Example: width 2400, inset 90, shatter 700
        // and margin 20 give a tv right edge of 1590 and a chat left edge of 1610.
        previewUIRect.tvTopBarRect = new Rect(insetLeft
                , tabHeight + playerTopMargin
                , pixelWidth - insetLeft * 2 - rightShatterWidth - playerChatMargin + insetLeft
                , tabHeight + playerTopMargin + tvTitleViewHeight);
        // The video area ends at the same bottom as the chat area. The top bar above covers its
        // first tvTitleViewHeight pixels.
        previewUIRect.tvRect = new Rect(insetLeft
                , tabHeight + playerTopMargin
                , pixelWidth - insetLeft * 2 - rightShatterWidth - playerChatMargin + insetLeft
                , pixelHeight - shatterBottomMargin);

        int previewTvBottomBarHeight = resources.getDimensionPixelSize(R.dimen.tmes_video_controller_height);
        // This reads tvRect's bottom and right, so it must be built after tvRect.
        previewUIRect.tvBottomBarRect = new Rect(insetLeft
                , previewUIRect.tvRect.bottom - previewTvBottomBarHeight
                , previewUIRect.tvRect.right
                , previewUIRect.tvRect.bottom);

        // These are shared Rect objects rather than copies, so changing one changes both layouts.
        fullscreenUIRect.rootRect = previewUIRect.rootRect;
        fullscreenUIRect.chatRect = previewUIRect.chatRect;

        int fullScreenTvTitleViewHeight = resources.getDimensionPixelSize(R.dimen.tme_live_player_title_height_fullscreen);
        int fullscreenTvBottomBarHeight = resources.getDimensionPixelSize(R.dimen.tmes_video_controller_height_fullscreen);
        fullscreenUIRect.tvTopBarRect = new Rect(0
                , 0
                , pixelWidth
                , fullScreenTvTitleViewHeight);
        // In fullscreen the video covers the whole screen and ignores the inset. The top and
        // bottom bars lie over its edges.
        fullscreenUIRect.tvRect = new Rect(0
                , 0
                , pixelWidth
                , pixelHeight);
        fullscreenUIRect.tvBottomBarRect = new Rect(0
                , pixelHeight - fullscreenTvBottomBarHeight
                , pixelWidth
                , pixelHeight);

        // The inset is stored only once both sets are complete, so the early-return check always
        // compares against the inset of the last full computation.
        this.insetLeft = insetLeft;
        initialized = true;
    }

    /**
     * 先寬，後高
     */
    public static int[] getScreenRealSize(Context mcontext) {
        // getRealMetrics measures the full display, including system bar areas, and reports width
        // and height in the current orientation.
        WindowManager windowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        return new int[]{realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels};
    }

    /**
     * If initUIInfo has not succeeded, the chosen set is null. Then the first access throws inside
     * the try, the exception is caught, and an empty object is returned. Otherwise the snapshot
     * holds five frames plus the safe area, the screen status as 1 or 0, the panel array, the
     * hot-word flag and the top tab id.
     */
    public JSONObject getUIInfo() {
        JSONObject pageDataJSON = new JSONObject();

        UIRect uiRect;
        if (fullScreen) {
            uiRect = fullscreenUIRect;
        } else {
            uiRect = previewUIRect;
        }

        try {
            JSONObject tvRect = createRectJSONObject(uiRect.tvRect);
            JSONObject chatRect = createRectJSONObject( uiRect.chatRect);
            JSONObject tvTopBarRect = createRectJSONObject(uiRect.tvTopBarRect);
            JSONObject tvBottomBarRect = createRectJSONObject(uiRect.tvBottomBarRect);
            JSONObject rootRect = createRectJSONObject(uiRect.rootRect);
            JSONObject safeArea = createInsetJSONObject( insetLeft);
            JSONObject nativeViewFrameInfoJSONObject = new JSONObject();
            nativeViewFrameInfoJSONObject.put(TV_FRAME, tvRect);
            nativeViewFrameInfoJSONObject.put(CHAT_FRAME, chatRect);
            nativeViewFrameInfoJSONObject.put(TV_TOP_BAR_FRAME, tvTopBarRect);
            nativeViewFrameInfoJSONObject.put(TV_BOTTOM_BAR_FRAME, tvBottomBarRect);
            nativeViewFrameInfoJSONObject.put(ROOT_FRAME, rootRect);
            nativeViewFrameInfoJSONObject.put(SAFE_AREA_INSET, safeArea);

            JSONObject screenStatusObject = new JSONObject();
            screenStatusObject.put(IS_FULL_SCREEN, fullScreen ? 1 : 0);

            JSONArray livePlayerStatusJSON = new JSONArray();
            for (KUIInfoBizPanel data: bizPanels) {
                JSONObject bizPanelObject = new JSONObject();
                bizPanelObject.put(BIZ_PANEL, data.bizPanel);
                bizPanelObject.put(BIZ_PANEL_SHOW, data.bizPanelShow ? 1 : 0);
                livePlayerStatusJSON.put(bizPanelObject);
            }
            JSONObject hotStreamObject = new JSONObject();
            hotStreamObject.put(HOT_WORD_SHOW, hotWordPanelShow ? 1 : 0);

            JSONObject mainTabObject = new JSONObject();
            mainTabObject.put(TOP_TAB_ID, currentTopTabId);

            pageDataJSON.put(NATIVE_VIEW_FRAME_INFO, nativeViewFrameInfoJSONObject);
            pageDataJSON.put(SCREEN_STATUS, screenStatusObject);
            pageDataJSON.put(LIVE_PANEL_STATUS, livePlayerStatusJSON);
            pageDataJSON.put(HOT_PANEL_STATUS, hotStreamObject);
            pageDataJSON.put(TOP_TAB_STATUS, mainTabObject);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return pageDataJSON;
    }

    /**
     * Each event rebuilds the whole snapshot, so listeners always get the complete current state
     * rather than just the changed field. Logging happens only under the white or debug config
     * flags, while sending happens every time.
     */
    private void notifyUIInfoEventToKuikly(String event) {
        JSONObject pageDataJSON = getUIInfo();
        if (Configs.isWhite || Configs.isDebug) {
            TMELog.d(TAG, "notifyUIInfoEventToKuikly:" + event + " pageDataJSON:" + pageDataJSON);
        }
        TMESNotifyService.sendGlobalNotify(event, pageDataJSON);
    }


}
