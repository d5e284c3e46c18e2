// Stand-in for Tencent's image loader library (outside code): task queue order.
package com.tencent.tme.imageloader.core.assist;

public enum QueueProcessingType {
    FIFO
}
