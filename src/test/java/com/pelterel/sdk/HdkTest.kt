/*
 * Exercises the SDK entry points under Robolectric against a local PageServer, whose address is
 * published through the hdk.server system property before each test. Every test starts from a
 * reset HdkSdk singleton. Most tests first call init, whose asynchronous callback the init helper
 * waits on, so that page data exists before the index page, a tab page or a nav jump is requested.
 * Started activities are read back from the shadow application as intents and then built with
 * Robolectric to check the tab bar, the pager and the web screen.
 */
package com.pelterel.sdk

import android.app.Application
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseActivity
import app.plate.ui.WebPageFragment
import app.sdk.HdkSdk
import com.pelterel.sdk.plate.HDKHomeActivity
import com.pelterel.sdk.plate.HDKWebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowProcess
import standin.PageServer
import testsupport.Wait
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HdkTest {
    /**
     * One page server per test instance; setUp starts it and tearDown stops it.
     */
    private val pages = PageServer()
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("hdk.server", pages.start())
        // Clears the singleton state a previous test left behind, so each test begins
        // uninitialized, with no page data and no context.
        HdkSdk.sdk.apply { initialized = false; homePageData = null; context = null }
    }

    @After
    fun tearDown() = pages.stop()

    /**
     * Turns the asynchronous init callback into a string such as "200 ok" or "401 appKey is
     * unknown"; assertTrue fails the test if Wait.until gives up before the callback has set
     * result.
     */
    private fun init(key: String = "demo-key", secret: String = "demo-secret"): String {
        var result: String? = null
        Hdk.init(app, key, secret, object : Hdk.InitCallback {
            override fun onResult(code: Int, message: String) {
                result = "$code $message"
            }
        })
        assertTrue(Wait.until { result != null })
        return result!!
    }

    /**
     * Pops the oldest activity intent started through the application, so consecutive calls see
     * consecutive launches; the queue yields null when nothing was started.
     */
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun initFillsThePageData() {
        assertEquals("200 ok", init())
        assertTrue(HdkSdk.sdk.initialized)
        // The three tab titles and the nav ids 1 and 2 come from the page server's data; jumpNav
        // in the later tests uses those ids.
        assertEquals(listOf("首页", "优惠", "我的"), HdkSdk.sdk.homePageData!!.page!!.map { it.title })
        assertEquals(listOf(1, 2), HdkSdk.sdk.homePageData!!.navs!!.map { it.id })
    }

    @Test
    fun initRunsInTheProcessWhoseNulPaddedCmdlineIsThePackageName() {
        // exec -a makes the package name the process's argv[0], so its /proc cmdline reads the
        // package name followed by one NUL; cat keeps the process alive meanwhile.
        val named = ProcessBuilder("bash", "-c", "exec -a ${app.packageName} cat").start()
        try {
            // The cmdline only changes once bash has exec'd, so the test waits for it.
            assertTrue(Wait.until { File("/proc/${named.pid()}/cmdline").readText() == app.packageName + "\u0000" })
            // Makes the app report the helper's pid as its own, so init looks at that process's
            // cmdline.
            ShadowProcess.setPid(named.pid().toInt())
            assertEquals("200 ok", init())
        } finally {
            // Destroyed in finally so the helper process does not outlive a failing assertion.
            named.destroy()
        }
    }

    @Test
    fun initAnswersEachFailure() {
        assertEquals("401 appKey is unknown", init("other-key"))
        assertEquals("403 appSecret is wrong", init(secret = "wrong"))
        // A server started and at once stopped leaves an address where nothing listens, so init
        // reports a 404-coded failure and the SDK stays uninitialized.
        val gone = PageServer()
        System.setProperty("hdk.server", gone.start())
        gone.stop()
        assertTrue(init().startsWith("404 "))
        assertFalse(HdkSdk.sdk.initialized)
    }

    @Test
    fun callsBeforeInitOpenNothing() {
        // A context alone is not enough: without a successful init, the open and jump calls start
        // nothing and getSinglePage returns null.
        HdkSdk.sdk.context = app
        Hdk.openIndexPage()
        Hdk.jumpNav(1)
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(Hdk.getSinglePage(0))
    }

    @Test
    fun homePageShowsTheTabsAndSwitchesPages() {
        init()
        Hdk.openIndexPage()
        // setup drives the home activity through create, start and resume with the intent that
        // openIndexPage launched.
        val home = Robolectric.buildActivity(HDKHomeActivity::class.java, next()).setup().get()
        val bar = home.bottomBar!!
        fun title(i: Int) = bar.getChildAt(i).findViewById<TextView>(R.id.hdk_tab_title)
        fun icon(i: Int) = bar.getChildAt(i).findViewById<ImageView>(R.id.hdk_tab_Icon)
        assertEquals(listOf("首页", "优惠", "我的"), (0..2).map { title(it).text.toString() })
        // The selected tab title is red and the others grey; the later clicks confirm the colours
        // move with the selection.
        assertEquals(Color.parseColor("#E53935"), title(0).currentTextColor)
        assertEquals(Color.parseColor("#757575"), title(1).currentTextColor)
        assertEquals(69, icon(0).layoutParams.width)
        // Tab icons arrive asynchronously, so the test waits until all three have a drawable.
        assertTrue(Wait.until { (0..2).all { icon(it).drawable != null } })

        bar.getChildAt(2).performClick()
        // Idling the main looper runs the work the click posted before the pager is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, home.viewPager!!.currentItem)
        assertEquals(Color.parseColor("#E53935"), title(2).currentTextColor)
        assertEquals(Color.parseColor("#757575"), title(0).currentTextColor)

        home.selectTab(1, false, null)
        home.hideBottomBar()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, home.viewPager!!.currentItem)
        assertEquals(View.GONE, bar.visibility)
        home.showBottomBar()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, bar.visibility)

        // Index 3 is past the last of the three tabs, so the pager stays on 1.
        home.selectTab(3, false, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, home.viewPager!!.currentItem)
        // An empty tab list followed by setSelected(0) must not throw.
        bar.setTabs(emptyList())
        bar.setSelected(0)
        home.viewPager!!.setTouch(true)
        // With touch set to true the pager still does not intercept a down event.
        assertFalse(home.viewPager!!.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
    }

    @Test
    fun singlePageIsTheTabsPage() {
        init()
        // Index 1 is the second tab, so its fragment gets the deals page address and the
        // single_page flag.
        val page = Hdk.getSinglePage(1) as WebPageFragment
        assertEquals(pages.base + "/pages/deals", page.arguments!!.getString("url"))
        assertTrue(page.arguments!!.getBoolean("single_page"))
    }

    @Test
    fun jumpNavOpensTheWebScreenWithItsBackButton() {
        init()
        Hdk.jumpNav(1)
        val intent = next()
        // Nav id 1 maps to the sign-in page and its screen shows the back button; the screen for
        // nav id 2 hides it.
        assertEquals(pages.base + "/pages/sign-in", intent.getStringExtra("url"))
        val web = Robolectric.buildActivity(HDKWebActivity::class.java, intent).setup().get()
        assertEquals(View.VISIBLE, web.findViewById<View>(R.id.iv_back).visibility)
        Hdk.jumpNav(2)
        val hidden = Robolectric.buildActivity(HDKWebActivity::class.java, next()).setup().get()
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.iv_back).visibility)
        web.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(web.isFinishing)
    }

    @Test
    fun jumpPageOpensTheDecodedUrl() {
        init()
        Hdk.jumpPage(Base64.encodeToString("hdk://jump?url=https%3A%2F%2Fshop.example%2Fp&type=1".toByteArray(), Base64.DEFAULT))
        val intent = next()
        assertEquals("https://shop.example/p", intent.getStringExtra("url"))
        assertEquals("1", intent.getStringExtra("type"))
        // Input that is not Base64 starts no activity.
        Hdk.jumpPage("not base64 !")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun clearAllBroadcastFinishesTheWebScreens() {
        // Built without init: the clear-all broadcast alone finishes a web screen once the main
        // looper has delivered it.
        val web = Robolectric.buildActivity(HDKWebActivity::class.java, Intent().putExtra("url", "https://a.example")).setup().get()
        app.sendBroadcast(Intent(BaseActivity.ACTION_CLEAR_ALL_ACTIVITY))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(web.isFinishing)
    }
}
