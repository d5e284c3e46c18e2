// Stand-in for Tencent Video's auth SDK JS bridge (outside code): a handler of the page's bridge
// navigations.
package com.tencent.paysdk.jsbridge.api;

public interface ITVAJsbridgeHandler {
    boolean isTvaJsbridge(String url);

    boolean handleJsbridge(String url);
}
