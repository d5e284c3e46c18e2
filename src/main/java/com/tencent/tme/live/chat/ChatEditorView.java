/*
 * Shows a bottom popup window holding a chat editor, and on close either sends the typed text as a
 * room chat message, republishes it as an unsent draft, or warns that it is empty. The constructor
 * inflates the layout, caps input length from the SDK config, and wires the send button, the
 * keyboard send action, taps on the empty area and container resizes, and each of these ends in
 * onDismiss. Callers use show to open the window and raise the keyboard. onDismiss always clears
 * focus and closes the popup, whatever the outcome.
 */
package com.tencent.tme.live.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.protocol.tmes.broadcast.RoomchatMsg.RoomchatMsg;
import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.common.Globals;
import com.tencent.tme.live.framework.model.VideoTipsBean;
import com.tencent.tme.live.framework.notify.NotifyEvent;
import com.tencent.tme.live.framework.tools.NoDoubleClickUtils;
import com.tencent.tme.live.framework.tools.ScreenUtil;
import com.tencent.tme.live.framework.tools.SoftUitl;
import com.tencent.tme.live.framework.tools.TextUtil;
import com.tencent.tme.live.framework.view.base.ResizeLinearLayout;
import com.tencent.tme.log.TMELog;

public class ChatEditorView {

    private static final String TAG = "ChatEditorView";
    private final Context mActivity;
    public EditText editText;
    public PopupWindow popWindow;
    private final View rootView;
    private TextView sendBtn;
    /**
     * Selects the dismiss behaviour: only INPUT_TYPE_LIVE_CHAT sends or republishes the text, and
     * with any other value, including INPUT_TYPE_VIDEO_COMMENT, non-empty text is neither sent nor
     * published.
     */
    public int type = 0;
    public static final int INPUT_TYPE_LIVE_CHAT = 0;
    public static final int INPUT_TYPE_VIDEO_COMMENT = 1;
    /**
     * Shared by every instance. Each construction overwrites it with the configured maximum
     * message count, and it bounds both the input filter and the cursor position in show(View,
     * String).
     */
    public static int MAX_LEN = 60;

    public ChatEditorView(Context activity) {
        mActivity = activity;
        MAX_LEN = Globals.getGlobalConfigSafe().getSDKConfigs().maxMessageCount;
        rootView = LayoutInflater.from(activity).inflate(R.layout.tme_chat_edit_window, null);
        popWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        editText = (EditText) rootView.findViewById(R.id.edit_text);
        editText.setHintTextColor(activity.getResources().getColor(R.color.tmes_color_right_chatroom_chat_hint));
        // The length filter truncates both typed text and text set in code to MAX_LEN characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_LEN)});
        // A focusable popup with a background drawable lets the window receive keyboard input.
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // ADJUST_RESIZE makes the popup's layout shrink and grow with the keyboard, which is what
        // produces the resize events handled below.
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Tapping the area outside the editor closes the window without sending, so non-empty text
        // is published as a draft.
        rootView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(false);
            }
        });
        final ResizeLinearLayout resizeLinearlayout = (ResizeLinearLayout) rootView.findViewById(R.id.pop_chat_tainer);
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // The resize listener is registered only after 500 ms, so container resizes in the first
        // half second after construction do not close the window. After that, any reported resize
        // dismisses it without sending.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (resizeLinearlayout != null) {
                    resizeLinearlayout.setOnResizeRelativeListener(
                            new ResizeLinearLayout.OnResizeRelativeListener() {
                                @Override
                                public void onResizeRelative(int l, int t, int r, int b) {
                                    onDismiss(false);
                                }
                            });
                }
            }
        }, 500);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action sends. Returning false leaves the default editor-action
                // handling in place for every action.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    doSend();
                }
                return false;
            }
        });
        editText.setInputType(524288);
        sendBtn = (TextView) rootView.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new NoDoubleClickUtils.SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                doSend();
            }
        });
        // On notched screens the editor row gets right padding equal to the notch height.
        if (Globals.mNotchProperty != null && Globals.mNotchProperty.isNotch()) {
            int notchHeight = Globals.mNotchProperty.getNotchHeight();
            rootView.findViewById(R.id.edit_root).setPadding(0, 0, notchHeight, 0);
        }
    }

    private Handler mHandler;

    /**
     * Sending goes through onDismiss(true), which checks and posts the text. The send is then
     * reported whether or not anything was actually posted.
     */
    private void doSend() {
        onDismiss(true);
        ChatReportInfo.reportEditTextSend();
    }

    public void setHitText(int res) {
        if (editText != null) {
            editText.setHint(res);
        }
    }

    /**
     * Trims the text and passes it through TextUtil.delSpace, for example "  hi " trims to "hi"
     * before delSpace runs. For live chat with isSend true, it posts a normal room chat message if
     * NoDoubleClickUtils.isChatNormal allows it. With isSend false, it publishes the text under
     * noSendChatMsg for other listeners. Empty text on send shows the empty-message tip instead.
     */
    public void onDismiss(boolean isSend) {
        if (editText != null) {
            String inputMSg = editText.getText().toString().trim();
            inputMSg = TextUtil.delSpace(inputMSg);
            if (!TextUtils.isEmpty(inputMSg)) {
                if (type == INPUT_TYPE_LIVE_CHAT) {
                    if (isSend) {
                        TMELog.d(TAG, "inputMSg:" + inputMSg);
                        if (NoDoubleClickUtils.isChatNormal(mActivity)) {
                            HttpRepos.sendRoomChat(mActivity, inputMSg, RoomchatMsg.MsgType.kMsgTypeNormaL, 0, null);
                            // The field is cleared only when the send call is made, so text
                            // blocked by isChatNormal stays in the field.
                            editText.setText("");
                        }
                    } else {
                        TMELog.d(TAG, "inputMSg_noSEND:" + inputMSg);
                        NotifyEvent.publish("noSendChatMsg", inputMSg);
                    }

                }
            } else {
                if (isSend) {
                    NotifyEvent.publish("showTipOnVideoCenter", new VideoTipsBean(mActivity, R.string.tmes_text_chat_empty_warn));
                }
            }
            editText.clearFocus();
        }
        // The popup closes on every path, including empty text and non-live input types.
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    /**
     * Skips showing the popup when the activity is dead but still schedules the keyboard, which
     * re-checks the activity after 150 ms. Focus is requested at once, so the editor already has
     * focus when the keyboard opens.
     */
    public void show(View parent) {
        if (!ScreenUtil.isActivityDead(mActivity)) {
            if (popWindow != null) {
                popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, -500);
            }
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ScreenUtil.isActivityDead(mActivity) && editText != null) {
                    SoftUitl.showSoftKeyBroad(mActivity, editText);
                }
            }
        }, 150);
        editText.requestFocus();
    }

    /**
     * Does nothing when the popup is already showing. Prefilled text goes through the length
     * filter, and the cursor is placed at its end, capped at MAX_LEN - 1. For example, with
     * MAX_LEN 60 a 10-character string puts the cursor at 10, and a 60-character string puts it at
     * 59.
     */
    public void show(View parent, String inputStr) {
        if (popWindow != null && !popWindow.isShowing()) {
            show(parent);
            if (!TextUtils.isEmpty(inputStr)) {
                editText.setText(inputStr);
                int selectPosition = inputStr.length() < MAX_LEN ? inputStr.length() : (MAX_LEN - 1);
                editText.setSelection(selectPosition);
            }
        }
    }

}
