/*
 * Models video publishing: a type that is only rebuilt from a Bundle and always passes checkArgs,
 * and a single-video publish request. The publish request turns its PublishParams payload into a
 * new Bundle, lets the base class add its own keys to it, then merges that into the caller's
 * bundle and adds the target page, the cover file path and, when set, the placement. Its checkArgs
 * accepts a payload that validates and is either text-only or names at least one file, each of
 * them an existing video file; the cover file is never checked.
 */
package com.kwai.opensdk.sdk.model.publish;

import android.os.Bundle;

import com.kwai.opensdk.sdk.constants.KwaiOpenSdkCmdEnum;
import com.kwai.opensdk.sdk.model.base.BaseRequest;
import com.kwai.opensdk.sdk.model.base.BaseResponse;
import com.kwai.opensdk.sdk.model.publish.placement.PostPlacement;

import java.io.File;

public class VideoRequests {
    public static class EmptyRequest extends BaseResponse {
        public EmptyRequest() {
        }

        public EmptyRequest(Bundle bundle) {
            fromBundle(bundle);
        }

        @Override
        public boolean checkArgs() {
            return true;
        }
    }

    public static class SingleVideoPublish extends BaseRequest {
        public PublishParams payload;
        public String coverFile;
        public PostPlacement postPlacement;
        /**
         * Fixed at 3, with no way to change it here; every toBundle writes it under "targetPage".
         */
        private int targetPage = 3;
        @Override
        public KwaiOpenSdkCmdEnum getCommand() {
            return KwaiOpenSdkCmdEnum.CMD_SINGLE_VIDEO_PUBLISH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            // Writing the base keys into paramsB before putAll means that a payload key and a base
            // key with the same name leave only the base value, and either one overwrites a
            // same-named key already present in bundle.
            Bundle paramsB = PublishParams.ParamsBundler.toBundle(payload);
            super.toBundle(paramsB);
            bundle.putAll(paramsB);
            bundle.putInt("targetPage", targetPage);

            // Written even when coverFile is null, in which case the key holds a null value.
            bundle.putString("coverFile", coverFile);
            if (postPlacement != null) postPlacement.toBundle(bundle);
        }

        @Override
        public boolean checkArgs() {
            // Short-circuit order guards the helpers, which read payload.mediaFiles without a null
            // check of their own. For example, a non-text-only payload with an empty list fails in
            // hasVideoFiles before any file is touched.
            return payload != null && payload.checkArgs()
                    && (payload.isTextOnly() || (hasVideoFiles() && allFilesExist()));
        }

        @Override
        public String getCommandName() {
            return getCommand().getCmdName();
        }

        // True only for a non-empty list in which every file is a video
        private boolean hasVideoFiles() {
            if (payload.mediaFiles == null || payload.mediaFiles.size() == 0) {
                return false;
            }
            if (payload.mediaFiles != null && payload.mediaFiles.size() > 0) {
                for (String file : payload.mediaFiles) {
                    if (!FileTypes.isVideoFile(file)) {
                        return false;
                    }
                }
            }
            return true;
        }

        // True only for a non-empty list in which every file exists
        private boolean allFilesExist() {
            if (payload.mediaFiles == null || payload.mediaFiles.size() == 0) {
                return false;
            }
            if (payload.mediaFiles != null && payload.mediaFiles.size() > 0) {
                for (String file : payload.mediaFiles) {
                    // This checks existence only; a directory path passes as well, and a null
                    // entry would throw from the File constructor.
                    if (!new File(file).exists()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
