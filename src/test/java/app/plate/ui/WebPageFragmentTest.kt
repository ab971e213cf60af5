/*
 * Exercises WebPageFragment inside HDKWebActivity and HDKHomeActivity under Robolectric. It covers
 * the loading and error views, how links are handed out, loaded or swallowed, the JavaScript
 * bridge routes and the loading dialog. Bridge calls go through reflection on the JS interface the
 * WebView registered, and each call is followed by idling the main looper. started() pops intents
 * one at a time, so a null from it shows that nothing else was started.
 */
package app.plate.ui

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebViewClient
import app.base.BaseActivity
import app.plate.ui.pager.PlatePagerAdapter
import app.sdk.HdkSdk
import com.pelterel.sdk.Hdk
import com.pelterel.sdk.plate.HDKHomeActivity
import com.pelterel.sdk.plate.HDKWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.PageServer
import testsupport.Wait
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebPageFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds the web screen through resume, with the url and single_page extras.
     */
    private fun webScreen(url: String = "https://shop.example/home", single: Boolean = false): HDKWebActivity =
        Robolectric.buildActivity(HDKWebActivity::class.java,
            Intent(app, HDKWebActivity::class.java).putExtra("url", url).putExtra("single_page", single)).setup().get()

    private fun page(activity: HDKWebActivity) = activity.supportFragmentManager.fragments[0] as WebPageFragment

    /**
     * Looks the bridge method up by name with one String parameter per argument, so callup(url,
     * "0") finds a two-String method. It then invokes that method as the page's JavaScript would.
     */
    private fun call(page: WebPageFragment, url: String, name: String = "android", method: String = "callNative", vararg more: String) {
        val bridge = shadowOf(page.webView).getJavascriptInterface(name)
        val types = Array(more.size + 1) { String::class.java }
        bridge.javaClass.getMethod(method, *types).apply { isAccessible = true }.invoke(bridge, url, *more)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Moves the main looper clock 600 ms so that delayed dialog changes run.
     */
    private fun later() = ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)

    @Test
    fun loadsTheUrlAndShowsLoadingAndErrorViews() {
        val screen = webScreen()
        val page = page(screen)
        val web = shadowOf(page.webView)
        assertEquals("https://shop.example/home", web.lastLoadedUrl)
        // A full page ends its user agent with page/total, and a single page ends it with
        // page/single.
        assertTrue(page.webView!!.settings.userAgentString.endsWith(" platform/Android sdk_v/9 page/total"))
        assertTrue(screen.window.decorView.fitsSystemWindows)
        val client = web.webViewClient
        client.onPageStarted(page.webView, page.url, null)
        assertEquals(View.VISIBLE, page.loadingView!!.visibility)
        client.onPageFinished(page.webView, page.url)
        assertEquals(View.GONE, page.loadingView!!.visibility)
        // An error for another URL leaves the error view hidden. Only the page's own URL shows it,
        // and tapping the view hides it and reloads once.
        client.onReceivedError(page.webView, -2, "offline", "https://other.example/")
        assertEquals(View.GONE, page.errorView!!.visibility)
        client.onReceivedError(page.webView, -2, "offline", page.url)
        assertEquals(View.VISIBLE, page.errorView!!.visibility)
        page.errorView!!.performClick()
        assertEquals(View.GONE, page.errorView!!.visibility)
        assertEquals(1, web.reloadInvocations)
        var cancelled = false
        // The SSL error handler is cancelled, and a null error is enough to take that path.
        client.onReceivedSslError(page.webView, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
        // The key listener sits in View's private listener info, so it is read by reflection. Back
        // returns true and finishes the screen here.
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(page.webView)
        val back = info.javaClass.getDeclaredField("mOnKeyListener").apply { isAccessible = true }.get(info) as View.OnKeyListener
        assertTrue(back.onKey(page.webView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun linksAreHandedOutLoadedOrSwallowed() {
        val page = page(webScreen())
        val client: WebViewClient = shadowOf(page.webView).webViewClient
        // An apk link goes out as a browsable intent, and an app scheme goes out as an intent with
        // that URI. A site https link returns false so the WebView loads it. ftp and mailto return
        // true and start nothing.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "https://dl.example/app.apk"))
        assertTrue(started()!!.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "weixin://dl/business"))
        assertEquals(Uri.parse("weixin://dl/business"), started()!!.data)
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://shop.example/next"))
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "ftp://files.example/x"))
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "mailto:help@shop.example"))
        assertNull(started())
    }

    @Test
    fun bridgeOpensPagesCopiesAndCloses() {
        val screen = webScreen()
        val page = page(screen)
        call(page, "hdk://app/new_page?url=https%3A%2F%2Fshop.example%2Fitem&type=1")
        val intent = started()!!
        assertEquals("https://shop.example/item", intent.getStringExtra("url"))
        assertEquals("1", intent.getStringExtra("type"))
        // new_page without type, an unknown route and an empty string all start nothing.
        call(page, "hdk://app/new_page?url=https%3A%2F%2Fshop.example%2Fitem")
        call(page, "hdk://app/unknown?keyword=1")
        call(page, "")
        assertNull(started())
        // copy with a keyword puts it on the clipboard and toasts, and copy without one shows a
        // different toast.
        call(page, "hdk://app/copy?keyword=CODE42")
        assertEquals("内容已复制", ShadowToast.getTextOfLatestToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("CODE42", clipboard.primaryClip!!.getItemAt(0).text)
        call(page, "hdk://app/copy")
        assertEquals("内容复制失败", ShadowToast.getTextOfLatestToast())
        call(page, "hdk://app/clear_task")
        assertTrue(shadowOf(page.webView).wasClearHistoryCalled())
        call(page, "hdk://app/close_page")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun schemeIsHandedOutOrFallsBackToTheWebPage() {
        HdkSdk.sdk.context = app
        val page = page(webScreen())
        // The scheme URL is decoded and handed out, with the query's braces, quotes and colon
        // percent-encoded in the data string.
        call(page, "hdk://app/scheme?url=" + Uri.encode("pinduoduo://com/duo_coupon?customParameters={\"a\":1}&x=2"))
        assertEquals("pinduoduo://com/duo_coupon?customParameters=%7B%22a%22%3A1%7D&x=2", started()!!.dataString)
        // From here on, startActivity throws when nothing resolves the intent. The app scheme
        // therefore fails, and the page falls back to HDKWebActivity with http_url, given https
        // when it starts with //.
        shadowOf(app).checkActivities(true)
        call(page, "hdk://app/scheme?url=tbopen%3A%2F%2Fitem&http_url=%2F%2Fshop.example%2Fitem")
        val fallback = started()!!
        assertEquals(HDKWebActivity::class.java.name, fallback.component!!.className)
        assertEquals("https://shop.example/item", fallback.getStringExtra("url"))
    }

    @Test
    fun schemeSyncShowsTheDialogAndTheLinkClientHandsOutOrFallsBack() {
        HdkSdk.sdk.context = app
        val screen = webScreen()
        val page = page(screen)
        call(page, "hdk://app/scheme_sync?url=https%3A%2F%2Fgo.example%2Fr&type=0")
        assertTrue(screen.dialog!!.isShowing)
        // scheme_sync keeps a private linkClient for the redirect chain. https links are loaded.
        // An app scheme that cannot be started closes the dialog and opens the first url in a web
        // screen.
        val linkClient = WebPageFragment::class.java.getDeclaredField("linkClient").apply { isAccessible = true }.get(page) as WebViewClient
        assertFalse(linkClient.shouldOverrideUrlLoading(page.webView, "https://go.example/next"))
        shadowOf(app).checkActivities(true)
        assertTrue(linkClient.shouldOverrideUrlLoading(page.webView, "tbopen://item/1"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.dialog!!.isShowing)
        assertEquals("https://go.example/r", started()!!.getStringExtra("url"))
    }

    @Test
    fun pelterelCallupAndProgressDriveTheLoadingDialog() {
        val screen = webScreen()
        val page = page(screen)
        // On the other JS interface, callup with a tel: link leaves the dialog alone, while an
        // https link shows it.
        call(page, "tel:10086", "PelterelBridge", "callup", "0")
        assertNull(screen.dialog)
        call(page, "https://go.example/plate", "PelterelBridge", "callup", "0")
        assertTrue(screen.dialog!!.isShowing)
        val chrome = shadowOf(page.webView).webChromeClient
        // Progress 95 hides the dialog after the delay, and 30 shows it again. A tel: link hides
        // it too, and 30 followed at once by 95 ends with it hidden.
        chrome.onProgressChanged(page.webView, 95)
        later()
        assertFalse(screen.dialog!!.isShowing)
        chrome.onProgressChanged(page.webView, 30)
        later()
        assertTrue(screen.dialog!!.isShowing)
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, "tel:10086")
        later()
        assertFalse(screen.dialog!!.isShowing)
        chrome.onProgressChanged(page.webView, 30)
        chrome.onProgressChanged(page.webView, 95)
        later()
        assertFalse(screen.dialog!!.isShowing)
        // The page title becomes the action bar title.
        chrome.onReceivedTitle(page.webView, "领券中心")
        assertEquals("领券中心", screen.supportActionBar!!.title)
    }

    @Test
    fun singlePageJumpIndexSendsClearAll() {
        val page = page(webScreen(single = true))
        assertTrue(page.webView!!.settings.userAgentString.endsWith("page/single"))
        call(page, "hdk://app/jump_index")
        // In a single page, jump_index broadcasts ACTION_CLEAR_ALL_ACTIVITY rather than starting
        // the home screen.
        assertEquals(BaseActivity.ACTION_CLEAR_ALL_ACTIVITY, shadowOf(app).broadcastIntents.last().action)
    }

    @Test
    fun homeScreenRoutesDriveTheTabsAndThePlate() {
        val pages = PageServer()
        System.setProperty("hdk.server", pages.start())
        var code = 0
        Hdk.init(app, "demo-key", "demo-secret", object : Hdk.InitCallback {
            override fun onResult(c: Int, message: String) { code = c }
        })
        // Init runs against the page server and completes before the server stops. The intent from
        // openIndexPage then builds the home screen.
        Wait.until { code != 0 }
        pages.stop()
        Hdk.openIndexPage()
        val home = Robolectric.buildActivity(HDKHomeActivity::class.java, started()).setup().get()
        val adapter = home.viewPager!!.adapter as PlatePagerAdapter
        val first = adapter.getItem(0) as WebPageFragment
        // tab_jump selects a tab by index. jump_params selects tab 1 and loads show('x') there as
        // a javascript: URL built from fun and params.
        call(first, "hdk://app/tab_jump?keyword=2")
        assertEquals(2, home.viewPager!!.currentItem)
        call(first, "hdk://app/jump_params?keyword=1&fun=show&params=x")
        assertEquals(1, home.viewPager!!.currentItem)
        assertEquals("javascript:show('x')", shadowOf((adapter.getItem(1) as WebPageFragment).webView).lastLoadedUrl)
        // tab_toggle 1 hides the bottom bar, and tab_toggle 0 shows it again.
        call(first, "hdk://app/tab_toggle?keyword=1")
        assertEquals(View.GONE, home.bottomBar!!.visibility)
        call(first, "hdk://app/tab_toggle?keyword=0")
        assertEquals(View.VISIBLE, home.bottomBar!!.visibility)
        call(first, "hdk://app/jump_index")
        assertEquals(HDKHomeActivity::class.java.name, started()!!.component!!.className)
        // On the home screen, scheme_sync shows the home's loadingDialog, and switching tabs
        // dismisses it.
        call(first, "hdk://app/scheme_sync?url=https%3A%2F%2Fgo.example%2Fr&type=0")
        assertTrue(home.loadingDialog!!.isShowing)
        home.viewPager!!.currentItem = 0
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(home.loadingDialog!!.isShowing)
    }
}
