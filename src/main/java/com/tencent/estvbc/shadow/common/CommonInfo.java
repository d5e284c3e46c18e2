package com.tencent.estvbc.shadow.common;

/**
 * Common info shared with the plugin through PluginDataHolder.
 */
public class CommonInfo {
}
