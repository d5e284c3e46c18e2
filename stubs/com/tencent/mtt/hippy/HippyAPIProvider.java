// Stand-in for Hippy's API provider (outside code): a package of native modules and views handed
// to the engine; the stand-in engine runs no JavaScript, so it asks them for nothing.
package com.tencent.mtt.hippy;

public interface HippyAPIProvider {
}
