/*
 * Plays one splash video in a SurfaceView, sizes the view to a scale mode, and reports a status
 * that only moves forward: prepare, started, then complete or failed. Playback starts only once
 * several events have all arrived: the surface was created (which also builds the MediaPlayer and
 * picks its source), the player is prepared, and a nonzero video size is known; StartPlayVideo
 * rechecks all of them. A main-thread timeout forces completion if the video does not finish in
 * time. Each status change goes to the Callback given at construction, and Release stops the timer
 * and frees the player.
 */
package com.evrivel.ue4;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evrivel.ue4.surfaceviewfix.SurfaceViewRFix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SplashVideoView extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer
        .OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback
{

    /**
     * Chosen from an int by ConvertIntToScaleMode, which never returns None; None is only the
     * field default before the constructor replaces it.
     */
    enum ScaleMode
    {
        None, Center, Fit, Fill
    }

    /**
     * The values rise in lifecycle order, and ChangeState relies on that numeric order to refuse
     * any step backwards or sideways.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_COMPLETE = 3;
    public static final int STATUS_FAILED = 4;

    private MediaPlayer mMediaPlayer;
    /**
     * Read by ChangeState, Pause, Resume and IsVideoReadyToPlay to gate each action on the current
     * stage.
     */
    private volatile int mStatus = STATUS_UNKNOWN;

    private Context mContext;
    private ScaleMode mScaleMode = ScaleMode.None;
    private Callback mCallbackListener;
    
    /**
     * Both are recreated on every StartOrResetTimeoutTimer call, because StopTimeoutTimer sets
     * them back to null.
     */
    private Handler videoTimeoutHandler;
    private Runnable videoTimeoutRunnable;
    
    /**
     * Filled from the application meta-data in the constructor; they stay empty if the keys are
     * absent or the lookup throws, and an empty BuildConfiguration counts as non-shipping when the
     * video path is built.
     */
    private String BuildConfiguration = "";
    private String ProjectName = "";
    private boolean bGetPackageInfoSuccess = false;

    /**
     * Each flag records one prerequisite for playback; IsVideoReadyToPlay checks the first three,
     * and bSurfaceSizeConfirm tells updateLayoutScale whether the surface size came from
     * surfaceChanged.
     */
    private boolean bSurfaceAvailable = false;
    private boolean bMediaPlayerAvailable = false;
    private boolean bVideoSizeConfirm = false;
    private boolean bSurfaceSizeConfirm = false;
    /**
     * Zero until set; a zero surface size makes cacheSurfaceSizeIfNeed fall back to the display
     * size.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    public interface Callback
    {
        void OnSplashVideoViewStatusChanged(SplashVideoView currentView, int status);
    }

    /**
     * Maps 1 to Fit and 2 to Fill; every other value, including 0, negatives and 3, gives Center.
     */
    public ScaleMode ConvertIntToScaleMode(int mode)
    {
        if (mode == 1)
        {
            return ScaleMode.Fit;
        }
        else if (mode == 2)
        {
            return ScaleMode.Fill;
        }
        return ScaleMode.Center;
    }
    
    public SplashVideoView(Context context, int scaleMode, Callback listener)
    {
        super(context);
        
        LogInner("view created.");
        //Monitor whether the surface of this view gets created.
        SurfaceViewRFix.startMonitorSurfaceView(this, "SplashVideoView");
        
        // Runs before mCallbackListener is assigned, so the move to PREPARE is never reported to
        // the listener.
        ChangeState(STATUS_PREPARE);
        
        this.mContext = context;
        this.mScaleMode = ConvertIntToScaleMode(scaleMode);
        this.mCallbackListener = listener;
        
        SurfaceHolder holder = getHolder();
        // Registering here makes the surface callbacks drive CreateMediaPlayer and the layout
        // updates.
        holder.addCallback(this);
        
        try
        {
            PackageManager packageManager = mContext.getPackageManager();
            
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            
            if (bundle.containsKey("com.evrivel.ue4.GameActivity.BuildConfiguration"))
            {
                BuildConfiguration = bundle.getString("com.evrivel.ue4.GameActivity.BuildConfiguration");
                LogInner("Get build configuration:" + BuildConfiguration);
            }
            
            // Get Game name
            if(bundle.containsKey("com.evrivel.ue4.GameActivity.ProjectName"))
            {
                ProjectName = bundle.getString("com.evrivel.ue4.GameActivity.ProjectName");
                LogInner("Get project name:" + ProjectName);
            }
            
            bGetPackageInfoSuccess = true;
        }
        catch (Exception e)
        {
            // A missing meta-data bundle also ends up here, since containsKey on a null bundle
            // throws.
            LogInner("Get Application Info fail.");
        }
        
        // Starts the 8.5s timeout at construction; onPrepared restarts it, so the video has 8.5s
        // from preparation to finish.
        StartOrResetTimeoutTimer();
    }
    
    public void Release()
    {
        LogInner("view Release.");
        //Stop Monitor if surface view Destory.
        SurfaceViewRFix.stopMonitorSurfaceView(this);
        
        StopTimeoutTimer();
        
        if (mMediaPlayer != null)
        {
            //Release Media Player
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        //Release SurfaceView
        SurfaceHolder holder = getHolder();
        holder.removeCallback(this);
        //Release mContext and mCallbackListener
        
        mContext = null;
        // With the listener cleared, any later status change is still recorded in mStatus but no
        // longer reaches the manager.
        mCallbackListener = null;
    }
    
    private static void LogInner(String msg)
    {
        Log.d("UE4", "[SplashFlow][SplashVideoView] " + msg);
    }
    
    private void ChangeState(int newState)
    {
        // Equal values are refused too, so each status is reported at most once. For example, a
        // timeout moves STARTED (2) to COMPLETE (3), and a later onCompletion asking for 3 again
        // is logged and dropped. FAILED (4) is still accepted after COMPLETE (3), but not the
        // reverse.
        if (newState <= mStatus)
        {
            LogInner("change state to "+ newState +" fail, must grater than current status : " + mStatus);
            return;
        }
        
        LogInner("change state from "+ mStatus +" to " + newState);
        mStatus = newState;
        if (mCallbackListener != null)
        {
            mCallbackListener.OnSplashVideoViewStatusChanged(this, mStatus);
        }
    }
    
    private AssetFileDescriptor GetAssetOnPath(String path)
    {
        LogInner("GetAssetOnPath : " + path);
        AssetFileDescriptor assetFileDescriptior;
        try
        {
            // Opens a descriptor into the APK assets; a failure is logged and turned into null for
            // the caller.
            assetFileDescriptior = mContext.getAssets().openFd(path);
            return assetFileDescriptior;
        } catch (IOException e)
        {
            LogInner("GetAsset exception: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    private void CreateMediaPlayer()
    {
        // Guards against building a second player if surfaceCreated runs again for the same view.
        if (bMediaPlayerAvailable && mMediaPlayer != null)
        {
            LogInner("Media player is already created!");
            return;
        }
        
        try
        {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            SetMediaPlayerDataSource();
            // Preparation is asynchronous: onPrepared or onError arrives later, and any exception
            // thrown before this point, such as a missing default asset, is caught below and ends
            // in FAILED.
            mMediaPlayer.prepareAsync();
            
            // Set only after setup and prepareAsync succeed, so a failed setup leaves the flag
            // false and playback is never attempted.
            bMediaPlayerAvailable = true;
            LogInner("Media player created.");
        }
        catch (Exception e)
        {
            LogInner("Create media player fail! msg: " + e.getMessage());
            ChangeState(STATUS_FAILED);
        }
    }

    /**
     *  Set the media player data source from config.
     *  If there is no config or config not available, return the default asset media path.
     *
     *  config file path String: Saved/Movies/LaunchVideos/video_config.txt
     *  default asset video path: launch_videos/launchvideo.mp4
     */
    private void SetMediaPlayerDataSource() throws IOException
    {
        String externalPath = mContext.getFilesDir().getAbsolutePath();
        
        //Non-shipping builds read the config from external storage.
        if (!BuildConfiguration.equals("Shipping"))
        {
            externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
            
        // The project name appears twice, giving for project P:
        // root/UE4Game/P/P/Saved/Movies/LaunchVideos/video_config.txt.
        String projectPath = externalPath + "/UE4Game/" + ProjectName+ "/" + ProjectName;
        String videoFolderPath = projectPath + "/Saved/Movies/LaunchVideos/";
        String configFilePath = videoFolderPath + "video_config.txt";
        String playVideoPath = null;
        ArrayList<String> configLines = new ArrayList<String>();
        
        File configFile = new File(configFilePath);
        if (configFile.exists())
        {
            LogInner("Read video configs at:" + configFilePath);
            try
            {
                FileReader fileReader = new FileReader(configFile);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String configLine;
                while((configLine = bufferedReader.readLine()) != null)
                {
                    configLines.add(configLine);
                }
                // Read errors are only logged; lines read before the error are still used.
                bufferedReader.close();
            }
            catch (Exception e)
            {
                LogInner("Read video configs fail:" + e.getMessage());
            }
        }
        else
        {
            LogInner("Read video configs fail, file not exist at:" + configFilePath);
        }

        if (configLines.size() > 0)
        {
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            LogInner("Current time:" + dateFormat.format(currentDate));
            
            for (int i = 0; i < configLines.size(); i++)
            {
                String configLine = configLines.get(i);
                LogInner("Parse config-"+ i + " : " + configLine);
                // Config line format：beginTime|endTime|videoPath
                if (configLine != null && configLine.length() > 0)
                {
                    // Each line must split into exactly three parts on '|': begin time, end time
                    // and a video file name relative to videoFolderPath. Because split drops
                    // trailing empty strings, a line ending in '|' yields two parts and is
                    // skipped.
                    String[] configItems = configLine.split("\\|");
                    if (configItems.length != 3)
                    {
                        LogInner("config param count is not available:" + configItems.length);
                        continue;
                    }
                    
                    try
                    {
                        Date beginDate = dateFormat.parse(configItems[0]);
                        Date endDate = dateFormat.parse(configItems[1]);
                        // Both bounds are exclusive, and the first line whose window holds the
                        // current time wins; lines after it are not parsed.
                        if(currentDate.compareTo(beginDate) > 0 && currentDate.compareTo(endDate) < 0)
                        {
                            //配置在准确时间内
                            playVideoPath = videoFolderPath + configItems[2];
                            LogInner("Use config video at:" + playVideoPath);
                            break;
                        }
                        else
                        {
                            LogInner("config not available, during time:" + dateFormat.format(beginDate)+ " ~ " + dateFormat.format(endDate));
                        }
                    }
                    catch (Exception e)
                    {
                        LogInner("parse date fail:" + e.getMessage());
                    }
                }
                else
                {
                    LogInner("config is empty.");
                }
            }
        }

        if (playVideoPath != null)
        {
            // A matching config line whose file does not exist falls through to the default asset
            // instead of failing.
            File videoFile = new File(playVideoPath);

            if(videoFile.exists())
            {
                LogInner("Set media data source with:" + playVideoPath);
                mMediaPlayer.setDataSource(playVideoPath);
                return;
            }
            else
            {
                LogInner("Config video not found in:" + playVideoPath);
            }
        }

        String defaultAssetPath = "launch_videos/launchvideo.mp4";
        LogInner("Set media data source with default asset path:" + defaultAssetPath);
        AssetFileDescriptor file = GetAssetOnPath(defaultAssetPath);
        if(file != null)
        {
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        }
        else
        {
            // Reaching here means neither a config video nor the bundled asset is usable;
            // CreateMediaPlayer catches this and moves to FAILED.
            throw new IOException("file not fount");
        }
    }

    private void SetMediaPlayerHolder(SurfaceHolder holder)
    {
        LogInner("SetMediaPlayerHolder.");
        if (bMediaPlayerAvailable && mMediaPlayer != null)
        {
            // Attaches the player's output to this view's surface; called right after
            // CreateMediaPlayer, so it is skipped when creation failed.
            mMediaPlayer.setDisplay(holder);
        }
        else
        {
            LogInner("SetMediaPlayerHolder Fail, media player is not available");
        }
    }
    
    private void StartPlayVideo()
    {
        LogInner("Start play video");
        if (!IsVideoReadyToPlay())
        {
            return;
        }
        
        // When called from Resume the status is already STARTED, so the ChangeState below is
        // refused and no callback repeats.
        mMediaPlayer.start();
        ChangeState(STATUS_STARTED);
    }
    
    private boolean IsVideoReadyToPlay()
    {
        LogInner("IsVideoReadyToPlay.");
        if (!bSurfaceAvailable)
        {
            LogInner("IsVideoReadyToPlay[false]. surface is not ready");
            return false;
        }
        
        if (!bMediaPlayerAvailable)
        {
            LogInner("IsVideoReadyToPlay[false]: media Player is not ready");
            return false;
        }
        
        if (!bVideoSizeConfirm)
        {
            LogInner("IsVideoReadyToPlay[false]. video size is unknown");
            return false;
        }
        
        // Stops a second start while already playing, such as a Resume arriving during playback.
        if (mMediaPlayer.isPlaying())
        {
            LogInner("IsVideoReadyToPlay[false]. video is already playing");
            return false;
        }
        
        if (mStatus == STATUS_COMPLETE)
        {
            LogInner("IsVideoReadyToPlay[false]. video is already finished, only play once.");
            return false;
        }
        
        LogInner("IsVideoReadyToPlay[true]. ready to play");
        return true;
    }

    public void Pause()
    {
        // Only acts in STARTED, so calls before playback began or after it completed or failed do
        // nothing.
        if (!bMediaPlayerAvailable || mMediaPlayer == null || mStatus != STATUS_STARTED)
        {
            LogInner("Pause fail, media player is not available. May be not at STARTED status.");
            return;
        }
        
        LogInner("Pause media player.");
        mMediaPlayer.pause();
    }
    
    public void Resume()
    {
        if (!bMediaPlayerAvailable || mMediaPlayer == null || mStatus != STATUS_STARTED)
        {
            LogInner("Resume fail, media player is not available. May be not at STARTED status.");
            return;
        }
        
        LogInner("Resume media player.");
        // Resumes through StartPlayVideo so the same readiness checks apply, including the refusal
        // after COMPLETE.
        StartPlayVideo();
    }
    
    private static class TimeoutRunable implements Runnable
    {
        /**
         * The weak reference lets the pending timeout run without keeping the view reachable; if
         * the view is gone, the task does nothing.
         */
        private WeakReference<SplashVideoView> weakVideoViewRef;
        public TimeoutRunable(WeakReference<SplashVideoView> viewRef)
        {
            this.weakVideoViewRef = viewRef;
        }
        
        public void run()
        {
            SplashVideoView videoView = weakVideoViewRef.get();
            if (videoView != null)
            {
                videoView.TimeoutHandle();
            }
        }
    };
    
    private void StartOrResetTimeoutTimer()
    {
        LogInner("Start or reset timeout timer.");
        final long VideoTimeoutMiliseconds = 8500;//8.5s
        // Clearing first means only one timeout is ever pending, so a reset replaces the old
        // deadline instead of adding a second one.
        StopTimeoutTimer();
        
        if (videoTimeoutHandler == null)
        {
            videoTimeoutHandler = new Handler(Looper.getMainLooper());
        }
        
        if (videoTimeoutRunnable == null)
        {
            WeakReference<SplashVideoView> weakSelf = new WeakReference<SplashVideoView>(this);
            videoTimeoutRunnable = new TimeoutRunable(weakSelf);
        }
        
        videoTimeoutHandler.postDelayed(videoTimeoutRunnable, VideoTimeoutMiliseconds);
    }
    
    private void TimeoutHandle()
    {
        LogInner("splash video timeout, finish video manually.");
        // Forces the splash to end even if the player never completes; refused if the status is
        // already COMPLETE or FAILED.
        ChangeState(STATUS_COMPLETE);
    }
    
    private void StopTimeoutTimer()
    {
        if (videoTimeoutHandler != null)
        {
            // Passing null removes every callback and message posted through this handler, which
            // is the pending timeout.
            videoTimeoutHandler.removeCallbacksAndMessages(null);
            videoTimeoutHandler = null;
        }
        if (videoTimeoutRunnable != null)
        {
            videoTimeoutRunnable = null;
        }
    }
    
    public int GetSplashVideoState()
    {
        return mStatus;
    }

    protected void cacheSurfaceSizeIfNeed()
    {
        // Skips the lookup once both dimensions are nonzero, whether they came from surfaceChanged
        // or an earlier cache.
        if (mSurfaceWidth != 0 && mSurfaceHeight != 0)
        {
            LogInner("cacheSurfaceSizeIfNeed: no need to cache size");
            return;
        }

        WindowManager windowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        // Falls back to the whole display size, since no surface size has been reported yet.
        mSurfaceWidth = windowManager.getDefaultDisplay().getWidth();
        mSurfaceHeight = windowManager.getDefaultDisplay().getHeight();
        LogInner("cacheSurfaceSizeIfNeed: cache windows size width:"+ mSurfaceWidth + ", height:" + mSurfaceHeight);
    }

    protected void updateLayoutScale()
    {
        LogInner("updateLayoutScale. scale mode: "+ mScaleMode);
        // Needs both the surface and a nonzero video size; otherwise the ratios below would be
        // meaningless or divide by zero.
        if (!bSurfaceAvailable || !bVideoSizeConfirm)
        {
            LogInner("updateLayoutScale Fail! surface is not created or video size is not confirm");
            return;
        }
        
        if (!bSurfaceSizeConfirm)
        {
            cacheSurfaceSizeIfNeed();
        }
        
        int layoutWidth = mSurfaceWidth;
        int layoutHeight = mSurfaceHeight;
        // Worked example for a 1080x1920 surface (ratio 0.5625) and a 1920x1080 video (ratio
        // 1.778): Center gives 1920x1080, Fit keeps the width and gives 1080x607, Fill keeps the
        // height and gives 3413x1920.
        float windowRatio = (float)layoutWidth / (float)layoutHeight;
        float videoRatio = (float) mVideoWidth / (float) mVideoHeight;
        LogInner("updateLayoutScale, surface size: "+ mSurfaceWidth + "x" + mSurfaceHeight +", ratio:" + windowRatio);
        LogInner("updateLayoutScale, video size: "+ mVideoWidth + "x" + mVideoHeight +", ratio:" + videoRatio);
        
        switch (mScaleMode)
        {
            case Center:
            // None is handled like Center: the view takes the video's own pixel size.
            default:
                //use default value.
                layoutWidth = mVideoWidth;
                layoutHeight = mVideoHeight;
                break;

            case Fit:
                // Fit scales so the whole video is visible, matching the surface on the side where
                // the video is relatively larger and leaving bars on the other.
                if (windowRatio <= videoRatio)
                {
                    //video width fill surface completely
                    // 按宽度缩放
                    layoutHeight = (int) (layoutWidth / videoRatio);
                }
                else
                {
                    //video height fill surface completely
                    // 按高度缩放
                    layoutWidth = (int) (layoutHeight * videoRatio);
                }
                break;

            case Fill:
                // Fill scales so the surface is covered, matching the side where the video is
                // relatively smaller and letting the other side overflow the centred view.
                if (windowRatio <= videoRatio)
                {
                    //video height fill surface completely
                    // 按高度缩放
                    layoutWidth = (int) (layoutHeight * videoRatio);
                }
                else
                {
                    //video width fill surface completely
                    // 按宽度缩放
                    layoutHeight = (int) (layoutWidth / videoRatio);
                }
                break;
        }
        
        LogInner("updateLayoutScale, post-view size: "+ layoutWidth + " x " + layoutHeight);
        // Centred in the parent FrameLayout, so an oversized Fill layout is cropped equally on
        // both sides.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
        setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        LogInner("surface created.");
        bSurfaceAvailable = true;
        CreateMediaPlayer();
        SetMediaPlayerHolder(surfaceHolder);
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int surfaceWidth, int surfaceheight)
    {
        LogInner("surface changed: " +  i + ", " + surfaceWidth + "x" + surfaceheight);
        // Only update the layout when the surface size actually changed.
        if (mSurfaceWidth != surfaceWidth || mSurfaceHeight != surfaceheight)
        {
            LogInner("surface changed, width:" + mSurfaceWidth+ " to " + surfaceWidth + ", height:" + mSurfaceHeight + " to " + surfaceheight);
            mSurfaceWidth = surfaceWidth;
            mSurfaceHeight = surfaceheight;
            bSurfaceSizeConfirm = true;
            
            // Layout needs the surface; updateLayoutScale also waits for a video size before doing
            // anything.
            if (bSurfaceAvailable)
            {
                updateLayoutScale();
            }
        }

    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        LogInner("surface destroyed.");
        // Clearing this makes later StartPlayVideo and updateLayoutScale calls stop until a new
        // surface is created.
        bSurfaceAvailable = false;
    }
    
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        LogInner("Media player onPrepared.");
        // Starts only if the surface and video size are already known; the timeout restarts either
        // way.
        StartPlayVideo();
        StartOrResetTimeoutTimer();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
    {
        LogInner("Media player onVideoSizeChanged, width:" + width + ", height:" + height);
        // A zero dimension is ignored, so bVideoSizeConfirm stays false and playback cannot start
        // until a real size arrives.
        if (width == 0 || height == 0)
        {
            LogInner("invalid video size.");
            return;
        }
        
        mVideoWidth = width;
        mVideoHeight = height;
        bVideoSizeConfirm = true;
        
        updateLayoutScale();
    }
    
    @Override
    public void onCompletion(MediaPlayer mediaPlayer)
    {
        LogInner("Media player onCompletion.");
        ChangeState(STATUS_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
    {
        LogInner("Media player on error what:"+ what +", extra:"+extra);
        ChangeState(STATUS_FAILED);
        // Returning false makes MediaPlayer also call onCompletion; its COMPLETE (3) is then
        // refused because FAILED (4) is already set.
        return false;
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        LogInner("onLayout change:"+changed +", left:"+ left + ", top:" + top + ", right:" + right + ", bottom:" + bottom);
        // Re-applies scaling whenever the view's bounds change, such as after the parent lays it
        // out again.
        if (changed)
        {
            updateLayoutScale();
        }
    }
}
