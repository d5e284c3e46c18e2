// Stand-in for Kwai's open SDK (outside code): the base of an answer from the Kwai app, read
// back from its Bundle.
package com.kwai.opensdk.sdk.model.base;

import android.os.Bundle;

public abstract class BaseResponse {
    public int errorCode;
    public String errorMsg;

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt("kwai_response_error_code");
        errorMsg = bundle.getString("kwai_response_error_msg");
    }

    public abstract boolean checkArgs();
}
