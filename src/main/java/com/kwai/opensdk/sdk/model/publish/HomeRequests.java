/*
 * Wraps a request model that takes its fields from a Bundle through fromBundle, and whose argument
 * check always succeeds without looking at any field.
 */
package com.kwai.opensdk.sdk.model.publish;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseResponse;

public class HomeRequests {
    public static class Request extends BaseResponse {
        public Request(Bundle bundle) {
            fromBundle(bundle);
        }

        public Request() {
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }
}
