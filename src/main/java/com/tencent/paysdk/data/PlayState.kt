/*
 * Preview state; INIT is its one value.
 */
package com.tencent.paysdk.data

/**
 * 试看状态
 */
enum class PlayState {
    INIT
}
