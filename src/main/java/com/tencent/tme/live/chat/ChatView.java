/*
 * Displays the live room chat feed with an entry field and a hot-word panel, and holds back
 * incoming messages while the user is reading older ones. Messages arrive through addChatMsg or
 * addChatMsgList and are applied on the list view's message queue. Normally they are appended to
 * mChatList and scrolled to, but while needCache is set they go to mCacheChatList and a
 * new-message tip is shown. Scrolling back to the bottom or tapping the tip flushes the cache into
 * the list and clears the flag. Tapping the entry field opens a ChatEditorView popup, and the
 * hot-word button toggles the HotWordView.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.model.ChatMsgBean;
import com.tencent.tme.live.framework.tools.ChatUtil;
import com.tencent.tme.live.framework.tools.LimitQueue;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.view.adapter.CommonAdapter;
import com.tencent.tme.live.framework.view.adapter.ViewHolder;
import com.tencent.tme.live.framework.view.base.TMESwitchView;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.tkuikly.biz.KUIInfoManager;

import java.util.LinkedList;

public class ChatView extends FrameLayout implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "ChatView";
    private ListView mListView;
    private TextView mChatEditText;
    private View mRootView;
    private HotWordView mHotWordView;
    /**
     * Backing data for the adapter, created with a limit of 200. mCacheChatList, created with a
     * limit of 60, holds messages received while the feed is paused.
     */
    private final LimitQueue<ChatMsgBean> mChatList = new LimitQueue<>(200);
    private final LimitQueue<ChatMsgBean> mCacheChatList = new LimitQueue<>(60);
    private View mChatScrollNewLayout;
    /**
     * True from a finger drag, or from an idle state away from the bottom, until the cache is
     * flushed. Adds read it when their posted runnable runs.
     */
    private boolean needCache = false;
    private CommonAdapter<ChatMsgBean> mChatAdapter;
    private TMESwitchView mHotwordArrow;

    public ChatView(Context context) {
        super(context);
        init();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.tme_chat_view, null);
        mListView = (ListView) mRootView.findViewById(R.id.listView);
        mChatEditText = (TextView) mRootView.findViewById(R.id.edit_text);
        mChatEditText.setOnClickListener(this);
        mChatScrollNewLayout = mRootView.findViewById(R.id.chat_scroll_new_layout);
        mChatScrollNewLayout.setOnClickListener(this);
        setHotWordLayout();
        addView(mRootView);
        initAdapter();
    }


    /**
     * Seeds the list with the enter-room message before binding. It hands the adapter
     * mChatList.queue, and every later change to mChatList is followed by notifyDataSetChanged.
     */
    private void initAdapter() {
        mChatList.offer(ChatUtil.getInstance().getEnterRoomWordMsg());
        mChatAdapter = new CommonAdapter<ChatMsgBean>(getContext(), mChatList.queue, R.layout.tme_item_chat_view) {
            @Override
            public void convert(ViewHolder holder, ChatMsgBean message) {
                // Null messages, or messages with empty text, are left unbound.
                if (message == null || TextUtils.isEmpty(message.msg)) {
                    return;
                }
                TextView chatContent = (TextView) holder.getView(R.id.chat_context);
                chatContent.setText(message.msg);
                chatContent.setTextColor(message.msgColor);
            }
        };
        mListView.setAdapter(mChatAdapter);
        mListView.setOnScrollListener(this);
        mListView.invalidate();
    }

    private void setHotWordLayout() {
        TextView hotword = (TextView) mRootView.findViewById(R.id.edit_hot);
        mHotwordArrow = (TMESwitchView) mRootView.findViewById(R.id.switch_hotword_arrow);
        // The arrow switch ignores touches; its checked state follows the panel through the
        // callback below.
        mHotwordArrow.setTouchable(false);
        hotword.setOnClickListener(this);

        mHotWordView = (HotWordView) mRootView.findViewById(R.id.hot_word_layout);
        mHotWordView.setFullScreen(false);
        mHotWordView.refreshHotWordList();
        // Keeps the arrow and the KUIInfoManager panel flag in step with the panel each time
        // HotWordView shows or hides itself.
        mHotWordView.setCallback(new HotWordView.Callback() {
            @Override
            public void show() {
                mHotwordArrow.setCheck(true);
                KUIInfoManager.getInstance().setHotWordPanelShow(true);
            }

            @Override
            public void hide() {
                mHotwordArrow.setCheck(false);
                KUIInfoManager.getInstance().setHotWordPanelShow(false);
            }

        });
    }

    public void setEditText(String text) {
        // Null or empty text clears the field and restores the default hint.
        if (TextUtils.isEmpty(text)) {
            mChatEditText.setText("");
            mChatEditText.setHint(R.string.tmes_text_chat_edit_hint);
        } else {
            mChatEditText.setText(text);
        }
    }

    public void showOperationNotice(ChatMsgBean message) {
        addChatMsg(message);
    }

    /**
     * Reloads the hot words and resets the feed to just the enter-room message.
     */
    public void refreshEnterRoomConfig() {
        if (mHotWordView != null) {
            mHotWordView.refreshHotWordList();
        }
        mChatList.clear();
        mChatList.offer(ChatUtil.getInstance().getEnterRoomWordMsg());
        mChatAdapter.notifyDataSetChanged();
    }

    public void addChatMsg(ChatMsgBean message) {
        TMELog.d(TAG, String.format("msg:%s", message.toString()));
        // Posting to the list view runs each add in call order on the UI queue, so needCache is
        // checked when the post runs, not when the message arrives.
        mListView.post(() -> {
            if (!needCache) {
                mChatList.offer(message);
                mChatAdapter.notifyDataSetChanged();
                mListView.smoothScrollToPosition(mChatList.size() - 1);
            } else {
                mCacheChatList.offer(message);
            }
        });
    }

    public void addChatMsgList(LinkedList<ChatMsgBean> messages) {
        mListView.post(() -> {
            if (!needCache) {
                mChatList.offer(messages);
                mChatAdapter.notifyDataSetChanged();
                mListView.smoothScrollToPosition(mChatList.size() - 1);
            } else {
                mCacheChatList.offer(messages);
            }
        });
    }

    /**
     * Also runs as a post on the same queue as the adds. With nothing cached, it does nothing.
     */
    private void addCacheMsgsToList() {
        mListView.post(() -> {
            if (mCacheChatList.size() > 0) {
                for (ChatMsgBean data : mCacheChatList.queue) {
                    mChatList.offer(data);
                }
                mChatAdapter.notifyDataSetChanged();
                mListView.smoothScrollToPosition(mChatList.size() - 1);
                mCacheChatList.clear();
            }
        });
    }


    /**
     * Queues the flush and clears needCache straight away, so adds posted after this call go
     * directly into mChatList, behind the cached messages.
     */
    private void disMissChatTips() {
        try {
            addCacheMsgsToList();
            needCache = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                {
                    // Cache mode turns on whenever the last visible row is not the last message.
                    // With 20 messages and last visible position 17, 18 < 20 shows the tip. At
                    // position 19, 20 is not less than 20, so the cache is flushed and the tip
                    // hidden.
                    if (mListView.getLastVisiblePosition()
                            // 因为 getLastVisiblePosition 是 ListView 的第一个条目索引值是0，所以在取最后一条时 +1
                            + 1 < mChatList.size()
                    // 底部出现新消息提示条
                    ) {
                        needCache = true;
                        setScrollNewVisible(true, ChatReportInfo.LOCK_SCROLL);
                        ChatReportInfo.reportChatLockButtonShow();
                    } else {
                        disMissChatTips();
                        setScrollNewVisible(false, ChatReportInfo.LOCK_SCROLL);
                    }
                    break;
                }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                {
                    // Any finger drag pauses the feed at once, before the list settles. The idle
                    // check then decides whether to resume.
                    needCache = true;
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * A lock click is reported only when a visible tip is being hidden, tagged with what hid it.
     * Showing the tip reports nothing here.
     */
    private void setScrollNewVisible(boolean visible, String reportSource) {
        if (visible) {
            mChatScrollNewLayout.setVisibility(View.VISIBLE);
        } else {
            if (mChatScrollNewLayout.getVisibility() == View.VISIBLE) {
                ChatReportInfo.reportChatLockClick(reportSource);
            }
            mChatScrollNewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that NoDoubleClickUtils.isDoubleClick flags are ignored for every target.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.edit_text) {
            String text = mChatEditText.getText().toString().trim();
            // A new editor popup is built on each tap and prefilled with the trimmed field text,
            // or opened empty.
            ChatEditorView chatView = new ChatEditorView(getContext());
            if (chatView.popWindow.isShowing()) {
                return;
            }
            if (!TextUtils.isEmpty(text)) {
                chatView.show(mChatEditText, text);
            } else {
                chatView.show(mChatEditText, "");
            }
            // The inline field is cleared 50 ms later, after its text has been handed to the
            // popup.
            mChatEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mChatEditText != null) {
                        mChatEditText.setText("");
                    }
                }
            }, 50);
            ChatReportInfo.reportEditTextEntry();
        } else if (id == R.id.chat_scroll_new_layout) {
            // Tapping the tip flushes cached messages, hides the tip as a LOCK_CLICK and jumps to
            // the last row.
            disMissChatTips();
            setScrollNewVisible(false, ChatReportInfo.LOCK_CLICK);
            mListView.setSelection(mChatList.size() - 1);
        } else if (id == R.id.edit_hot) {
            // Toggles the panel by its current visibility, and the panel's callback updates the
            // arrow. HotWordsEntry is reported on every tap, HotWordsChooseShow only when opening.
            if (mHotWordView != null) {
                if (mHotWordView.getVisibility() == View.VISIBLE) {
                    mHotWordView.hide();
                } else {
                    mHotWordView.show();
                    ChatReportInfo.reportHotWordsChooseShow();
                }
            }
            ChatReportInfo.reportHotWordsEntry();
        }
    }
}
