/*
 * Builds a floating panel holding a WebView, attaches it above the app through the window manager
 * and lets the user drag it. Sizes come in layout units and are multiplied by scale, which the
 * constructor derives from the screen before initViews builds the views; addToWindow then attaches
 * them. The touch listener moves the window by changing the layout params it was given, and
 * scrollRange, set on the UI thread, marks a part of the panel where touches stay with the page.
 */
package app.live.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.mars.ilink.xlog.Log;

import java.lang.ref.WeakReference;
import java.util.Stack;

@SuppressLint("SetJavaScriptEnabled")
public class LiveControllerView {
    static final String TAG = "WXGameLive";

    private static final int HOVER_VIEW_WIDTH = 400;
    private static final int HOVER_VIEW_HEIGHT = 360;

    public final Context context;
    /**
     * Pixels per layout unit; the panel size, the page zoom and the scroll and touch rectangles
     * are all multiplied by it.
     */
    public final float scale;
    public final int screenWidth;
    public final int screenHeight;
    public final WindowManager windowManager;
    public DragTouchListener touchTask; // 悬浮球 OnTouchListener
    public FrameLayout container; // 悬浮窗 FrameLayout
    public WebView webView; // 悬浮窗里的 WebView

    /**
     * Shared with the tasks: TouchRegionTask and UnlockRegionTask rebuild it, and the handler
     * copies it into the window's insets info.
     */
    public final Region touchRegion = new Region();
    public Stack<Rect> rectStack = new Stack<>();
    public TouchableRegionHandler touchRegionHandler;

    public LiveControllerView(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        float minWH = Math.min(screenWidth, screenHeight);
        float maxWH = Math.max(screenWidth, screenHeight);
        // A ratio at or below 0.5625 (9:16) means a long screen, so the short side sets the scale;
        // otherwise the long side does. For 1080x2340 the ratio is about 0.46 and scale is
        // 1080/720 = 1.5; for 1536x2048 it is 0.75 and scale is 2048/1280 = 1.6.
        if (minWH / maxWH <= 0.5625) {
            scale = minWH / 720;
        } else {
            scale = maxWH / 1280;
        }
        Log.d(TAG, "LiveControllerView  mWindowWidth: " + screenWidth + " mWindowHeight: " + screenHeight + "  mScale: " + scale);
        initViews();
    }

    @SuppressLint({"AddJavascriptInterface", "ClickableViewAccessibility"})
    public final void initViews() {
        //创建容器
        container = new FrameLayout(context);
        webView = new WebView(context);
        //不需要容器处理拖动
        try {
            container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException exception) {
            Log.e(TAG, "addView failed !");
            exception.printStackTrace();
        }
        //设置WebView初始缩放比例
        webView.setInitialScale((int) (100 * scale));
        WebSettings webSetting = webView.getSettings();
        webSetting.setTextZoom(100);
        webSetting.setSupportZoom(false);
        touchRegionHandler = new TouchableRegionHandler();
    }

    public void addToWindow() {
        // The cast applies before the integer halving. On a 1080x2340 screen at scale 1.5 the
        // panel is 600x540 and starts at x = 480 / 2 = 240, y = 1800 / 2 = 900, which centres it.
        int paddingWidth = (int) (screenWidth - HOVER_VIEW_WIDTH * scale) / 2;
        int paddingHeight = (int) (screenHeight - HOVER_VIEW_HEIGHT * scale) / 2;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // The panel takes no key focus, and touches outside its bounds go to the windows behind
        // it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.TRANSPARENT;
        params.x = paddingWidth;
        params.y = paddingHeight;
        params.width = (int) (HOVER_VIEW_WIDTH * scale);
        params.height = (int) (HOVER_VIEW_HEIGHT * scale);
        params.gravity = Gravity.START | Gravity.TOP;
        // The listener keeps this params object, changes its x and y while dragging and passes it
        // back to updateViewLayout.
        touchTask = new DragTouchListener(container, params);
        webView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        webView.setOnTouchListener(touchTask);

        try {
            windowManager.addView(container, params);
        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException exception) {
            Log.e(TAG, "addView failed !");
            exception.printStackTrace();
        }
    }


