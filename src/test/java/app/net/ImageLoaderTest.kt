/*
 * Tests the image loader against a local page server: the download and the disk cache, capping the
 * longest side, and corner rounding in BitmapLoader.
 */
package app.net

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.ImageView
import app.image.loader.BitmapLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import standin.PageServer
import testsupport.Wait
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Loads into a 48x48 ImageView and waits until a drawable is set. maxSide 0 is passed through
     * unchanged as the default.
     */
    private fun load(url: String, maxSide: Int = 0): Bitmap? {
        val view = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(48, 48) }
        val loader = ImageLoader().setUrl(url).setContext(app)
        loader.params.imageMaxSideSize = maxSide
        loader.load(view)
        Wait.until { view.drawable != null }
        return (view.drawable as BitmapDrawable?)?.bitmap
    }

    @Test
    fun downloadsCachesAndServesFromTheCache() {
        val pages = PageServer()
        val url = pages.start() + "/icons/home_s.png"
        val first = load(url)!!
        assertEquals(Color.parseColor("#E53935"), first.getPixel(24, 24))
        // The cache file sits in the app's cache dir and is named by the URL with every slash
        // removed.
        assertTrue(File(app.cacheDir, url.replace("/", "")).length() > 0)
        // With the server stopped, the second load can only come from that cache file.
        pages.stop()
        assertEquals(48, load(url)!!.width)
        val cached = File(app.cacheDir, url.replace("/", "")).canonicalPath
        // No open descriptor of the process points at the cache file, so reading it closed it.
        assertTrue(File("/proc/self/fd").listFiles()!!.none { it.canonicalPath == cached })
    }

    @Test
    fun capsTheLongestSide() {
        val pages = PageServer()
        val bitmap = load(pages.start() + "/icons/head.png", maxSide = 40)!!
        pages.stop()
        assertEquals(40, bitmap.width)
        assertEquals(40, bitmap.height)
    }

    @Test
    fun roundsCornersOnlyWhenARadiusIsSet() {
        val params = ImageLoader().setContext(app).params
        val square = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // Without a radius the same bitmap instance comes back. With roundPx 10 the corner pixel
        // is fully transparent and the center keeps its color.
        assertTrue(BitmapLoader(params).roundCorners(square) === square)
        params.roundPx = 10f
        val rounded = BitmapLoader(params).roundCorners(square)!!
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)))
        assertEquals(Color.BLUE, rounded.getPixel(20, 20))
    }
}
