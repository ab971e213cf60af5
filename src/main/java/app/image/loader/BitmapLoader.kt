/*
 * Fetches, resizes, caches and rounds bitmaps for image views. The constructor wraps the params'
 * context into diskCache and store. download opens the URL, buffers the whole body, decodes it
 * subsampled to the view's size, optionally rescales it to a maximum side, and writes it as PNG
 * into the cache directory under buildCacheName's file name. BitmapLoadTask reads that same file
 * before downloading and applies roundCorners afterwards, so the cache name must stay the same for
 * a given URL.
 */
package app.image.loader

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.widget.ImageView
import app.net.ImageLoader
import app.wrapper.ContextBox
import app.wrapper.ContextHolder
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt

/**
 * Internal class used as an adapter for all image loading stuff
 */
class BitmapLoader {
    /**
     * Supplies the URL, the cache switch, the corner radius, the maximum side size and the
     * context; the context must be non-null when the loader is built.
     */
    val params: ImageLoader.LoaderParams
    var diskCache: ContextHolder
    var store: ContextBox

    /**
     * Create a **BitmapLoader** instance with a custom configuration
     * @param params - parameters for managing caching etc...
     */
    constructor(params: ImageLoader.LoaderParams) {
        this.params = params
        // Both wrappers need a context, so a null params.context throws here, before any loading
        // starts.
        diskCache = ContextHolder(params.context!!)
        store = ContextBox(params.context!!)
    }

    /**
     * Builds the cache file name from the image URL with all slashes removed
     * @return name of the cache file
     */
    fun buildCacheName(): String {
        var resultName = ""
        for (e in params.imageURL.split("/")) resultName += e
        return resultName
    }

