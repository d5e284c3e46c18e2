/*
 * Drives a state overlay inflated into a host view, made of a loading spinner, a message text and
 * a play icon whose click is forwarded to OnClickCallback.play. mountTo has to run first: until
 * then every view field is null and all show and dismiss calls do nothing. showLoading,
 * showContent and dismissStateLayout switch the overlay between the spinner, a message with the
 * icon, and hidden. The message text also records whether a message is already on screen.
 */
package com.tencent.tme.live.room;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tme.live.biz.R;
import com.tencent.tme.live.framework.view.base.TMEImageView;
import com.tencent.tme.log.TMELog;
import com.tencent.tme.thread.MainTools;

public class PlayerStateControl {
    private static final String TAG = "PlayerStateView";

    private LinearLayout mStateLayout;
    private TextView mStateTextView;
    private TMEImageView mPlayIconView;
    private ProgressBar mProgressBar;
    private OnClickCallback mOnclickCallback;

    public void mountTo(final ViewGroup view) {
        if (view == null) {
            return;
        }
        // With attachToRoot set to true, inflate returns the host view, so the lookups below
        // search the whole host subtree.
        final View root = LayoutInflater.from(view.getContext()).inflate(R.layout.tme_player_state_layout, view, true);

        mStateLayout = root.findViewById(R.id.state_layout);
        mStateTextView = root.findViewById(R.id.txt_warn);
        mPlayIconView = root.findViewById(R.id.img_state);
        mProgressBar = root.findViewById(R.id.progressbar);

        mPlayIconView.setOnClickListener(v -> {
            if (mOnclickCallback != null) {
                mOnclickCallback.play();
            }
        });
    }

    public void setOnclickCallback(OnClickCallback onclickCallback) {
        mOnclickCallback = onclickCallback;
    }

    public void showLoading() {
        if (mPlayIconView != null) {
            mPlayIconView.setVisibility(View.GONE);
        }
        if (mStateTextView != null) {
            // The message is cleared so that a later non-forced showContent can set its own text.
            mStateTextView.setText("");
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (mStateLayout != null) {
            mStateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A resId of 0 is ignored. Without force, an existing message is kept. For example,
     * showContent(A) followed by showContent(B) still shows A, while showContentForce(B) replaces
     * it. Only showLoading and dismissStateLayout clear the text.
     */
    private void showContentInner(int resId, boolean isForce) {
        if (resId == 0) {
            return;
        }
        if (mPlayIconView != null) {
            mPlayIconView.setVisibility(View.VISIBLE);
        }
        if (mStateLayout != null) {
            mStateLayout.setVisibility(View.VISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mStateTextView != null &&
                (TextUtils.isEmpty(mStateTextView.getText().toString()) || isForce)) {
            mStateTextView.setText(resId);
        }
    }

    public void showContent(int resId) {
        showContentInner(resId,  false);
    }

    public void showContentForce(int resId) {
        showContentInner(resId, true);
    }

    public void dismissStateLayoutInMain() {
        // The dismissal is posted through MainTools, so this can be called from a thread other
        // than the one that touches the views.
        MainTools.getInstance().post(() -> dismissStateLayout());
    }

    public void dismissStateLayout() {
        if(mStateTextView != null) {
            // Clearing the text lets the next showContent show its message again.
            mStateTextView.setText("");
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        TMELog.i(TAG, "dismissStateLayout is called");
        if (mStateLayout != null) {
            mStateLayout.setVisibility(View.GONE);
        }
    }

    interface OnClickCallback {
        void play();
    }
}
