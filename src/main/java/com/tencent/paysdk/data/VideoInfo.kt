/*
 * Mutable holder of what the player plays; the strings start empty, the numbers at 0, isMainCamera
 * false and playerType VOD.
 */
package com.tencent.paysdk.data

/**
 * 影片信息: vod 用 vid/cid/lid, 直播用 pid/chid
 */
class VideoInfo {
    enum class PlayerType {
        VOD, LIVE
    }

    var playerType = PlayerType.VOD
    var vid = ""
    var cid = ""
    var lid = ""
    var title = ""
    var pid = ""
    var chid = ""
    var preTime = 0L
    var startPreviewTime = 0L
    var previewCount = 0L
    var restPreviewCount = 0L
    var isMainCamera = false
}
