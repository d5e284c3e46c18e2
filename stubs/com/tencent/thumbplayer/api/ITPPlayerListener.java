// Stand-in for ThumbPlayer's listener interfaces (outside code).
package com.tencent.thumbplayer.api;

/**
 * Callback interfaces; TPStandInPlayer never calls the completion or info listeners, and their
 * setters drop them.
 */
public interface ITPPlayerListener {
    interface IOnStateChangeListener {
        void onStateChange(int preState, int curState);
    }

    interface IOnPreparedListener {
        void onPrepared(ITPPlayer player);
    }

    interface IOnCompletionListener {
        void onCompletion(ITPPlayer player);
    }

    interface IOnAudioFrameOutputListener {
        void onAudioFrameOut(ITPPlayer player, TPAudioFrameBuffer frame);
    }

    interface IOnErrorListener {
        void onError(ITPPlayer player, int errorType, int errorCode, long arg1, long arg2);
    }

    interface IOnInfoListener {
        void onInfo(ITPPlayer player, int what, long arg1, long arg2, Object extraObject);
    }

    interface IOnSeekCompleteListener {
        void onSeekComplete(ITPPlayer player);
    }
}
