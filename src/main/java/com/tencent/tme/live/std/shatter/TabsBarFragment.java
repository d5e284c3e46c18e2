/*
 * Shows a top tab bar built from the tab list in global config, and switches between a live
 * fragment and a web view fragment when a tab is selected. On setup it filters the cached tab
 * list, picks a default tab, and then asks HttpRepos for a fresh list, which redraws the bar only
 * if no cached list existed. Selecting a tab goes through the adapter's setSelectTab, which styles
 * the tab, reports the change and calls launch to hide one fragment and show the other.
 * setLiveFragment and setWebViewFragment must be called before any switch, or the switch does
 * nothing. Tab stay time is measured from tabShowStartTime, which is set on resume and on tab
 * change, and is reported and cleared on pause, destroy or finish.
 */
package com.tencent.tme.live.std.shatter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.TVTabInfo;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.framework.shatter.BaseNotifyFragment;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.tools.SchemaDispatcher;
import com.tencent.tme.live.framework.tools.TextUtil;
import com.tencent.tme.live.framework.view.adapter.TabLayoutAdapter;
import com.tencent.tme.live.framework.view.base.BgWebDialog;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.live.std.repo.HttpRepos;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.notch.core.NotchProperty;
import com.tencent.tme.tools.DeviceUtils;
import com.tencent.tmes.live.wx.WxCommunityManager;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;

import java.util.ArrayList;
import java.util.List;

public class TabsBarFragment extends BaseNotifyFragment {
    public static final String TAG = "TabsBarFragment";
    private LiveFragment mLiveFragment;
    private WebViewFragment mWebViewFragment;
    private LinearLayout mLinearLayout;
    private final List<TVTabInfo> mList = new ArrayList<>();
    private TabLayoutAdapter<TVTabInfo> mTabInfoTabLayoutAdapter;
    private View mRootView;
    /**
     * -1 means no tab has been launched yet, so the first selection, even of index 0, passes the
     * same-index check in launch.
     */
    private int mCurrentIndex = -1;
    private int mCurrentTabId = -1;
    private View mClose;
    private View mFeedBack;
    /**
     * The last selected tab. reportTabChange reads it as the previous tab before launch overwrites
     * it.
     */
    private TVTabInfo mCurrentTabInfo;
    // 统计tab入口停留时间
    private long tabShowStartTime = 0;
    /**
     * Stays true until the first reportTabChange call, so the initial default selection only
     * restarts the timer and is not reported as a change.
     */
    private boolean initialTabSelected = true;

    public void setLiveFragment(LiveFragment liveFragment) {
        this.mLiveFragment = liveFragment;
    }

    public void setWebViewFragment(WebViewFragment webViewFragment) {
        this.mWebViewFragment = webViewFragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tmes_live_tabbar_fragment;
    }

    @Override
    protected void bindViews(View view) {
        mRootView = view;
        mLinearLayout = view.findViewById(R.id.tabs_layout);
        mFeedBack = view.findViewById(R.id.tab_feedback);
        mClose = view.findViewById(R.id.img_close);
    }

