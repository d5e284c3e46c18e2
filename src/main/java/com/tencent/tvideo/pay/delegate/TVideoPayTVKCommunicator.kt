/*
 * Fills the ITVKCommunicator contract without any player behaviour. Info getters return freshly
 * constructed default TryPlayInfo and VideoInfo objects, the playback control methods do nothing,
 * and enableManualLoadH5 returns null.
 */
package com.tencent.tvideo.pay.delegate

import com.tencent.paysdk.api.IEnableManualLoadH5
import com.tencent.paysdk.api.ITVKCommunicator
import com.tencent.paysdk.data.TryPlayInfo
import com.tencent.paysdk.data.VideoInfo

class TVideoPayTVKCommunicator: ITVKCommunicator {
    override fun getTryPlayInfo(): TryPlayInfo  = TryPlayInfo()

    override fun getVideoInfo(): VideoInfo {
        return VideoInfo()
    }

    override fun startPreview() {

    }

    override fun replayVideo(isContinue: Boolean) {

    }

    override fun unlockVideo() {

    }

    override fun pause() {

    }

    override fun resume() {}

    override fun enableManualLoadH5(): IEnableManualLoadH5? {
        return null
    }

}
