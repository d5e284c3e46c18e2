package com.tencent.tmes.tkuikly.common;

/**
 * Kuikly资源目录变更事件
 */
public class TMESKuiklyBundleUpdateEvent {
}
