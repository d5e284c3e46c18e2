/*
 * Builds the danmu settings panel, which holds three position tabs, a DanmuSizeBar, a DanmuSeekBar
 * and a plugin-version label. At startup the saved show type is restored silently. After that,
 * checking a tab checks that tab alone, notifies SettingCallBack and saves the type. The size and
 * alpha widgets save their own values, and this panel only forwards their events to the same
 * SettingCallBack. show and hide toggle visibility and notify the callback, and a tap on the panel
 * that no child consumes hides it.
 */
package com.tencent.tme.live.danmu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.UserInfoPref;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tmes.tkuikly.KuiklyConfigInfo;

public class DanmuSettingView extends FrameLayout implements TMETabView.OnCheckChangeListener {
    private TMETabView mFullTabImage;
    private TMETabView mUpTabImage;
    private TMETabView mDownTabImage;
    private TextView mVersionsView;

    private SettingCallBack mSettingCallback;

    public DanmuSettingView(Context context) {
        super(context);
        initViews(context);
    }

    public DanmuSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // With attachToRoot set to true, inflate returns this panel itself, so the click listener
        // is installed on the whole panel.
        View view = LayoutInflater.from(context).inflate(R.layout.tme_danmu_setting_view, this, true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        mFullTabImage = (TMETabView) view.findViewById(R.id.img_full_screen);
        mFullTabImage.setOnCheckChangeListener(this);

        mUpTabImage = (TMETabView) view.findViewById(R.id.img_up_screen);
        mUpTabImage.setOnCheckChangeListener(this);

        mDownTabImage = (TMETabView) view.findViewById(R.id.img_down_screen);
        mDownTabImage.setOnCheckChangeListener(this);
        // Defaults to 0, which is full screen. Passing false restores the tab state without
        // notifying the callback or saving it again.
        int lastType = UserInfoPref.getLiveDanmuShowType(0);
        selectShowType(lastType, false);

        DanmuSizeBar mDanmuSizeBar = (DanmuSizeBar) view.findViewById(R.id.danmu_size_bar);
        // mSettingCallback is read when the event fires, so setSettingCallback may be called after
        // construction. Events that arrive while it is null are dropped, although DanmuSizeBar has
        // already saved the size.
        mDanmuSizeBar.setSizeTypeCallback(new DanmuSizeBar.SizeCallback() {
            @Override
            public void size(int sizeType) {
                if (null != mSettingCallback) {
                    mSettingCallback.size(sizeType);
                }
            }
        });

        DanmuSeekBar mDanmuSeekBar = view.findViewById(R.id.danmu_seek_bar);
        // By the time this fires, DanmuSeekBar has already saved the alpha, and a release at 0
        // arrives here as DEFAULT_DANMU_ALPHA.
        mDanmuSeekBar.setCallback(new DanmuSeekBar.Callback() {
            @Override
            public void progress(int alpha) {
                if (null != mSettingCallback) {
                    mSettingCallback.alpha(alpha);
                }
            }
        });

        mVersionsView = findViewById(R.id.plugin_version);
        updatePluginVersions();

    }

    private void updatePluginVersions() {
        // Returns without doing anything when the layout has no plugin_version view.
        if (mVersionsView == null) {
            return;
        }
        // Combines fixed sdk fields with the version and commit id currently reported by
        // KuiklyConfigInfo.
        String versions = String.format("sdk:v%s code:%s res:%s\nkuikly:v%s code:%s", 10160302, "cdadf571",
            "a89a389", KuiklyConfigInfo.getInstance().getVersion(),
            KuiklyConfigInfo.getInstance().getCommitId());
        mVersionsView.setText(versions);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (null != mSettingCallback) {
            mSettingCallback.show();
        }
        // The label is rebuilt on every show, so it reflects KuiklyConfigInfo at that moment
        // rather than at construction.
        updatePluginVersions();
    }

    public void hide() {
        setVisibility(GONE);
        if (null != mSettingCallback) {
            mSettingCallback.hide();
        }
    }

    // 0: full screen, 1: top, 2: bottom
    private void selectShowType(int showType, boolean isCallback) {
        // For 0, 1 or 2 exactly one tab ends up checked. Any other value leaves all three
        // unchecked.
        boolean isFullCheck = showType == 0;
        boolean isUpCheck = showType == 1;
        boolean isDownCheck = showType == 2;
        mFullTabImage.setCheck(isFullCheck);
        mUpTabImage.setCheck(isUpCheck);
        mDownTabImage.setCheck(isDownCheck);
        // The callback runs before the save, so a receiver that reads
        // UserInfoPref.getLiveDanmuShowType inside showType still gets the previous type.
        if (isCallback) {
            if (null != mSettingCallback) {
                mSettingCallback.showType(showType);
            }
            UserInfoPref.saveLiveDanmuShowType(showType);
        }
    }

    public void setSettingCallback(SettingCallBack callback) {
        mSettingCallback = callback;
    }

    @Override
    public void onCheckedChanged(int viewId, boolean check) {
        // Unchecks are ignored, so only the tab that becomes checked drives the change. Ids other
        // than the three tabs are also ignored.
        if (check) {
            if (viewId == R.id.img_full_screen) {
                selectShowType(0, true);
            } else if (viewId == R.id.img_up_screen) {
                selectShowType(1, true);
            } else if (viewId == R.id.img_down_screen) {
                selectShowType(2, true);
            }
        }
    }

    /**
     * showType receives 0 to 2, size receives the 1 to 3 types from DanmuSizeBar, and alpha
     * receives 1 to 255 from DanmuSeekBar.
     */
    public interface SettingCallBack {
        void show();
        void hide();
        void size(int sizeType);
        void showType(int showType);
        void alpha(int progress);
    }
}
