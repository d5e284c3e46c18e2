/*
 * Lifecycle states from CREATE to DESTROY, plus NONE.
 */
package com.tencent.tmes.tkuikly.common;

/**
 * 页面容器的生命周期事件
 */
public enum TMESKStateEvent {
    NONE,
    CREATE,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
