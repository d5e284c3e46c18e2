// Stand-in for the NB container's own Hippy package (outside code): its extra modules and views.
package com.tencent.up.nb.core.hippyext;

import com.tencent.mtt.hippy.HippyAPIProvider;

public class ExtendPackages implements HippyAPIProvider {
}
