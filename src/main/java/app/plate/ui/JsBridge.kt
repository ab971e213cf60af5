package app.plate.ui

import android.webkit.JavascriptInterface

/**
 * The "android" object of the hidden web view that opens a plate: that page only redirects to its
 * app link, which linkClient hands out, so its native calls are taken and dropped.
 */
class JsBridge {
    /**
     * The page can call it only while it is annotated; the URL is dropped.
     */
    @JavascriptInterface
    fun callNative(url: String?) {
    }
}
