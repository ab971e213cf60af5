/*
 * getFileUploader makes a FileUploader that remembers the upload type. uploadPic posts the
 * picture's local file with that type to the upload endpoint, without a progress dialog. The
 * result task then reports back through the Pic's own MediaUploadCallback, read when the result
 * arrives.
 */
package net.duohuo.magappx.common.util;

import net.duohuo.core.net.Net;
import net.duohuo.core.net.Result;
import net.duohuo.core.net.Task;
import net.duohuo.magappx.common.view.RichContent;

import java.io.File;

/** Uploads a picture to the site; its callback hears the picture's address or the failure. */
public class FileUploaderUtil {

    public static FileUploader getFileUploader(String type, RichContent.Pic pic) {
        return new FileUploader(type);
    }

    public static class FileUploader {

        private final String type;

        FileUploader(String type) {
            this.type = type;
        }

        public void uploadPic(final RichContent.Pic pic) {
            Net net = Net.url("https://mag.example/mag/core/v1/upload/uploadPic");
            net.param("type", type);
            net.param("file", new File(pic.url));
            net.showProgress(false);
            net.upload(new Task<Result>() {
                @Override
                public void onResult(Result result) {
                    RichContent.Pic.MediaUploadCallback callback = pic.getMediaUploadCallback();
                    // Success needs both a successful result and a String in "data". Then the
                    // Pic's url is replaced by that address and isUpload is set, so the local path
                    // is gone. Any other result calls failed and leaves the Pic unchanged.
                    if (result.success() && result.get("data") instanceof String) {
                        pic.url = (String) result.get("data");
                        pic.isUpload = true;
                        if (callback != null) callback.sucess(pic);
                    } else if (callback != null) {
                        callback.failed(pic);
                    }
                }
            });
        }
    }
}
