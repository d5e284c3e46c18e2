/*
 * Mutable holder grouping a video's vid, cid, two Long times and a PlayState that starts at INIT.
 */
package com.tencent.paysdk.data

class TryPlayInfo {
    var currentTryPlayTime: Long = 0L
    var previewTime = 0L
    var vid = ""
    var cid = ""
    var tryPlayState = PlayState.INIT
}