    @Override
    protected void setViews() {
        // Both events are subscribed, but onNotify reacts only to enterLiveConfigRefresh.
        addEvent("initConfigRefresh");
        addEvent("enterLiveConfigRefresh");
        mTabInfoTabLayoutAdapter = new TabLayoutAdapter<TVTabInfo>(mList, mLinearLayout) {
            @Override
            public void setSelectTab(View tabView, TVTabInfo tab, int index) {
                TMETabView tmeTabView = tabView.findViewById(R.id.tab_bg);
                tmeTabView.setCheck(true);
                if (TextUtil.isHttpUrl(tab.actBack)) {
                    tmeTabView.displayImage(tab.actBack);
                } else {
                    if (tab.isMatchTab()) {
                        tmeTabView.setImageResource(R.drawable.tmes_img_top_tabbar_live_act_bg);
                    } else {
                        tmeTabView.setImageResource(R.color.tme_transparent);
                    }
                }
                KUIInfoManager.getInstance().setCurrentTopTabId(tab.id);
                // Must run before launch, because reportTabChange takes the previous tab from
                // mCurrentTabInfo, which launch replaces.
                reportTabChange(tab);
                launch(index, tab);
            }

            @Override
            public void setUnSelectTab(View tabView, TVTabInfo tab, int index, int selectIndex) {
                TMETabView tmeTabView = tabView.findViewById(R.id.tab_bg);
                tmeTabView.setCheck(false);
                if (TextUtil.isHttpUrl(tab.back)) {
                    tmeTabView.displayImage(tab.back);
                } else {
                    if (tab.isMatchTab()) {
                        tmeTabView.setImageResource(R.drawable.tmes_img_top_tabbar_live_bg);
                    } else {
                        tmeTabView.setImageResource(R.color.tme_transparent);
                    }
                }
            }

            @Override
            public View getView(View convertView, int index, TVTabInfo tab) {
                // Reuses convertView when given. It returns null without inflating when the
                // fragment has no activity.
                View tabView = convertView;
                if (tabView == null) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        TMELog.d(TAG, "getView, mContext is null");
                        return null;
                    }
                    tabView = LayoutInflater.from(activity).inflate(R.layout.tme_titlebar_tab_item, mLinearLayout, false);
                }
                TMETabView tmeTabView = tabView.findViewById(R.id.tab_bg);
                tmeTabView.setTouchable(false);
                // The tab object is stored as the view's tag.
                tabView.setTag(tab);
                return tabView;
            }
        };
        // Order matters: the cached list is shown at once, and loadData then only refreshes
        // config, or fills the bar if there was no cache.
        initFeedBack();
        usePreLoadTabList();
        loadData();

        mClose.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                NotifyEvent.publish("exitTv");
            }
        });
    }

    /**
     * Also runs on enterLiveConfigRefresh, so visibility follows the current config and the click
     * listener is replaced each time.
     */
    private void initFeedBack() {
        final String feedbackUrl = Globals.getGlobalConfigSafe().getTVConfigs().feedbackUrl;
        if (TextUtils.isEmpty(feedbackUrl)) {
            mFeedBack.setVisibility(View.GONE);
        } else {
            mFeedBack.setVisibility(View.VISIBLE);
            // deviceType为2时调整feedback右边距
            if (Globals.getGameBeanSafe().deviceType == 2) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mFeedBack.getLayoutParams();
                if (layoutParams != null && mFeedBack.getContext() != null) {
                    // With deviceType 2 the button gets a 113 dp right margin, converted to pixels
                    // for the current density.
                    layoutParams.rightMargin = DeviceUtils.dip2px(mFeedBack.getContext(), 113.0F);
                }
            }
        }
        // 用户反馈点击
        mFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                ReportBiz.reportClickAction("UserFeedback", ReportBiz.getEnterTVTime());
                // A value that starts with "http" in any case opens in a BgWebDialog; any other
                // value is passed to SchemaDispatcher as a schema.
                if (feedbackUrl != null && feedbackUrl.toLowerCase().startsWith("http")) {
                    new BgWebDialog(v.getContext(), feedbackUrl).show();
                } else {
                    SchemaDispatcher.dispatcherSchema(v.getContext(), feedbackUrl);
                }
            }
        });
    }

    /**
     * Does nothing when the global list is null or empty. Otherwise it keeps only match tabs and
     * tabs whose back and actBack are both http URLs.
     */
    private void usePreLoadTabList() {
        List<TVTabInfo> tabList = Globals.getGlobalConfigSafe().getTabList();
        if (tabList != null && tabList.size() > 0) {
            mList.clear();
            for (TVTabInfo tabInfo : tabList) {
                if (tabInfo.isMatchTab() || (TextUtil.isHttpUrl(tabInfo.back) && TextUtil.isHttpUrl(tabInfo.actBack))) {
                    mList.add(tabInfo);
                }
            }
            int index = getDefaultIndex();
            TMELog.d(TAG, "usePreLoadTabList defaultIndex=" + index);
            mTabInfoTabLayoutAdapter.setDefaultSelect(index);
            mTabInfoTabLayoutAdapter.notifyDataSetChanged();
            // getDefaultIndex returns 0 even when filtering left mList empty, so the index is
            // checked before reading the entry tab.
            if (index < mList.size()) {
                ReportBiz.reportEnterTVInfo(mList.get(index).id);
            }
        }
    }

    private void loadData() {
        // The list is read before the request so the callback can tell whether a cached list
        // existed when loading began.
        final List tabs = Globals.getGlobalConfigSafe().getTabList();
        HttpRepos.getTvTabList(new HttpRepos.ReposListener<List<TVTabInfo>>() {
            @Override
            public void callback(List<TVTabInfo> tabList) {
                // An empty response leaves the stored config unchanged.
                if (!tabList.isEmpty()) {
                    Globals.getGlobalConfigSafe().setTabList(tabList);
                    // 如果之前没有有效的配置List, 显示最新的配置数据
                    if (tabs == null || tabs.size() == 0) {
                        usePreLoadTabList();
                    }
                }
            }
        });
    }

    /**
     * Returns the first tab that is either a match tab (only when launched via fromPopTvLaunch) or
     * marked isDefault, in list order, and 0 if none is. Example: for [web, match, web isDefault]
     * it returns 1 with fromPopTvLaunch and 2 without.
     */
    private int getDefaultIndex() {
        int index = 0;
        for (int i = 0; i < mList.size(); i++) {
            TVTabInfo tabInfo = mList.get(i);
            if (Globals.getGameBeanSafe().fromPopTvLaunch && tabInfo.isMatchTab()) {
                index = i;
                break;
            }
            if (tabInfo.isDefault) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void adapterNotchUI() {
        NotchProperty mNotchProperty = Globals.mNotchProperty;
        // Pads the left and right of the root view by the notch height, and only on notched
        // screens.
        if (mNotchProperty != null && mNotchProperty.isNotch()) {
            int notchHeight = mNotchProperty.getNotchHeight();
            if (mRootView != null) {
                mRootView.setPadding(notchHeight, 0, notchHeight, 0);
            }
        }
    }

    private void launch(int index, TVTabInfo tabInfo) {
        // Updated even when the index is unchanged, but reselecting the current index does not
        // relaunch.
        mCurrentTabInfo = tabInfo;
        if (mCurrentIndex == index) {
            return;
        }
        mCurrentIndex = index;
        mCurrentTabId = tabInfo.id;
        if (tabInfo.isMatchTab()) {
            launchLiveFragment();
        } else {
            launchWebView(mCurrentTabId, tabInfo.url);
        }
    }

    private void launchWebView(int tabId, String url) {
        if (mLiveFragment == null) {
            return;
        }
        if (mWebViewFragment == null) {
            return;
        }
        // State loss is allowed, so the switch is not rejected after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().hide(mLiveFragment).show(mWebViewFragment).commitAllowingStateLoss();
        // Tab id 300 loads the URL returned by WxCommunityManager without common parameters, and
        // ignores the url passed in. Every other tab loads its url with common parameters.
        if (tabId == 300) {
            WxCommunityManager.getWxCommunityPage(new WxCommunityManager.WXCallBack() {
                @Override
                public void success(String url) {
                    try {
                        if (url != null) {
                            // Checked again inside the callback before use.
                            if (mWebViewFragment != null) {
                                mWebViewFragment.loadUrlWithoutCommon(url);
                            }
                        }
                    } catch (Exception e) {
                        TMELog.e(e.getLocalizedMessage());
                    }
                }
            });
        } else {
            mWebViewFragment.loadUrl(url);
        }

    }

    /**
     * Only swaps visibility; the web view keeps its current page.
     */
    private void launchLiveFragment() {
        if (mLiveFragment == null) {
            return;
        }
        if (mWebViewFragment == null) {
            return;
        }
        getFragmentManager().beginTransaction().hide(mWebViewFragment).show(mLiveFragment).commitAllowingStateLoss();

    }

    @Override
    public boolean onBackPressed() {
        // web页面可后退时优先后退
        if (mWebViewFragment != null && mWebViewFragment.goBack()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    protected void onNotify(String msg, Object object) {
        if ("enterLiveConfigRefresh".equals(msg)) {
            initFeedBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts timing the visible tab. The timer is cleared by reportTabDismiss on pause.
        tabShowStartTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Exit type 2 marks a pause; destroy and finish send 1, and a tab switch sends 3.
        reportTabDismiss(2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportTabDismiss(1);
    }

    public void finish() {
        reportTabDismiss(1);
    }

    /**
     * The first call only restarts the timer. Later calls compare the previous tab id with the new
     * one, and on a change report the previous tab's stay in whole seconds (2500 ms becomes 2) and
     * restart the timer.
     */
    private void reportTabChange(TVTabInfo newTabInfo) {
        if (initialTabSelected == true) {
            tabShowStartTime = System.currentTimeMillis();
        }

        // Falls back to mCurrentTabId only when no tab has been selected yet.
        int lastTabId = mCurrentTabId;
        if (mCurrentTabInfo != null) {
            lastTabId = mCurrentTabInfo.id;
        }

        int newTabId = mCurrentTabId;
        if (newTabInfo != null) {
            newTabId = newTabInfo.id;
        }
        if (lastTabId != newTabId && newTabInfo != null) {
            if (initialTabSelected == false) {
                // A zero start time means timing was stopped by a pause, so no stay time is
                // reported.
                if (tabShowStartTime > 0) {
                    int stayTime = (int) ((System.currentTimeMillis() - tabShowStartTime) / 1000);
                    ReportBiz.reportTabStayTime(lastTabId, stayTime, 3);
                }

                tabShowStartTime = System.currentTimeMillis();
                ReportBiz.reportClickAction("ChangeTab", String.valueOf(lastTabId), String.valueOf(newTabId));
            }
        }
        initialTabSelected = false;
    }

    /**
     * Zeroing tabShowStartTime after reporting makes later calls no-ops, so pause followed by
     * destroy, or finish followed by destroy, reports only once.
     */
    private void reportTabDismiss(int exitType) {
        if (tabShowStartTime == 0) {
            return;
        }

        int stayTime = (int) ((System.currentTimeMillis() - tabShowStartTime) / 1000);
        int tabId = mCurrentTabInfo != null ? mCurrentTabInfo.id : 0; // tabId为0也要上报, 所以不使用mCurrentTabId(-1)
        ReportBiz.reportTabStayTime(tabId, stayTime, exitType);
        tabShowStartTime = 0;
    }
}
