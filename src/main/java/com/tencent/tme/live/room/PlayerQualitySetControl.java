/*
 * Shows an overlay that lists the available video qualities, marks the one playing and reports
 * what the user picks. setPlayVideoInfo copies the given list, reverses it and loads it into
 * mVideoInfoList, which the adapter renders row by row. Tapping a row or its tab view hides the
 * panel and calls select. select records the entry, saves its definition through UserInfoPref,
 * tells the QualityCallback and re-renders. Entries are matched by their definition string, not by
 * object identity.
 */
package com.tencent.tme.live.room;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.view.adapter.LinearLayoutAdapter;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.player.TMESVideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频分辨率设置控制器
 */
public class PlayerQualitySetControl extends FrameLayout {
    /**
     * The adapter is built with this list instance, so the list is only changed in place
     * (clear/addAll) and never replaced.
     */
    private final List<TMESVideoInfo> mVideoInfoList = new ArrayList<>();
    private QualityCallback mQualityCallback;
    private LinearLayoutAdapter<TMESVideoInfo> mQualityAdapter;
    private LinearLayout mListView;
    /**
     * This is the entry shown as checked. A row counts as current when its definition equals this
     * entry's definition.
     */
    private TMESVideoInfo mPlayVideoInfo;

    public PlayerQualitySetControl(Context context) {
        super(context);
        initViews();
    }

    public PlayerQualitySetControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // With attachToRoot set to true, inflate returns the root passed in, so parent is this
        // control itself. Any click on the panel that a row does not handle hides it at once.
        FrameLayout parent = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.tme_player_quality_view,
          this, true);
        parent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideImmediately();
            }
        });
        mListView = parent.findViewById(R.id.list_layout);
        initAdapter();
    }

    private void initAdapter() {
        mQualityAdapter = new LinearLayoutAdapter<TMESVideoInfo>(mVideoInfoList, mListView) {
            @Override
            public View getView(View convertView, int position, final TMESVideoInfo videoInfo) {
                // A recycled row view is reused, and a new one is inflated only when none is
                // passed in.
                if (convertView == null) {
                    convertView = LayoutInflater.from(PlayerQualitySetControl.this.getContext()).inflate(R.layout.tme_player_quality_item,
                      mListView, false);
                }
                // An entry with no definition is returned as a bare row with no text or listeners
                // bound, so it cannot be selected.
                if (videoInfo == null || TextUtils.isEmpty(videoInfo.definition)) {
                    return convertView;
                }
                // For example, if "hd" is playing, only the row whose definition is "hd" gets the
                // active text colour and a checked tab.
                boolean isCheck = mPlayVideoInfo != null && mPlayVideoInfo.definition != null
                  && mPlayVideoInfo.definition.equals(videoInfo.definition);

                final View topLine = convertView.findViewById(R.id.top_line);
                // The top divider shows only on the first row.
                topLine.setVisibility(position == 0 ? VISIBLE : GONE);

                TextView contentView = convertView.findViewById(R.id.txt_content);
                contentView.setText(videoInfo.desc);
                contentView.setTextColor(PlayerQualitySetControl.this.getResources().getColor(isCheck ?
                  R.color.tmes_color_player_setting_act_content :
                  R.color.tmes_color_player_setting_content));
                TMETabView tabView = convertView.findViewById(R.id.img_select);
                tabView.setCheck(isCheck);
                tabView.setOnCheckChangeListener(new TMETabView.OnCheckChangeListener() {
                    @Override
                    public void onCheckedChanged(int index, boolean checked) {
                        // Only a change to checked counts as a pick. Unchecking does nothing.
                        if (checked) {
                            hide();
                            select(videoInfo);
                        }
                    }
                });

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The panel is hidden before select runs, so it closes even when the user
                        // taps the quality that is already playing.
                        hide();
                        select(videoInfo);
                    }
                });
                return convertView;
            }

        };
    }

    /**
     * 显示
     */
    public void show() {
        setVisibility(VISIBLE);
        if (mQualityCallback != null) {
            mQualityCallback.show();
        }
    }

    /**
     * 立刻隐藏
     */
    public void hideImmediately() {
        hide(0);
    }

    /**
     * 隐藏
     */
    public void hide() {
        hide(500);
    }

    /**
     * Only the visibility change waits for the delay. The callback's hide fires at once, even when
     * the view is still visible for up to 500 ms.
     */
    private void hide(long delay) {
        if (delay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                }
            }, delay);
        } else {
            setVisibility(GONE);
        }

        if (mQualityCallback != null) {
            mQualityCallback.hide();
        }
    }

    /**
     * 选择
     *
     * @param videoInfo 新的分辨率视频信息
     */
    private void select(TMESVideoInfo videoInfo) {
        // Picking the definition already playing returns here, so nothing is saved, no callback
        // fires and nothing is redrawn.
        if (mPlayVideoInfo != null && TextUtils.equals(mPlayVideoInfo.definition, videoInfo.definition)) {
            return;
        }
        mPlayVideoInfo = videoInfo;

        // The choice is saved before the callback runs.
        UserInfoPref.saveLiveQuality(videoInfo.definition);

        if (mQualityCallback != null) {
            mQualityCallback.quality(videoInfo);
        }
        if (mQualityAdapter != null) {
            mQualityAdapter.notifyDataSetChanged();
        }
    }

    public void setPlayVideoInfo(List<TMESVideoInfo> infos, TMESVideoInfo playVideoInfo) {
        // A null or empty input is ignored, and the previous list and playing entry stay as they
        // were.
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Reversing a copy leaves the caller's list unchanged. For example, an input of [a, b, c]
        // is shown as c, b, a.
        List<TMESVideoInfo> result = new ArrayList<>(infos);
        try {
            //列表倒序显示
            Collections.reverse(result);
        } catch (Exception e) {
            TMELog.e("PlayerQualitySetControl.setPlayVideoInfo", e);
        }
        // The playing entry is set before the list is refreshed, so the redraw marks the right
        // row.
        mPlayVideoInfo = playVideoInfo;
        mVideoInfoList.clear();
        mVideoInfoList.addAll(result);
        if (mQualityAdapter != null) {
            mQualityAdapter.notifyDataSetChanged();
        }
    }

    public void setQualityCallback(QualityCallback qualityCallback) {
        mQualityCallback = qualityCallback;
    }

    /**
     * 分辨率回调类
     */
    public interface QualityCallback {
        void show();

        void hide();

        /**
         * 分辨率变更后回调
         *
         * @param videoInfo 选择的分辨率信息
         */
        void quality(TMESVideoInfo videoInfo);
    }
}
