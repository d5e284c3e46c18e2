/*
 * Danmu view that hosts a DanmakuSurfaceView inside this layout and turns ChatMsgBean messages
 * into live scrolling danmakus. init builds the DanmakuContext with a row limit, overlap
 * prevention and BackgroundCacheStuffer, then prepares the surface with an empty parser. Drawing
 * starts only from the prepared callback. The overridden hooks feed alpha, size and show-type
 * preferences from UserInfoPref and ChatUtil to the base class, which holds mAlpha, mSize,
 * mPositionType and mSizeType. setShowType and switchScreen reconfigure the context at runtime,
 * and the lifecycle methods forward to the surface view.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.tme.danmaku.controller.DrawHandler;
import com.tencent.tme.danmaku.danmaku.model.BaseDanmaku;
import com.tencent.tme.danmaku.danmaku.model.DanmakuTimer;
import com.tencent.tme.danmaku.danmaku.model.Duration;
import com.tencent.tme.danmaku.danmaku.model.android.BaseCacheStuffer;
import com.tencent.tme.danmaku.danmaku.model.android.DanmakuContext;
import com.tencent.tme.danmaku.danmaku.model.android.Danmakus;
import com.tencent.tme.danmaku.danmaku.parser.BaseDanmakuParser;
import com.tencent.tme.danmaku.ui.widget.DanmakuSurfaceView;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.tools.ChatUtil;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tmes.danmu.AbsMsgBean;
import com.tencent.tmes.danmu.BaseDanmuView;

import java.util.HashMap;

public class BiliBiliDanmuView extends BaseDanmuView {
    private static String TAG = "BiliBiliDanmuView";

    /**
     * Stays null until init assigns it, which is why setShowType checks for null.
     */
    private DanmakuContext mDanmakuContext;    // 管理弹幕的类
    private BaseDanmakuParser mDanmaParser;    // 弹幕解析
    private DanmakuSurfaceView mDanmakuSurfaceView;

    public BiliBiliDanmuView(Context context) {
        super(context);
        init(context);
    }

    public BiliBiliDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected int getLiveDanmuAlphaFromPref() {
        return UserInfoPref.getLiveDanmuAlpha();
    }

    @Override
    protected int getLiveDanmuSizeTypeFromPref() {
        return UserInfoPref.getLiveDanmuSizeType();
    }

    @Override
    protected int getLiveDanmuShowTypeFromPref(int type) {
        return UserInfoPref.getLiveDanmuShowType(type);
    }

    @Override
    protected int getLiveDanmuSizeByType(int sizeType) {
        return ChatUtil.getDanmuTextSize(sizeType);
    }

    private void init(Context context) {
        mContext = context;

        mDanmakuSurfaceView = new DanmakuSurfaceView(mContext);
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(false);

        //1.将SV添加到界面中心
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(mDanmakuSurfaceView, layoutParams);

        // 设置最大行数
        HashMap<Integer, Integer> maxLinesColumn = new HashMap<Integer, Integer>();
        // Key 1 is the scrolling type; 20 rows is the initial limit, before setShowType below
        // overrides it.
        maxLinesColumn.put(1, 20); // 滚动弹幕最大显示20行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(1, true);
        //2.创建上下文
        mDanmakuContext = DanmakuContext.create();
        // Temporary setting; the setShowType call at the end of init replaces it for show types 0,
        // 1 and 2.
        mDanmakuContext.alignBottom(true);
        //3.为DanmakuContext配置一些信息
        mDanmakuContext.setDanmakuStyle(2, 5)    //设置弹幕样式为描边，描边宽度为5
                .setDuplicateMergingEnabled(false)  //设置是否启用合并重复弹幕
                .setScrollSpeedFactor(1f)           //设置弹幕滚动速度系数,只对滚动弹幕有效
                .setScaleTextSize(1f)               //设置文本缩放
                .setCacheStuffer(new BackgroundCacheStuffer(), mCacheStufferAdapter) //缓存
                .setMaximumLines(maxLinesColumn)    //设置在屏幕最大显示行数，可限制每一种类型同时显示的行数
                .preventOverlapping(overlappingEnablePair); // 弹幕重叠

        //4.解析数据
        mDanmaParser = createParser();// 创建和初始化解析器
        mDanmakuSurfaceView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void prepared() {
                // The callback is registered before prepare is called, so this start cannot be
                // missed when preparation completes.
                if (mDanmakuSurfaceView != null) {
                    mDanmakuSurfaceView.start(); //准备完毕开始绘制
                }
            }
        });

        mDanmakuSurfaceView.prepare(mDanmaParser, mDanmakuContext);
        mDanmakuSurfaceView.enableDanmakuDrawingCache(true); //开启弹幕缓存

        // Reapplies the stored position type now that the context exists. For example, type 0
        // gives 20 rows aligned to the top; any other value outside 0 to 2 keeps the settings made
        // above.
        setShowType(mPositionType);
    }

    private BaseDanmakuParser createParser() {
        return new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        };
    }


    /**
     * Type 0 shows 20 scrolling rows aligned to the top, type 1 shows 4 rows aligned to the top,
     * and type 2 shows 4 rows aligned to the bottom. Other values are stored only.
     */
    @Override
    public void setShowType(int type) {
        mPositionType = type;
        if(mDanmakuContext == null){
            return;
        }
        HashMap<Integer, Integer> maxLinesColumn = new HashMap<Integer, Integer>();
        switch (type) {
            case 0:
                // 全部显示
                maxLinesColumn.put(1, 20); // 滚动弹幕最大显示20行
                mDanmakuContext.setMaximumLines(maxLinesColumn);
                mDanmakuContext.alignBottom(false);

                break;
            case 1:
                // 中间到顶部
                maxLinesColumn.put(1, 4); // 滚动弹幕最大显示4行
                mDanmakuContext.setMaximumLines(maxLinesColumn);
                mDanmakuContext.alignBottom(false);
                break;
            case 2:
                //固定在底部
                maxLinesColumn.put(1, 4); // 滚动弹幕最大显示4行
                mDanmakuContext.setMaximumLines(maxLinesColumn);
                mDanmakuContext.alignBottom(true);
                break;
        }
    }


    /**
     * Read by addMsg to choose how long each danmaku stays on screen.
     */
    private boolean isFullScreen = false;

    @Override
    public void switchScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        // While the view is not shown, only the flag is stored, so the speed and size update waits
        // for a later call made while it is shown.
        if(!isShown()){
            return;
        }

        if(isFullScreen){
            mDanmakuContext.setScrollSpeedFactor(1.2f);
        }else {
            mDanmakuContext.setScrollSpeedFactor(1f);
        }

        // Reapplies the current size through the base class, then removes every danmaku already on
        // screen.
        setSizeType(mSizeType);
        removeDanmu();
    }

    @Override
    public void show() {
        if (mDanmakuSurfaceView != null) {
            mDanmakuSurfaceView.show();
        }
    }

    @Override
    public void hide() {
        if (mDanmakuSurfaceView != null) {
            mDanmakuSurfaceView.hide();

        }
    }

    @Override
    public void pause() {
        // Pausing also clears the surface, so a resumed view starts empty. Both steps are skipped
        // before preparation.
        if (mDanmakuSurfaceView != null && mDanmakuSurfaceView.isPrepared()) {
            mDanmakuSurfaceView.pause();
            mDanmakuSurfaceView.clear();
        }
    }

    @Override
    public void resume() {
        // Resumes only a prepared surface that is actually paused.
        if (mDanmakuSurfaceView != null && mDanmakuSurfaceView.isPrepared() && mDanmakuSurfaceView.isPaused()) {
            mDanmakuSurfaceView.resume();
        }
    }

    @Override
    public void clear() {
        if (mDanmakuSurfaceView != null && mDanmakuSurfaceView.isPrepared()) {
            mDanmakuSurfaceView.clear();
        }
    }

    @Override
    public void destroy() {
        if (mDanmakuSurfaceView != null) {
            mDanmakuSurfaceView.release();
        }
    }

    @Override
    public void removeDanmu() {
        if (mDanmakuSurfaceView != null) {
            mDanmakuSurfaceView.removeAllDanmakus(true);
        }
    }

    @Override
    public void addMsg(AbsMsgBean msg) {
        // The cast expects a ChatMsgBean; another AbsMsgBean subtype throws ClassCastException.
        // The danmaku is created before the null checks, and a message with no content is dropped.
        ChatMsgBean chatMsgBean = (ChatMsgBean) msg;
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(1);
        if(danmaku == null || chatMsgBean == null || chatMsgBean.danmuContent == null){
            return;
        }
        danmaku.isLive = true;
        // Full-screen danmakus stay 9.5 s versus 7 s, to match the 1.2 speed factor set in
        // switchScreen.
        long durationTime = isFullScreen ? 9500L :7000L;
        danmaku.duration = new Duration(durationTime);
        danmaku.alpha = mAlpha; //设置弹幕透明度

        danmaku.text = chatMsgBean.danmuContent;

        danmaku.textColor = chatMsgBean.danmuColor;
        danmaku.textShadowColor = getContext().getResources().getColor(R.color.tmes_color_player_danmu_shadow_content);

        danmaku.textSize = mSize;
        danmaku.backgroundType = chatMsgBean.backgroundType;
        danmaku.color_bg = chatMsgBean.danmuBgColor;

        // Own messages get priority 1, host background and outline colors scaled by alpha, 6 dp
        // side padding and vertical padding of ceil(0.2 × mSize); for example, mSize 40 gives
        // ceil(8.0) = 8. The type is forced to 8, which the stuffer draws with square corners from
        // color_bg.
        if(chatMsgBean.isSelf){
            danmaku.priority = 1;
            danmaku.int_color_bg = DeviceUtils.getColorWithAlpha(mAlpha/255f,getContext().getResources().getColor(R.color.tmes_color_player_danmu_host_bg_content));
            danmaku.borderColor = DeviceUtils.getColorWithAlpha(mAlpha/255f,getContext().getResources().getColor(R.color.tmes_color_player_danmu_host_outline_content));
            danmaku.leftPadding = DeviceUtils.dip2px(mContext, 6); //左padding
            danmaku.rightPadding = DeviceUtils.dip2px(mContext, 6); //右padding

            double v = Math.ceil((mSize * 1.4f - mSize) / 2.0f);
            danmaku.topBottomPadding = (int)v; //上下padding
            danmaku.backgroundType = 8;
        }else {
            danmaku.rightPadding = chatMsgBean.danmuRightPadding;//右padding
            danmaku.leftPadding = chatMsgBean.danmuLeftPadding; //左padding
            danmaku.topBottomPadding = chatMsgBean.danmuTopBottomPadding; //上下padding
            danmaku.priority = 0;
        }

        // Checks the message's original type, so a self message that arrived as type 7 still gets
        // priority 2 even though its danmaku type was changed to 8.
        if(chatMsgBean.backgroundType == 7){
            danmaku.priority = 2;
        }

        danmaku.isBitmap = false;
        // Scheduled 100 ms after the surface's current time, so it enters on the next frames.
        danmaku.time = mDanmakuSurfaceView.getCurrentTime() + 100L;
        mDanmakuSurfaceView.addDanmaku(danmaku);
    }

    /**
     * No-op proxy: prepareDrawing and releaseResource do nothing for any danmaku.
     */
    private final BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {

        }
    };
}
