/*
 * Setters are chained to fill the load parameters. load then hands those parameters to a
 * BitmapLoader, wrapped in a BitmapLoadTask together with the target ImageView and an empty Ref
 * slot for the bitmap. The task runs on a thread pool shared by every ImageLoader, so setUrl and
 * setContext belong before load.
 */
package app.net

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import app.image.loader.BitmapLoadTask
import app.image.loader.BitmapLoader
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

/** Loads an image URL into an ImageView off the main thread (BitmapLoader, BitmapLoadTask). */
class ImageLoader {
    val params = LoaderParams()

    class LoaderParams {
        var context: Context? = null
        var imageURL: String = ""
        var useCache = true
        var roundPx = 0f
        var imageMaxSideSize = 0
        var crossFade = false
    }

    fun setUrl(url: String): ImageLoader = apply { params.imageURL = url }

    fun setContext(context: Context): ImageLoader = apply { params.context = context }

    fun load(imageView: ImageView) {
        executor.execute(BitmapLoadTask(BitmapLoader(params), Ref.ObjectRef<Bitmap?>(), imageView))
    }

    companion object {
        /**
         * The pool has two fixed threads shared by all instances, so at most two loads run at once
         * and the rest wait in its queue.
         */
        private val executor = Executors.newFixedThreadPool(2)
    }
}
