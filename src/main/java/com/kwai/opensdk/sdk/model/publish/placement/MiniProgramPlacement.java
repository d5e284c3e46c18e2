/*
 * Extends the generic placement with an app id and a path, and tags it with type "plc_type_mp"
 * when it is written into a Bundle.
 */
package com.kwai.opensdk.sdk.model.publish.placement;

import android.os.Bundle;

public final class MiniProgramPlacement extends PostPlacement {
    public String appId;
    public String path;

    public MiniProgramPlacement() {
    }

    public MiniProgramPlacement(String title, String appId, String path) {
        this.title = title;
        this.appId = appId;
        this.path = path;
    }

    @Override
    public void toBundle(Bundle bundle) {
        // The super call writes the type and title first; the two extra keys follow and are stored
        // even when null.
        super.toBundle(bundle);
        bundle.putString("kwai_bundle_post_plc_mp_app_id", appId);
        bundle.putString("kwai_bundle_post_plc_mp_path", path);
    }


    @Override
    public String getPlcType() {
        return "plc_type_mp";
    }
}
