// Stand-in for Kwai's open SDK (outside code): the base of a request to the Kwai app, which
// writes its command into the request Bundle.
package com.kwai.opensdk.sdk.model.base;

import android.os.Bundle;

import com.kwai.opensdk.sdk.constants.KwaiOpenSdkCmdEnum;

public abstract class BaseRequest {
    public void toBundle(Bundle bundle) {
        bundle.putString("kwai_command", getCommandName());
    }

    public abstract boolean checkArgs();

    public abstract KwaiOpenSdkCmdEnum getCommand();

    public abstract String getCommandName();
}
