/*
 * Holds two floats printed space-separated, e.g. DEFAULT gives "0.5 0.5".
 */
package com.tencent.kuikly.core.base

class Anchor(private val x: Float, private val y: Float) {

    companion object {
        val DEFAULT = Anchor(0.5f, 0.5f)
    }

    override fun toString(): String {
        return "$x $y"
    }
}
