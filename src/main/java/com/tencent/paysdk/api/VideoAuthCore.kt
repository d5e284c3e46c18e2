/*
 * Holds one top-level log tag constant shared by this package.
 */
package com.tencent.paysdk.api

const val TAG = "VideoAuthCore"
