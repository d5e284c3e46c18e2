/*
 * Integer codes for an authentication outcome; AUTH_NEED_PAY differs from AUTH_FAIL in that
 * payment can unlock the video.
 */
package com.tencent.paysdk.api

object AuthResult {
  const val NOT_AUTHED = 0       // 未鉴权
  const val AUTH_PASS = 1        // 鉴权通过
  const val AUTH_NEED_PAY = 2    // 鉴权不通过，需要支付解锁
  const val AUTH_FAIL = 3        // 鉴权不通过且不需要支付解锁
}