    /**
     * Method for graphics manipulation
     * @param bitmap - original image
     * @return - image with rounded corners of the configured radius, or the original image
     */
    fun roundCorners(bitmap: Bitmap?): Bitmap? {
        val px = params.roundPx
        var radial = 0.0f
        // A radius of 0 or a null bitmap returns the input unchanged; otherwise radial takes the
        // configured radius.
        if (px != radial && bitmap != null) {
            radial = px
        } else {
            return bitmap
        }
        try {
            // ARGB_8888 keeps an alpha channel, which the transparent corners need.
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)

            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            val rectF = RectF(Rect(0, 0, bitmap.width, bitmap.height))
            paint.apply { isAntiAlias = true }

            // The canvas starts fully transparent; the black rounded rectangle only marks which
            // pixels survive.
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.BLACK
            canvas.drawRoundRect(rectF, radial, radial, paint)

            // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so everything
            // outside it stays transparent.
            paint.apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN) }
            canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), rect, paint)
            return output
        } catch (e: Exception) {
            // Any exception while drawing falls back to the unrounded input, so callers always get
            // a bitmap back when they passed one.
            return bitmap
        }
    }

    companion object {

        /**
         * Downloads the image, scales it for the target view and stores it in the cache if enabled
         * @param imageView - imageView, which will be used as target
         * @return downloaded image or null
         */
        @JvmStatic
        fun download(loader: BitmapLoader, imageView: ImageView): Bitmap? {
            // Stays null on any status other than 200, on a read failure, or when decoding yields
            // nothing.
            var resultBitmap: Bitmap? = null
            // optional default is GET
            val connection = URL(loader.params.imageURL).openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 10000
                readTimeout = 10000
            }
            with(connection) {
                // Any code other than HTTP_OK skips the whole branch and leaves resultBitmap null.
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        val content: InputStream = inputStream
                        // The block's last expression, modifiedBitmap, becomes resultBitmap;
                        // return@run null ends the block early with null.
                        resultBitmap = loader.store.run {
                            val outputStream = ByteArrayOutputStream()
                            try {
                                // The body is buffered in memory because it is decoded twice: once
                                // for bounds and once for pixels.
                                val buf = ByteArray(1024)
                                var read = content.read(buf)
                                while (read > -1) {
                                    outputStream.write(buf, 0, read)
                                    read = content.read(buf)
                                }
                                outputStream.flush()
                            } catch (e: IOException) {
                                e.printStackTrace()
                                return@run null
                            }
                            // Two separate streams over the same bytes, because the bounds pass
                            // consumes the first one.
                            val bis1 =  ByteArrayInputStream(outputStream.toByteArray())
                            val bis2 =  ByteArrayInputStream(outputStream.toByteArray())
                            val opt = BitmapFactory.Options()
                            // With inJustDecodeBounds set, only outWidth and outHeight are filled
                            // and no pixel memory is allocated.
                            opt.apply { inJustDecodeBounds = true }
                            BitmapFactory.decodeStream(bis1, null, opt)
                            val resources = context?.resources
                            val dm = resources?.getDisplayMetrics()
                            val lp = imageView.getLayoutParams()
                            var imgeWidth = imageView.getWidth() // 获取imageview的实际宽度
                            var imgeHeight = imageView.getHeight() // 获取imageview的实际高度

                            // Each side takes the first positive value of: laid-out size, layout
                            // params, max size, then display size. MATCH_PARENT and WRAP_CONTENT
                            // are negative, so they fall through.
                            if (imgeWidth <= 0)
                                imgeWidth = lp.width // 获取imageview在layout中声明的宽度
                            if (imgeWidth <= 0)
                                imgeWidth = imageView.getMaxWidth() // 检查最大值
                            if (imgeWidth <= 0)
                                imgeWidth = dm?.widthPixels!!
                            if (imgeHeight <= 0)
                                imgeHeight = lp.height // 获取imageview在layout中声明的高度
                            if (imgeHeight <= 0)
                                imgeHeight = imageView.getMaxHeight() // 检查最大值
                            if (imgeHeight <= 0)
                                imgeHeight = dm?.heightPixels!!

                            val (dstWidth: Int, dstHeight: Int) = Pair(imgeWidth, imgeHeight)
                            var widthScale = opt.outWidth
                            val heightScale = opt.outHeight

                            // Integer division happens before rounding. For example, a 4000x3000
                            // source for a 1080x1920 target gives 4000/1080=3 and 3000/1920=1, so
                            // the scale is 3. A source no larger than the target on both sides
                            // decodes at scale 1.
                            val scale = if (widthScale > dstWidth || heightScale > dstHeight) {
                                widthScale = (widthScale / dstWidth).toDouble().roundToInt()
                                val heightScale = (heightScale / dstHeight).toDouble().roundToInt()
                                if (widthScale > heightScale) widthScale else heightScale
                            } else 1

                            // The second pass decodes real pixels at the chosen sample size from
                            // the unread copy.
                            opt.apply { inSampleSize = scale }
                            opt.apply { inJustDecodeBounds = false }
                            val returnBitmap = BitmapFactory.decodeStream(bis2, null, opt)
                            val maxImgSideSize = loader.params.imageMaxSideSize
                            var modifiedBitmap = returnBitmap
                            if (modifiedBitmap!=null){
                                // With a maximum side set, the longer side becomes exactly that
                                // size and the other keeps the ratio; e.g. a limit of 800 on
                                // 1200x900 gives 800x600. Smaller images are enlarged the same
                                // way.
                                if (maxImgSideSize > 0)
                                    modifiedBitmap = modifiedBitmap?.run {
                                        val sideSize = maxImgSideSize.toFloat()
                                        val (imgWidth: Int, imgHeight: Int) = when (width >= height) {
                                            true -> Pair(sideSize.toInt(), (sideSize * (height.toFloat() / width)).toInt())
                                            else -> Pair((sideSize * (width.toFloat() / height)).toInt(), sideSize.toInt())
                                        }
                                        val oldWidth = width
                                        val oldHeight = height
                                        val matrix = Matrix()
                                        val scaleWidth = imgWidth.toFloat() / oldWidth
                                        val scaleHeight = imgHeight.toFloat() / oldHeight
                                        matrix.postScale(scaleWidth, scaleHeight)
                                        // The scale matrix with filtering on produces the resized
                                        // copy.
                                        Bitmap.createBitmap(this, 0, 0, oldWidth, oldHeight, matrix, true)
                                    }
                            }


                            // The cache stores the resized but unrounded image; BitmapLoadTask
                            // decodes this file on later loads instead of downloading.
                            if (loader.params.useCache) {
                                val cacheName = loader.buildCacheName()
                                if (modifiedBitmap != null) {
                                    try {
                                        val file = File(loader.diskCache.context.cacheDir, cacheName)
                                        // PNG is lossless, so the stored file keeps every pixel of
                                        // modifiedBitmap.
                                        FileOutputStream(file).use { fos ->
                                            modifiedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                                            fos.flush()
                                        }
                                    } catch (e: IOException) {
                                        // A write failure is only logged; the bitmap is still
                                        // returned to the caller.
                                        e.printStackTrace()
                                    }
                                }
                            }

                            modifiedBitmap
                        }
                        // The stream is closed only on the 200 path, after the block has finished
                        // with it.
                        content.close()
                    }
                }
            }
            return resultBitmap
        }
    }
}
