/*
 * Shows a splash video on top of a given FrameLayout and tells one listener when it ends or fails.
 * The constructor posts creation of a SplashVideoView to the main thread. That view reports each
 * status change back through OnSplashVideoViewStatusChanged, which stores it in a static field. A
 * failed or complete status marks the splash done and calls the listener. Pause, Resume and
 * Release forward lifecycle calls to the view; Resume, and Release after a failure, are deferred
 * on the main looper.
 */
package com.evrivel.ue4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class SplashManager implements SplashVideoView.Callback
{
    /**
     * Static, so it is shared by every SplashManager and readable through GetSplashVideoState
     * without an instance; it holds the last status any view reported.
     */
    public static int mSplashVideoState = SplashVideoView.STATUS_UNKNOWN;
    
    private boolean bSplashComplete = false;
    /**
     * Set only by a failed status; once true, Pause and Resume stop forwarding to the view and
     * Release is deferred.
     */
    private boolean bSplashFail = false;
    private SplashVideoView mVideoSplashView;
    private Context mContext; 
    private FrameLayout mParentLayout;
    private Callback mListener;
    private int mScaleMode;
    
    public static interface Callback
    {
        void OnSplashComplete(boolean bFail);
    }
    
    private static void LogInner(String msg)
    {
        Log.d("UE4", "[SplashFlow][SplashManager] " + msg);
    }
    
    public SplashManager(Context context, FrameLayout parentView, int scaleMode)
    {
        LogInner("initial.");
        mContext = context;
        mParentLayout = parentView;
        mScaleMode = scaleMode;
        // The anonymous Runnable needs the outer instance to pass as the view's Callback, so it is
        // captured here.
        final SplashManager self = this;
        
        // The view is built and added on the main looper 200ms later; until then mVideoSplashView
        // is null, and Pause, Resume and Release do nothing.
        Handler curHandler = new Handler(Looper.getMainLooper());
        /**
         * Delay creating the splash view a little bit(200ms).
         */
        curHandler.postDelayed(new Runnable() {
            public void run() {
                LogInner("create Splash Video View.");
                mVideoSplashView = new SplashVideoView(mContext, mScaleMode, self);
                mParentLayout.addView(mVideoSplashView);
            }
        }, 200);
        
    }
    
    public void SetCallbackListener(Callback listener)
    {
        LogInner("set callback listener.");
        // A null argument is ignored, so once set the listener cannot be cleared through this
        // method.
        if (listener != null)
        {
            mListener = listener;
        }
    }
    
    private void DoSplashComplete(boolean fGotFail)
    {
        LogInner("Do splash complete");
        // The flag is set before the listener runs, so IsSplashComplete already returns true
        // inside OnSplashComplete.
        bSplashComplete = true;
        if (mListener != null)
        {
            mListener.OnSplashComplete(fGotFail);
        }
    }
    
    public boolean IsSplashComplete()
    {
        return bSplashComplete;
    }
    
    private void ReleaseInner()
    {
        // The null check and the reset to null make a second call a no-op, including a deferred
        // call that runs after an immediate one.
        if (mVideoSplashView != null)
        {
            mParentLayout.removeView(mVideoSplashView);
            mVideoSplashView.Release();
            mVideoSplashView = null;
        }
    }
    
    public void Pause()
    {
        LogInner("Pause.");
        if (!bSplashFail && mVideoSplashView != null)
        {
            mVideoSplashView.Pause();
        }
    }
    
    public void Resume()
    {
        LogInner("Resume.");
        if (!bSplashFail && mVideoSplashView != null)
        {
            Handler curHandler = new Handler(Looper.getMainLooper());
            /**
             * Delay call view Resume a little bit(300ms).
             */
            curHandler.postDelayed(new Runnable() {
                public void run() {
                    // Rechecked inside the task because Release may have cleared the view during
                    // the 300ms delay.
                    if (mVideoSplashView != null)
                    {
                        mVideoSplashView.Resume();
                    }
                }
            }, 300);
        }
    }
    
    public void Release()
    {
        LogInner("Release.");
        // After a failure the view is removed 100ms later on the main looper; otherwise it is
        // removed at once on the calling thread.
        if (bSplashFail)
        {
            Handler curHandler = new Handler(Looper.getMainLooper());
            curHandler.postDelayed(new Runnable() {
                public void run() {
                    ReleaseInner();
                }
            }, 100);
        }
        else
        {
            ReleaseInner();
        }
    }

    public static int GetSplashVideoState()
    {
        return mSplashVideoState;
    }

    @Override
    public void OnSplashVideoViewStatusChanged(SplashVideoView currentView, int status)
    {
        LogInner("OnSplashVideoViewStatusChanged status: "+ status);
        SplashManager.mSplashVideoState = status;
        // Only failed and complete statuses end the splash; prepare and started statuses are just
        // recorded.
        if (status == SplashVideoView.STATUS_FAILED)
        {
            OnHandleVideoFail();
        }
        else if(status == SplashVideoView.STATUS_COMPLETE)
        {
            OnHandleVideoComplete();
        }
    }
    
    private void OnHandleVideoFail()
    {
        LogInner("OnHandleVideoFail");
        bSplashFail = true;
        DoSplashComplete(true);
    }
    
    private void OnHandleVideoComplete()
    {
        LogInner("OnHandleVideoComplete");
        DoSplashComplete(false);
    }
}
