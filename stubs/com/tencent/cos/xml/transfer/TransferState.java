// Stand-in for Tencent Cloud COS SDK (outside code): the states of a transfer.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    IN_PROGRESS, COMPLETED, FAILED
}
