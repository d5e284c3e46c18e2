/*
 * Holds a request model that can be filled from a Bundle by the inherited fromBundle; its
 * checkArgs always returns true, so no field is validated.
 */
package com.kwai.opensdk.sdk.model.publish;

import android.os.Bundle;

import com.kwai.opensdk.sdk.model.base.BaseResponse;

public class CommentRequests {
    public static class Request extends BaseResponse {
        public Request() {
        }

        public Request(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }
}
