package net.duohuo.magappx.common.view;

/** Rich content's parts; a Pic is a picture that is uploaded before it is posted. */
public class RichContent {

    public static class Pic {

        public interface MediaUploadCallback {
            void sucess(Pic pic);

            void failed(Pic pic);
        }

        /** The local path, then the site's address once uploaded. */
        public String url;

        /**
         * Set true by the uploader only after a successful upload.
         */
        public boolean isUpload;

        /**
         * May stay null; the uploader then reports to no one.
         */
        private MediaUploadCallback mediaUploadCallback;

        public void setMediaUploadCallback(MediaUploadCallback callback) {
            this.mediaUploadCallback = callback;
        }

        public MediaUploadCallback getMediaUploadCallback() {
            return mediaUploadCallback;
        }
    }
}
