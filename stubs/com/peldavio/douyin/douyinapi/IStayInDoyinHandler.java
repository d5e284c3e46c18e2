// Stand-in for the PeldaVio game plug-in core (outside code): hears the Douyin app's "stay in
// Douyin" result.
package com.peldavio.douyin.douyinapi;

public interface IStayInDoyinHandler {
    void onReceiverResult(int resultCode, String resultMsg);
}
