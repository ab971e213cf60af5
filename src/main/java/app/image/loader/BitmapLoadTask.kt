/*
 * Loads one bitmap for an ImageView. run() first tries the disk cache file named by
 * BitmapLoader.buildCacheName, then falls back to BitmapLoader.download, then rounds the corners.
 * It keeps each stage's result in the shared bitmapRef, so the caller can read it too. Disk and
 * network work happen on the thread running the task; only setImageBitmap is posted to the main
 * looper.
 */
package app.image.loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.widget.ImageView
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import kotlin.jvm.internal.Ref

class BitmapLoadTask : Runnable {
    val imageView: ImageView
    val loader: BitmapLoader
    /**
     * Holder shared with the caller; run() overwrites its element at each stage, so after run() it
     * holds the last result or null.
     */
    val bitmapRef: Ref.ObjectRef<Bitmap?>

    constructor(loader: BitmapLoader, bitmapRef: Ref.ObjectRef<Bitmap?>, imageView: ImageView) {
        this.loader = loader
        this.bitmapRef = bitmapRef
        this.imageView = imageView
    }

    override fun run() {
        try {
            val diskCache = if (loader.params.useCache) loader.diskCache else null
            if (diskCache != null) {
                val cacheName = loader.buildCacheName()
                val cacheFile = File(diskCache.context.cacheDir, cacheName)
                // A missing or empty cache file has length 0, so the element is reset to null and
                // the download below runs.
                bitmapRef.element = if (cacheFile.length() > 0) FileInputStream(cacheFile).use { BitmapFactory.decodeStream(it) } else null
            }
            if (bitmapRef.element == null) {
                bitmapRef.element = BitmapLoader.download(loader, imageView)
            }
            // round corners
            if (bitmapRef.element != null) {
                // Rounding is applied on every load, because the cache file holds the unrounded
                // image that download wrote.
                bitmapRef.element = loader.roundCorners(bitmapRef.element)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (bitmapRef.element != null) {
            // Views may only be touched on the main thread; the lambda reads bitmapRef when it
            // runs.
            Handler(loader.params.context!!.mainLooper).post { imageView.setImageBitmap(bitmapRef.element) }
        }
    }
}
