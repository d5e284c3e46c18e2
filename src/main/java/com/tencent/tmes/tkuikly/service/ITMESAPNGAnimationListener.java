/*
 * Listener with a single hook for the end of an APNG animation.
 */
package com.tencent.tmes.tkuikly.service;

public interface ITMESAPNGAnimationListener {

    void onAnimationEnd();
}
