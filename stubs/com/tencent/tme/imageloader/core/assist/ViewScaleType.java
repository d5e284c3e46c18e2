// Stand-in for Tencent's image loader library (outside code): how the target size is filled.
package com.tencent.tme.imageloader.core.assist;

public enum ViewScaleType {
    FIT_INSIDE, CROP
}
