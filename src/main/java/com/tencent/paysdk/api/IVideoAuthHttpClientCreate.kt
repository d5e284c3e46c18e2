/*
 * Factory that yields a new IVideoAuthRequest for each network call.
 */
package com.tencent.paysdk.api

interface IVideoAuthHttpClientCreate {
    fun newRequest(): IVideoAuthRequest
}
