/*
 * Base for placements attached to publish requests: it writes the subclass's type string and the
 * shared title into a Bundle under fixed keys.
 */
package com.kwai.opensdk.sdk.model.publish.placement;

import android.os.Bundle;

abstract public class PostPlacement {
    public String title;

    public void toBundle(Bundle bundle) {
        bundle.putString("kwai_bundle_post_plc_type", getPlcType());
        bundle.putString("kwai_bundle_post_plc_title", title);
    }

    abstract public String getPlcType();
}
