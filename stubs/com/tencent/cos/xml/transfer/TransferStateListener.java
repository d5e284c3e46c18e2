// Stand-in for Tencent Cloud COS SDK (outside code): state changes of a transfer.
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
