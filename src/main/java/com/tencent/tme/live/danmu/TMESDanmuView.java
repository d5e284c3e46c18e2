/*
 * Shows scrolling danmu on top of a BaseDanmuView by hosting a single DanmuView that fills the
 * frame. The pref getters supply the base class with the settings that the setting widgets save in
 * UserInfoPref. Changes to the show type or size recompute how many rows fit, by dividing the
 * DanmuView's inner height by the measured height of one item. addMsg hops to the main thread and
 * turns each ChatMsgBean into a DanmuData with alpha, size, padding, priority and a background
 * creator. Operation messages get a gradient background, and other messages use a drawable
 * resource.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.tools.ChatUtil;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tmes.danmu.AbsMsgBean;
import com.tencent.tmes.danmu.BaseDanmuView;
import com.tencent.tmes.danmu.DanmuData;
import com.tencent.tmes.danmu.DanmuItemView;
import com.tencent.tmes.danmu.DanmuView;
import com.tencent.tmes.danmu.ScrollDirection;
import com.tencent.tmes.danmu.ShowType;

public class TMESDanmuView extends BaseDanmuView {

    private static String TAG = "TMESDanmuView";

    private Context mContext;
    private DanmuView danmuView;

    public TMESDanmuView(Context context) {
        super(context);
        init(context);
    }

    public TMESDanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * These overrides read the same UserInfoPref keys that DanmuSeekBar, DanmuSizeBar and
     * DanmuSettingView write.
     */
    @Override
    protected int getLiveDanmuAlphaFromPref() {
        return UserInfoPref.getLiveDanmuAlpha();
    }

    @Override
    protected int getLiveDanmuSizeTypeFromPref() {
        return UserInfoPref.getLiveDanmuSizeType();
    }

    @Override
    protected int getLiveDanmuShowTypeFromPref(int defaultValue) {
        return UserInfoPref.getLiveDanmuShowType(defaultValue);
    }

    /**
     * ChatUtil.getDanmuTextSize is the same size-type mapping that measureDanmuViewMaxLines uses,
     * so the row height and the item size agree.
     */
    @Override
    protected int getLiveDanmuSizeByType(int sizeType) {
        return ChatUtil.getDanmuTextSize(sizeType);
    }

    private void init(Context context) {
        mContext = context;
        initNewDanmuView();
    }

    @Override
    public void switchScreen(boolean isFull) {
        if (!isShown()) {
            return;
        }
    }

    @Override
    public void setShowType(int type) {
        // super runs first, so the base state changes even when there is no danmuView.
        super.setShowType(type);

        if (null == danmuView ) {
            return;
        }

        try {
            // Top and bottom show at most 4 rows while keeping maxLine usable rows. Full screen
            // uses maxLine for both values.
            int maxLine = measureDanmuViewMaxLines();
            // 1: top, 2: bottom, otherwise full screen
            switch (type) {
                case 1:
                    danmuView.setShowType(ShowType.TOP);
                    danmuView.setCurrentShowTypeLines(4);
                    danmuView.setCurrentCanShowTypeLines(maxLine);
                    break;
                case 2:
                    danmuView.setShowType(ShowType.BOTTOM);
                    danmuView.setCurrentShowTypeLines(4);
                    danmuView.setCurrentCanShowTypeLines(maxLine);
                    break;
                default:
                    danmuView.setShowType(ShowType.FULL);
                    danmuView.setCurrentShowTypeLines(maxLine);
                    danmuView.setCurrentCanShowTypeLines(maxLine);
                    break;
            }
            TMELog.d(TAG, "setShowType, type" + type + " maxLine=" + maxLine);
        } catch (Exception e) {
            TMELog.d(TAG, "setShowType, Exception" + e.getMessage());
        }
    }

    /**
     * Returns the number of whole rows that fit. For example, an inner height of 300 with a 30 px
     * item and 2 px spacing gives 300 / 32 = 9, with 12 px left over logged as
     * endLineBottomMargin. It falls back to 19 when either height is 0 or less, and returns -1
     * when there is no view or an exception occurs.
     */
    private int measureDanmuViewMaxLines() {
        try {
            if (danmuView == null) {
                return -1;
            }

            int containerHeight =
                danmuView.getMeasuredHeight() - danmuView.getPaddingTop() - danmuView.getPaddingBottom();
            // The size type comes from UserInfoPref here, while the item padding below is derived
            // from mSize.
            int textHeight = measureView(ChatUtil.getDanmuTextSize(getLiveDanmuSizeTypeFromPref()));
            int tmpHeightText = (int) (textHeight + danmuView.getDanmuItemVerticalSpace());
            // 无法测量高度时默认最大行数为19
            int maxMaxLine = 19;
            int maxLine = tmpHeightText > 0 && containerHeight > 0 ? containerHeight / tmpHeightText : maxMaxLine;

            int endLineBottomMargin = containerHeight - maxLine * tmpHeightText;
            TMELog.d(TAG, "measureDanmuViewMaxLines maxLine：" + maxLine
                + "containerHeight：" + containerHeight + "endLineBottomMargin--:" + endLineBottomMargin
                + "----textHeight:" + textHeight + "danmuView.getPaddingTop():" + danmuView.getPaddingTop()
                + "----getPaddingBottom:" + danmuView.getPaddingBottom());
            return maxLine;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Measures a throwaway DanmuItemView that has the same text size and vertical padding as real
     * items. Both dimensions are UNSPECIFIED, so the result is the item's natural height.
     */
    private int measureView(float textSize) {
        DanmuItemView textView = new DanmuItemView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(0, getVerticalPaddingByTextSize(), 0, getVerticalPaddingByTextSize());

        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int textHeight = textView.getMeasuredHeight();
        return textHeight;
    }

    @Override
    public void hide() {
        // hide and pause both discard queued and displayed items, and show and resume re-add
        // nothing.
        clear();
    }

    @Override
    public void show() {

    }

    @Override
    public void pause() {
        clear();
    }

    @Override
    public void resume() {

    }

    @Override
    public void clear() {
        if (null == danmuView ) {
            return;
        }
        // Clears the waiting queue before the displayed items, unlike removeDanmu, which leaves
        // the queue intact.
        danmuView.clearWaitingTask();
        danmuView.clearAllDanmu();
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (null == danmuView ) {
            return false;
        }
        return danmuView.onSingleTapConfirmed(e);
    }

    @Override
    public void removeDanmu() {
        if (null == danmuView ) {
            return;
        }

        danmuView.clearAllDanmu();
    }

    @Override
    public void addMsg(final AbsMsgBean danmuMsgBean) {
        // Posted to the main thread because addNewDanmuMsg creates and adds views. Callers must
        // pass a ChatMsgBean, or the cast fails when the task runs.
        MainTools.getInstance().post(new Runnable() {
            @Override
            public void run() {
                addNewDanmuMsg((ChatMsgBean)danmuMsgBean);
            }
        });
    }

    @Override
    public void setSizeType(int sizeType) {
        // The row height depends on the text size, so the usable row count is measured again after
        // super updates the size state.
        super.setSizeType(sizeType);
        if (null != danmuView) {
            try {
                int maxLine = measureDanmuViewMaxLines();
                danmuView.setCurrentCanShowTypeLines(maxLine);
                danmuView.setSizeTypeChange(mSize);
            } catch (Exception e) {
                TMELog.d(TAG, "setShowType, Exception" + e.getMessage());
            }
        }
    }

    private void  initNewDanmuView() {
        danmuView = new DanmuView(getContext());
        danmuView.setEnable(true);
        danmuView.setScrollSpeedFactor(1.0f);
        // This 2 dp gap is added to each item's height when counting rows.
        danmuView.setDanmuItemVerticalSpace(DeviceUtils.dip2px(getContext(), 2));
        int paddingVertical = DeviceUtils.dip2px(getContext(), 8);
        // The 8 dp top and bottom padding is subtracted from the measured height in
        // measureDanmuViewMaxLines.
        danmuView.setPadding(0, paddingVertical, 0, paddingVertical);
        addView(danmuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        // Deferred with post because getMeasuredHeight is still 0 inside the constructor, where
        // measurement would fall back to 19 rows.
        post(this::initMaxTrackLines);
        danmuView.setOnFpsViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initMaxTrackLines() {
        if (null != danmuView) {
            // Reapplies mPositionType now that a measured height can give a real row count.
            setShowType(mPositionType);
            // Allocates 10 tracks more than the measured rows. For example, 9 rows give 19 tracks.
            int maxLine = measureDanmuViewMaxLines() + 10;
            danmuView.initMaxTrackLines(maxLine);
            TMELog.d(TAG, "initMaxTrackLines, "+" maxLine=" + maxLine);
        }
    }

    private int getVerticalPaddingByTextSize() {
        // Works out to ceil(0.2 * mSize). For example, mSize 30 gives ceil(6.0) = 6. It is shared
        // by row measurement and item padding so the two match.
        return (int) Math.ceil((mSize * 1.4f - mSize) / 2);
    }

    private void addNewDanmuMsg(ChatMsgBean danmuMsgBean) {
        if (null == danmuView || null == danmuMsgBean) {
            return;
        }
        final Context context = getContext();
        if (null == context) {
            return;
        }
        // While the view is not shown, messages are dropped rather than queued.
        if (!isShown()) {
            return;
        }

        DanmuData danmuModel = new DanmuData();
        danmuModel.setScrollDirection(ScrollDirection.R2L);
        danmuModel.setText(danmuMsgBean.danmuContent);
        // Converts mAlpha from the 0..255 scale to 0..1. For example, 51 gives 0.2.
        danmuModel.setAlpha(mAlpha / 255f);
        // A color of 0 keeps DanmuData's default text color.
        if (danmuMsgBean.danmuColor != 0) {
            danmuModel.setTextColor(danmuMsgBean.danmuColor);
        }

        danmuModel.setTextSize(mSize);
        danmuModel.setDanmuBgColor(danmuMsgBean.danmuBgColor);
        danmuModel.setShadowLayer(0f, 0f, 0f,
            context.getResources().getColor(R.color.tmes_color_player_danmu_host_outline_content));

        // Own messages get priority 1 and others get 0. Operation messages below override either
        // with 2.
        if (danmuMsgBean.isSelf) {
            danmuModel.setBackgroundResource(R.drawable.tmes_danmu_host_bg);
            danmuModel.setPriority(1);
        } else {
            danmuModel.setBackgroundResource(R.color.tme_transparent);
            danmuModel.setPriority(0);
        }

        boolean isOperationMsg = danmuMsgBean.backgroundType == 7;
        if (isOperationMsg) {
            danmuModel.setPriority(2);
            danmuModel.setLeftPadding(0);
            danmuModel.setRightPadding(DeviceUtils.dip2px(context, 20));
            danmuModel.setTopPadding(0);
            danmuModel.setBottomPadding(0);
        } else {
            // Horizontal padding is twice the vertical padding. For example, mSize 30 gives 12 on
            // the left and right and 6 on the top and bottom.
            danmuModel.setLeftPadding(getVerticalPaddingByTextSize() * 2);
            danmuModel.setRightPadding(getVerticalPaddingByTextSize() * 2);
            danmuModel.setTopPadding(getVerticalPaddingByTextSize());
            danmuModel.setBottomPadding(getVerticalPaddingByTextSize());
        }

        // The lambda captures isOperationMsg, so DanmuView rebuilds each item's background using
        // the type chosen at creation.
        danmuModel.setBackgroundDrawableCreator((danmu, view) -> {
            return getBackgroundDrawable(danmu, view, isOperationMsg);
        });

        danmuView.addDanmu(danmuModel);
    }

    private Drawable getBackgroundDrawable(DanmuData danmu, DanmuItemView view, boolean isOperationMsg) {
        if (isOperationMsg) {
            return getOperationMsgBgDrawable(danmu, view);
        }

        Resources resources = getResources();
        if (resources != null) {
            // Loads the resource chosen above, either the host background or transparent. If there
            // are no Resources, it falls back to plain transparent.
            return resources.getDrawable(danmu.getBackgroundResource());
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /**
     * danmuBgColor is a comma-separated list of hex colors, and entries without a leading '#' get
     * one. For example, "ff0000,#00ff00" becomes two stops painted left to right. An empty string
     * or an unparsable entry becomes transparent.
     */
    private static Drawable getOperationMsgBgDrawable(DanmuData danmuData, DanmuItemView view) {
        if (danmuData == null || TextUtils.isEmpty(danmuData.getDanmuBgColor())) {
            //透明色
            return new ColorDrawable(Color.TRANSPARENT);
        }
        String[] colorsHexArray = danmuData.getDanmuBgColor().split(",");
        if (colorsHexArray == null || colorsHexArray.length == 0) {
            //透明色
            return new ColorDrawable(Color.TRANSPARENT);
        }
        int[] colors = new int[colorsHexArray.length];
        for (int j = 0; j < colorsHexArray.length; j++) {
            String tmpStr = colorsHexArray[j];
            tmpStr = tmpStr.startsWith("#") ? tmpStr : "#" + tmpStr;
            try {
                int color1 = Color.parseColor(tmpStr);
                colors[j] = color1;
            } catch (Exception e) {
                //透明色
                colors[j] = Color.TRANSPARENT;
            }
        }
        // A single color is doubled into a two-stop gradient, which draws it as a solid fill.
        GradientDrawable gradientDrawable = colors.length == 1
            ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] {colors[0], colors[0]})
            : new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners. Only the left corners are rounded, using half the item's measured height, or 20
        // when there is no view.
        float rounding =view != null ? view.getMeasuredHeight() / 2f : 20;
        float[] borderRadius = new float[]{rounding, rounding, 0, 0, 0, 0, rounding, rounding};
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(borderRadius);
        return gradientDrawable;
    }
}
