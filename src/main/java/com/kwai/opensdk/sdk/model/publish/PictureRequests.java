/*
 * Models picture publishing with two types: one that is only read back from a Bundle and always
 * passes checkArgs, and a single-picture publish request. The publish request flattens its
 * PublishParams payload into a fresh Bundle, lets the base class add its keys to that bundle, then
 * merges the result into the caller's bundle along with the target page and an optional placement.
 * Its checkArgs accepts a valid payload that is either text-only or lists one or more existing
 * image files.
 */
package com.kwai.opensdk.sdk.model.publish;

import android.os.Bundle;

import com.kwai.opensdk.sdk.constants.KwaiOpenSdkCmdEnum;
import com.kwai.opensdk.sdk.model.base.BaseRequest;
import com.kwai.opensdk.sdk.model.base.BaseResponse;
import com.kwai.opensdk.sdk.model.publish.placement.PostPlacement;

import java.io.File;

public class PictureRequests {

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

    public static class SinglePicturePublish extends BaseRequest {
        public PublishParams payload;
        public PostPlacement postPlacement;
        /**
         * Fixed at 3 with no setter in this class, and written under "targetPage" on every
         * toBundle call.
         */
        private int targetPage = 3;

        @Override
        public KwaiOpenSdkCmdEnum getCommand() {
            return KwaiOpenSdkCmdEnum.CMD_SINGLE_PICTURE_PUBLISH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            // The base class writes into paramsB rather than into bundle, so its keys sit beside
            // the payload's; putAll then copies all of them, replacing any same-named keys already
            // in bundle.
            Bundle paramsB = PublishParams.ParamsBundler.toBundle(payload);
            super.toBundle(paramsB);
            bundle.putAll(paramsB);
            bundle.putInt("targetPage", targetPage);

            // The placement is optional; when it is null, no placement keys at all are written.
            if (postPlacement != null) postPlacement.toBundle(bundle);
        }

        @Override
        public boolean checkArgs() {
            // The null check must stay first because it short-circuits before payload.checkArgs
            // and the helpers, which all dereference payload. A text-only payload skips every file
            // check; otherwise a list like [a.jpg, b.txt] fails because the second entry does not
            // map to an image type.
            return payload != null && payload.checkArgs()
                    && (payload.isTextOnly() || (hasImageFiles() && allFilesExist()));
        }

        @Override
        public String getCommandName() {
            return getCommand().getCmdName();
        }

        // True only for a non-empty list in which every file is an image
        private boolean hasImageFiles() {
            if (payload.mediaFiles == null || payload.mediaFiles.size() == 0) {
                return false;
            }
            if (payload.mediaFiles != null && payload.mediaFiles.size() > 0) {
                for (String file : payload.mediaFiles) {
                    if (!FileTypes.isImageFile(file)) {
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
                    // Only existence is tested, so a directory path also passes; a null entry in
                    // the list would make the File constructor throw.
                    if (!new File(file).exists()) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
