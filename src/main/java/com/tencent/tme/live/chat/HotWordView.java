/*
 * Shows a list of preset hot words, taken from the global room config, that the viewer can tap to
 * send as a room chat message. The adapter binds each HotWord to a row whose alignment and padding
 * depend on isFullScreen. A tap on a row sends the word with its id, reports the choice and hides
 * the panel. show and hide switch visibility and notify the registered Callback, which the host
 * uses to keep its own controls in step. setFullScreen changes the panel's placement and whether
 * taps on the background close it.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.HotWord;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.view.adapter.CommonAdapter;
import com.tencent.tme.live.framework.view.adapter.ViewHolder;
import com.tencent.tme.tools.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HotWordView extends FrameLayout {
    private static final String TAG = "HotWordView";
    /**
     * Backing list for the adapter; refreshHotWordList replaces its contents in place and notifies
     * the adapter.
     */
    private final List<HotWord> mHotWordList = new ArrayList<>();

    private CommonAdapter<HotWord> mHotWordAdapter;
    private ListView mWordListView;
    private View parentView;
    private boolean isFullScreen = false;
    private Callback mCallback;

    public HotWordView(Context context) {
        super(context);
        init();
    }

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Taps on this view outside the list hide the panel. setFullScreen later decides whether
        // this view stays clickable.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tme_chat_hotword_list, this);
        parentView = view.findViewById(R.id.parent_view);
        mWordListView = (ListView) view.findViewById(R.id.list_word);
        initAdapter();
    }

    private void initAdapter() {
        mHotWordAdapter = new CommonAdapter<HotWord>(getContext(), mHotWordList, R.layout.tme_item_hotword_view) {
            @Override
            public void convert(ViewHolder holder, HotWord hotWord) {
                TextView wordView = (TextView) holder.getView(R.id.hotword_context);
                if (hotWord == null || wordView == null) {
                    return;
                }
                wordView.setText(hotWord.name);
                // isFullScreen is read as each row binds, so a mode change applies to rows as they
                // are rebound. In full screen a row is right aligned with the settings margin, and
                // otherwise it is left aligned with an 8 dp left inset.
                if (isFullScreen) {
                    wordView.setGravity(Gravity.RIGHT);
                    int padding = (int) HotWordView.this.getContext().getResources().getDimension(R.dimen.tme_setting_right_margin);
                    wordView.setPadding(0, padding, padding, padding);
                } else {
                    wordView.setGravity(Gravity.LEFT);
                    int padding = (int) HotWordView.this.getContext().getResources().getDimension(R.dimen.tme_hotword_list_half_margin);
                    wordView.setPadding(DeviceUtils.dip2px(mContext, 8.0F), padding, padding, padding);
                }
                wordView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The word is sent as a hot-word message with its id only when
                        // NoDoubleClickUtils.isChatNormal allows it, but the panel hides either
                        // way.
                        if (NoDoubleClickUtils.isChatNormal(view.getContext())) {
                            HttpRepos.sendRoomChat(view.getContext(), hotWord.name, RoomchatMsg.MsgType.kMsgTypeHotWord, hotWord.id, null);
                            ChatReportInfo.reportHotWordsChoose(hotWord.id);
                        }
                        HotWordView.this.hide();
                    }
                });
            }
        };
        mWordListView.setAdapter(mHotWordAdapter);
    }

    /**
     * Call after init. In half-screen mode, setClickable(false) overrides the clickability that
     * the listener from init gave this view, so background taps close the panel only in full
     * screen. Full screen also sets the panel width and docks it right, while half screen only
     * docks it left.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        setClickable(isFullScreen);
        LayoutParams params = (LayoutParams) parentView.getLayoutParams();
        if(fullScreen){
            params.width = getResources().getDimensionPixelSize(R.dimen.tmes_video_hotwordview_width_fullscreen);
            params.gravity  = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });
        } else {
            params.gravity  = Gravity.LEFT |Gravity.CENTER_VERTICAL;
        }
    }

    public void refreshHotWordList() {
        List<HotWord> hotWordList = Globals.getGlobalConfigSafe().getRoomConfigs().hotWordList;
        // A null or empty configured list leaves the current words and adapter untouched.
        if (hotWordList == null || hotWordList.isEmpty()) {
            return;
        }
        mHotWordList.clear();
        mHotWordList.addAll(hotWordList);
        mHotWordAdapter.notifyDataSetChanged();
    }

    /**
     * Visibility changes before the callback runs, so the callback sees the new state.
     */
    public void hide(){
        setVisibility(View.GONE);
        if(mCallback != null){
            mCallback.hide();
        }
    }

    public void show(){
        setVisibility(View.VISIBLE);
        if(mCallback != null){
            mCallback.show();
        }
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    /**
     * Host hook for panel visibility. While one is set, show and hide call it after each
     * visibility change.
     */
    public interface Callback{
        void hide();
        void show();

    }
}
