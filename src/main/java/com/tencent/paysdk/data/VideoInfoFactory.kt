/*
 * Builds VideoInfo objects for the VOD and LIVE player types. Each builder starts from a new
 * VideoInfo, sets playerType, and copies in only that type's fields, leaving the rest at
 * VideoInfo's defaults.
 */
package com.tencent.paysdk.data

object VideoInfoFactory {

    @JvmStatic
    fun buildVodVideoInfo(
        vid: String, cid: String, lid: String, title: String, preTime: Long, startPreviewTime: Long
    ): VideoInfo {
        return VideoInfo().apply {
            playerType = VideoInfo.PlayerType.VOD
            // Parameters shadow the same-named properties inside apply, so this. is required; a
            // plain vid = vid would target the read-only parameter, which Kotlin rejects.
            this.vid = vid
            this.cid = cid
            this.lid = lid
            this.preTime = preTime
            this.title = title
            this.startPreviewTime = startPreviewTime
        }
    }

    @JvmStatic
    fun buildLiveVideoInfo(
        pid: String, chid: String, preTime: Long,
        previewCount: Long, restPreviewCount: Long, isMainCamera: Boolean
    ): VideoInfo {
        return VideoInfo().apply {
            playerType = VideoInfo.PlayerType.LIVE
            this.pid = pid
            this.chid = chid
            this.preTime = preTime
            this.previewCount = previewCount
            this.restPreviewCount = restPreviewCount
            this.isMainCamera = isMainCamera
        }
    }
}
