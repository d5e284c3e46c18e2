/*
 * Shows an SDK web view that fills a transparent full-screen dialog, with a loading spinner and a
 * close button taken from the container layout. Construction inflates the layout, wires the close
 * button to cancel and stretches the web view into its container. onCreate then makes the window
 * full size, and from Android P it also extends the window into the display cutout with immersive
 * system UI. Cancelling clears the web view, while closePage and the lifecycle's onDetach only
 * dismiss. DialogFlags remembers a hideBackButton request so that a later load overtime does not
 * bring the close button back.
 */
package com.tencent.paysdk.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.tencent.paysdk.R
import com.tencent.paysdk.api.IVideoAuthJsApiDelegate
import com.tencent.paysdk.api.IVideoAuthWebView
import com.tencent.paysdk.api.IWebViewLifecycle

class FullScreenDialog(context: Context, themeResId: Int, private val mWebView: IVideoAuthWebView)
    : Dialog(context, themeResId), DialogInterface.OnCancelListener, IVideoAuthJsApiDelegate {

    private var mCloseBtn: FrameLayout? = null
    private var mLoading: ProgressBar? = null

    private val flags: DialogFlags = DialogFlags()

    /**
     * findViewById works here only because setContentView runs first. If the layout lacks
     * webview_container, the !! throws.
     */
    init {
        setContentView(R.layout.layout_full_screen_container)
        setupClose()
        mLoading = this.findViewById(R.id.dialog_loading)
        val webViewContainer = this.findViewById<FrameLayout>(R.id.webview_container)
        mWebView.practicalView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )
        webViewContainer!!.addView(mWebView.practicalView)
        setOnCancelListener(this)
    }

    private fun setupClose() {
        mCloseBtn = findViewById(R.id.close_dialog)
        // cancel() also runs onCancel below, so pressing close clears the web view as well as
        // closing the dialog.
        mCloseBtn?.setOnClickListener { cancel() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT // 设置宽度
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT // 设置高度
        lp?.dimAmount = 0.0f // 设置透明度

        // Below API 28 neither the cutout mode nor these system UI flags are applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp?.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }
        // The modified copy is assigned back so that the window applies the new size and dim.
        window?.attributes = lp
    }

    override fun hideBackButton() {
        mCloseBtn?.visibility = View.GONE
        mLoading?.visibility = View.GONE
        // Recorded so that loadOverTime keeps the button hidden afterwards.
        flags.isCloseButtonNeedHide = true
    }

    override fun setH5LayoutParams(width: Int, height: Int) {
        
    }

    private fun showBackButton() {
        mCloseBtn?.visibility = View.VISIBLE
    }

    override fun closePage() {
        // dismiss() does not call the OnCancelListener, so this path leaves the web view
        // uncleared.
        if (this.isShowing) {
            this.dismiss()
        }
    }

    override fun webViewLifecycle(): IWebViewLifecycle {
        return object : IWebViewLifecycle {
            override fun onCreate() {
            }

            override fun onReset() {
            }

            override fun onAttach() {
            }

            /**
             * The only callback here with an effect: detaching the web view closes the dialog if
             * it is showing.
             */
            override fun onDetach() {
                if (this@FullScreenDialog.isShowing) {
                    dismiss()
                }
            }

            override fun onHide() {
            }

            override fun onShow() {
            }

            override fun onH5Loading() {
            }

            override fun onH5LoadOvertime() {
            }

            override fun onH5LoadFinish() {
            }
        }
    }

    /**
     * Runs for the close button and for back-press cancels, but not for a plain dismiss.
     */
    override fun onCancel(dialog: DialogInterface?) {
        mWebView.clear()
    }

    fun loadOverTime() {
        // If hideBackButton was called first, an overtime leaves the button hidden. Without that
        // call, an overtime shows it.
        if (!flags.isCloseButtonNeedHide) {
            showBackButton()
        }
    }

    inner class DialogFlags {
        var isCloseButtonNeedHide: Boolean = false
    }
}
