package net.duohuo.core.build;

import android.app.Activity;
import android.content.Intent;

/** Builders for the app's own screens, each opened for a result. */
public class UrlSchemeProxy {

    public static SimpleEdit simple_edit(Activity activity) {
        return new SimpleEdit(activity);
    }

    public static ImageZoom image_zoom(Activity activity) {
        return new ImageZoom(activity);
    }

    /**
     * B is the concrete builder, so put returns it and chained setters keep their own type.
     */
    static class Builder<B extends Builder<B>> {
        final Activity activity;
        final Intent intent;

        Builder(Activity activity, Class<?> screen) {
            this.activity = activity;
            this.intent = new Intent(activity, screen);
        }

        /**
         * The cast holds only while every subclass passes itself as B.
         */
        @SuppressWarnings("unchecked")
        B put(String key, String value) {
            intent.putExtra(key, value);
            return (B) this;
        }

        /**
         * The Intent is kept, so calling again reopens the screen with the same extras.
         */
        public void goForResult(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** Edits one text: sends {@code contentKey}=text with the {@code commonJsonStr} values to {@code url}. */
    public static class SimpleEdit extends Builder<SimpleEdit> {
        SimpleEdit(Activity activity) {
            super(activity, SimpleEditActivity.class);
        }

        /**
         * Net swaps this URL's scheme and host when net.duohuo.site.server is set.
         */
        public SimpleEdit url(String url) { return put("url", url); }

        public SimpleEdit contentKey(String key) { return put("contentKey", key); }

        public SimpleEdit title(String title) { return put("title", title); }

        public SimpleEdit commonJsonStr(String json) { return put("commonJsonStr", json); }

        public SimpleEdit content(String content) { return put("content", content); }
    }

    /** Crops the picture {@code file} to a square, saved as JPEG of quality {@code compress} at {@code topath}. */
    public static class ImageZoom extends Builder<ImageZoom> {
        ImageZoom(Activity activity) {
            super(activity, ImageZoomActivity.class);
        }

        public ImageZoom file(String path) { return put("file", path); }

        public ImageZoom topath(String path) { return put("topath", path); }

        /**
         * Sent as text; the screen uses 100 when it cannot parse a number.
         */
        public ImageZoom compress(String quality) { return put("compress", quality); }
    }
}
