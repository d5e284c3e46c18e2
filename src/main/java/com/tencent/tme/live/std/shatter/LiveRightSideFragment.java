/*
 * Shows a row of tabs above a content area and switches that area between an in-place chat view
 * and links opened through a schema dispatcher. setViews builds the tab adapter, subscribes to
 * notification keys and requests the room's tab list. The network callback fills mList, redraws
 * the bar and auto-selects the first chat tab. Taps and that auto-selection both go through
 * onTabItemClick, which moves mCurrentPosition, reports user taps and launches the chosen tab.
 * Chat notifications are forwarded to the ChatView once a chat tab launch has created it.
 */
package com.tencent.tme.live.std.shatter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.chat.ChatView;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.model.RightTabsBean;
import com.tencent.tme.live.framework.model.TVTabInfo;
import com.tencent.tme.live.framework.report.ReportBiz;
import com.tencent.tme.live.framework.shatter.BaseNotifyFragment;
import com.tencent.tme.live.framework.tools.ArrayUtil;
import com.tencent.tme.live.framework.tools.SchemaDispatcher;
import com.tencent.tme.live.framework.view.adapter.TabLayoutAdapter;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.live.framework.view.base.TMETabView;
import com.tencent.tme.live.std.repo.HttpRepos;
import com.tencent.tme.log.TMELog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LiveRightSideFragment extends BaseNotifyFragment {
    public static final String TAG = "LiveRightSideFragment";

    private LinearLayout mTabBar;
    private FrameLayout mContentGroup;
    private TabLayoutAdapter<TVTabInfo> mTabInfoTabLayoutAdapter;
    /**
     * Backs the adapter; it is cleared and refilled each time a non-empty tab list arrives.
     */
    private final List<TVTabInfo> mList = new ArrayList<>();
    /**
     * Index of the selected tab in mList; it stays -1 until the first selection, so the first
     * launch never equals prePosition and is not skipped.
     */
    private int mCurrentPosition = -1;

    /**
     * Keys registered with addEvent in setViews; onNotify acts only on the chat-related ones.
     */
    private static final String[] mEvents = {
            "noSendChatMsg",
            "receiverChatMsg",
            "updateMatchInfo",
            "operationChatMsg",
            "enterRoomConfigRefresh",
            "questionVoteMsg"
    };
    /**
     * Created lazily on the first chat tab launch and reused afterwards; null until then.
     */
    private ChatView mChatView;

    @Override
    protected int getLayoutResId() {
        return R.layout.tme_live_right_side_fragment;
    }

    @Override
    protected void bindViews(View view) {
        mTabBar = view.findViewById(R.id.right_side_tabBar);
        mContentGroup = view.findViewById(R.id.right_side_content);
    }

    @Override
    protected void setViews() {
        // The adapter reads mList directly, so the bar is rebuilt by clearing and refilling the
        // list and then calling notifyDataSetChanged.
        mTabInfoTabLayoutAdapter = new TabLayoutAdapter<TVTabInfo>(mList, mTabBar) {
            @Override
            public boolean shouldInterceptClick(View tab, int position) {
                // Out-of-range positions are ignored, but true is still returned, so the click
                // counts as consumed either way.
                if (position >= 0 && position < mList.size()) {
                    onTabItemClick(tab, position, true);
                }
                return true;
            }

            @Override
            public View getView(View convertView, int position, TVTabInfo t) {
                TMELog.d(TAG, "getView, position=" + position + ", " + t);
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity())
                            .inflate(R.layout.tme_common_tab_item, mTabBar, false);
                    // Zero width with weight 1 gives every tab an equal share of the bar; three
                    // tabs, for example, each get a third.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
                    layoutParams.width = 0;
                    layoutParams.weight = 1;
                }
                // A fresh holder is attached on every bind, and onTabItemClick later reads bgView
                // from this tag, so the tag must be set before any click.
                TabItemHolder holder = new TabItemHolder();
                convertView.setTag(holder);

                holder.bgView = convertView.findViewById(R.id.tab_bg);
                holder.fgView = convertView.findViewById(R.id.tab_fg);

                holder.bgView.setTouchable(false);
                holder.bgView.setErrorResId(R.drawable.tmes_img_right_tabbar_bg, R.drawable.tmes_img_right_tabbar_act_bg);
                // Chat tabs draw their active artwork and pass true as the last flag, while other
                // tabs use the plain back and icon with false.
                if (t.isChatTab()) {
                    holder.bgView.setUrl(t.actBack, t.actBack, true);
                    holder.fgView.setErrorResId(R.drawable.tmes_img_right_tabbar_chat, R.drawable.tmes_img_right_tabbar_chat);
                    holder.fgView.setUrl(t.actIcon, t.actIcon, true);
                } else {
                    holder.bgView.setUrl(t.back, t.back, false);
                    // Zero error resources leave non-chat icons without a fallback drawable.
                    holder.fgView.setErrorResId(0, 0);
                    holder.fgView.setUrl(t.icon, t.icon, false);
                }
                return convertView;
            }

            // Selection visuals come from bgView.setCheck in onTabItemClick, not from these
            // callbacks.
            @Override
            public void setSelectTab(View convertView, TVTabInfo t, int position) {
            }

            @Override
            public void setUnSelectTab(View convertView, TVTabInfo t, int selectIndex, int position) {
            }
        };
        // Subscribing before loading means chat notifications can arrive before the list does;
        // onNotify drops them while mChatView is null.
        addEvent(mEvents);
        loadData();
    }

    private void onTabItemClick(View tab, int position, boolean isUserClick) {
        // Callers keep position inside mList, and the tab view must carry the TabItemHolder tag
        // set in getView.
        TVTabInfo tvTabInfo = mList.get(position);
        TabItemHolder tag = (TabItemHolder) tab.getTag();
        int prePosition = mCurrentPosition;
        // Updated before setCheck and reporting, so isChatTab and reportTabChange both see the new
        // position.
        mCurrentPosition = position;
        // The clicked tab's background is checked only when the new position is a chat tab.
        tag.bgView.setCheck(isChatTab());

        if (isUserClick) {
            reportTabChange(prePosition, tvTabInfo);
        }
        launch(prePosition, position, tvTabInfo);
    }

    private void loadData() {
        HttpRepos.getChatTabList(Globals.getCurrentRoom().id, new HttpRepos.ReposListener<RightTabsBean>() {
            @Override
            public void callback(RightTabsBean bean) {
                if (bean == null) {
                    TMELog.e(TAG, "rightTabsBean is null");
                    return;
                }
                List<TVTabInfo> infoList = bean.getTvTabInfos();
                // The content is pushed down only when the tab bar is hidden: a hidden bar gives a
                // top margin of tme_live_player_top_margin, a shown bar gives 0.
                boolean isHideTabBar = bean != null && bean.isHideTabBar();
                if (mContentGroup != null) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mContentGroup.getLayoutParams();
                    marginLayoutParams.setMargins(0, !isHideTabBar ? 0 : mContentGroup.getResources().
                            getDimensionPixelOffset(R.dimen.tme_live_player_top_margin), 0, 0);
                }
                // The visibility and list update need the bound views; without them the response
                // is dropped after the margin step.
                if (mTabBar == null) return;
                try {
                    mTabBar.setVisibility(isHideTabBar ? View.GONE : View.VISIBLE);
                    // An empty response leaves the previous tabs in place.
                    if (infoList.isEmpty()) return;

                    mList.clear();
                    mList.addAll(infoList);
                    // When no tab is flagged as default, the default index falls back to 0.
                    mTabInfoTabLayoutAdapter.setDefaultSelect(getDefaultIndex());
                    mTabInfoTabLayoutAdapter.notifyDataSetChanged();
                    int chatTabIndex = getChatTabIndex();
                    // The chat tab opens automatically with isUserClick false, so no report is
                    // sent; the child count check guards against a bar that does not match the
                    // list size.
                    if (chatTabIndex >= 0 && chatTabIndex < mTabBar.getChildCount()) {
                        onTabItemClick(mTabBar.getChildAt(chatTabIndex), chatTabIndex, false);
                    }
                } catch (Exception e) {
                    TMELog.e(TAG, e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Returns the first tab flagged isDefault, or 0 if none is.
     */
    private int getDefaultIndex() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isDefault) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the index of the first chat tab, or -1 when there is none; -1 makes loadData skip
     * auto-selection.
     */
    private int getChatTabIndex() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isChatTab()) {
                return i;
            }
        }
        return -1;
    }

    private void launch(int prePosition, int currentPosition, TVTabInfo pagerData) {
        Log.i(TAG, "prePosition:" + prePosition + ", currentPosition:" + currentPosition);
        // Re-selecting the same position does nothing.
        if (prePosition == currentPosition) {
            return;
        }
        // Only chat tabs stay inside this fragment; any other tab passes its url to the schema
        // dispatcher and leaves the content area unchanged.
        if (pagerData.isChatTab()) {
            launchChatTab(currentPosition, pagerData);
        } else {
            launchWebTab(currentPosition, pagerData);
        }
    }

    /**
     * The bounds check makes this false before any selection (-1) and for an index past the end of
     * the current list.
     */
    public boolean isChatTab() {
        return 0 <= mCurrentPosition && mCurrentPosition < mList.size() && mList.get(mCurrentPosition).isChatTab();
    }

    private void launchChatTab(int position, TVTabInfo pagerData) {
        Activity activity = getActivity();
        // Launching is skipped when the activity is missing, destroyed or finishing.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (mChatView == null) {
            mChatView = new ChatView(activity);
        }
        // The check keeps repeated chat launches from adding the same view to the content group
        // twice.
        if (mContentGroup.indexOfChild(mChatView) == -1) {
            mContentGroup.addView(mChatView);
        }
        mChatView.setVisibility(View.VISIBLE);
        // Each chat launch re-applies the room entry config, as the enterRoomConfigRefresh
        // notification also does.
        mChatView.refreshEnterRoomConfig();
    }

    private void launchWebTab(int position, TVTabInfo pagerData) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        SchemaDispatcher.dispatcherSchema(activity, pagerData.url);
    }

    private void reportTabChange(int prePosition, TVTabInfo pagerData) {
        // Reports the new tab as 1-based, so moving from -1 to the first tab sends "1"; it runs
        // after mCurrentPosition is set, so the comparison is old position against new.
        if (prePosition != mCurrentPosition) {
            ReportBiz.reportClickAction("ChatTab", String.valueOf(mCurrentPosition + 1));
        }
    }

    private static class TabItemHolder {
        public TMEImageView fgView;
        public TMETabView bgView;
    }

    @Override
    protected void onNotify(String key, Object value) {
        switch (key) {
            case "noSendChatMsg":
                if (mChatView != null) {
                    String noSendChatMsg = value.toString();
                    mChatView.setEditText(noSendChatMsg);
                }
                break;
            case "receiverChatMsg":
                if (mChatView != null) {
                    // The payload is converted to a LinkedList of ChatMsgBean and appended to the
                    // chat, then the input box is cleared.
                    LinkedList<ChatMsgBean> chatMsgList = (LinkedList<ChatMsgBean>) ArrayUtil.castToLinkList(value, ChatMsgBean.class);
                    mChatView.addChatMsgList(chatMsgList);
                    mChatView.setEditText("");
                }
                break;
            case "updateMatchInfo":
                break;
            case "operationChatMsg":
                if (mChatView != null) {
                    // The payload must be a ChatMsgBean here; any other type fails the cast.
                    ChatMsgBean operationChatMsg = (ChatMsgBean) value;
                    mChatView.showOperationNotice(operationChatMsg);
                }
                break;
            case "enterRoomConfigRefresh":
                if (mChatView != null) {
                    mChatView.refreshEnterRoomConfig();
                }
                break;
            default:
        }
    }
}