    /**
     * Replaces the whole flag set, so callers must pass every flag they want, including the two
     * set in addToWindow. The cast needs context to be an Activity; nothing happens after
     * RemoveWebViewTask has cleared container.
     */
    public void setWindowFlags(final int flags) {
        if (context == null || container == null) {
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
                params.flags = flags;
                try {
                    windowManager.updateViewLayout(container, params);
                } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException exception) {
                    Log.e(LiveControllerView.TAG, "updateViewLayout failed !");
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置滚动区域
     */
    public final void enableScroll(final boolean enable, final Rect range) {
        if (context == null || container == null) {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The range is in layout units and is scaled in place, so the caller's Rect
                // changes too; int fields truncate, e.g. left 7 at scale 1.5 becomes 10. touchTask
                // is created by addToWindow, which must run first.
                if (enable && range != null) {
                    range.left *= scale;
                    range.top *= scale;
                    range.right *= scale;
                    range.bottom *= scale;

                    Log.d(TAG, "enableScroll range: " + range.toString());
                    // A copy is stored, so later edits to the caller's Rect do not move the area.
                    touchTask.scrollRange = new Rect(range);
                } else {
                    touchTask.scrollRange = null;
                }
            }
        });
    }

    /**
     * 自定义的悬浮球的 OnTouchListener
     */
    public class DragTouchListener implements View.OnTouchListener {

        /**
         * Set once the finger is 10 px from the down point; onTouch returns it, so the WebView
         * stops receiving the gesture once it becomes a drag.
         */
        public boolean dragging;

        public int lastRawX;
        public int lastRawY;

        /**
         * Down position in the WebView's own coordinates, tested against scrollRange; the raw
         * copies measure the total drag distance.
         */
        public int downX;
        public int downY;
        public int downRawX;
        public int downRawY;

        public Rect scrollRange = null;
        public boolean inScrollArea = false;

        public WeakReference<View> viewRef;

        public WindowManager.LayoutParams layoutParams;

        public DragTouchListener(View view, WindowManager.LayoutParams params) {
            viewRef = new WeakReference<>(view);
            layoutParams = params;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is not masked, so a second finger's pointer down and up events fall to the
            // default branch.
            int action = event.getAction();
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    dragging = false;
                    inScrollArea = false;

                    lastRawX = (int) event.getRawX();
                    lastRawY = (int) event.getRawY();

                    downX = x;
                    downY = y;
                    downRawX = lastRawX;
                    downRawY = lastRawY;
                    if (scrollRange != null) {
                        Log.d(TAG, "mScrollRange: " + scrollRange.toString());
                        // Strict bounds: a touch exactly on an edge of the range still drags.
                        if (downX > scrollRange.left && downX < scrollRange.right && downY > scrollRange.top && downY < scrollRange.bottom) {
                            inScrollArea = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Inside the scroll area, moves skip the drag and dragging stays false, so
                    // onTouch returns false and the page can scroll.
                    if (!inScrollArea) {
                        final int rawX = (int) event.getRawX();
                        final int rawY = (int) event.getRawY();

                        layoutParams.x += rawX - lastRawX;
                        layoutParams.y += rawY - lastRawY;

                        // Keeps the panel on screen: on a 1080 px wide screen a 600 px panel keeps
                        // x between 0 and 480. The max runs last, so a panel wider than the screen
                        // sits at 0.
                        layoutParams.x = Math.min(layoutParams.x, screenWidth - layoutParams.width);
                        layoutParams.y = Math.min(layoutParams.y, screenHeight - layoutParams.height);
                        layoutParams.x = Math.max(0, layoutParams.x);
                        layoutParams.y = Math.max(0, layoutParams.y);

                        try {
                            windowManager.updateViewLayout(viewRef.get(), layoutParams);
                        } catch (WindowManager.BadTokenException | WindowManager.InvalidDisplayException exception) {
                            Log.e(TAG, "updateViewLayout failed !");
                            exception.printStackTrace();
                        }

                        lastRawX = rawX;
                        lastRawY = rawY;

                        float deltaX = rawX - downRawX;
                        float deltaY = rawY - downRawY;
                        // A 10 px distance on screen from the down point separates a drag from a
                        // tap (the panel follows the finger, so its own coordinates barely move).
                        if (Math.abs(deltaX) >= 10 || Math.abs(deltaY) >= 10) {
                            dragging = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture that never reached 10 px counts as a click.
                    if (!dragging) {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }
    }
}
