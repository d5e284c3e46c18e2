package com.tencent.tme.live.player.playerview.danmu;

import com.tencent.tme.live.player.playerview.submodule.ISubModule;

/**
 * Description:弹幕View(展示及操作类)
 */
public interface IDanmuView extends ISubModule {
}
