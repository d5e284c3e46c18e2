// Stand-in for the NB container's Hippy image loader (outside code): the stand-in engine draws
// no images, so it loads none.
package com.tencent.up.nb.core.hippyext.image;

public class DrawableTarget {
}
