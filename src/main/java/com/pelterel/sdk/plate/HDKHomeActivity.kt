/*
 * Hosts the home screen, building a bottom bar and a pager of web page fragments from the tab
 * metadata and page urls in the parcelable "data" extra. Each fragment gets this activity as its
 * tab controller. The pages then call back through TabBarCallback to select tabs, load urls, and
 * show or hide the bar, with every change posted to the UI thread. openPlate shows a single reused
 * loading dialog, which dismissHdkLoading closes.
 */
package com.pelterel.sdk.plate

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import app.tab.TabBarCallback
import app.image.loader.StatusBarHelper
import app.loading.LoadingDialog
import app.plate.ui.PageChangeListener
import app.plate.ui.TabClickListener
import app.plate.ui.WebPageFragment
import app.plate.ui.pager.PlatePagerAdapter
import com.pelterel.sdk.R
import com.pelterel.sdk.entry.HomePageDataBean
import com.pelterel.sdk.widget.HDKBottomBarView
import com.pelterel.sdk.widget.HDKViewPager

// 首页
internal class HDKHomeActivity: AppCompatActivity(), TabBarCallback {
    private var pagerAdapter: PlatePagerAdapter? = null

    internal var viewPager: HDKViewPager? = null
    internal var bottomBar: HDKBottomBarView? = null

    internal var loadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A copy launched as MAIN with the LAUNCHER category on top of an existing task finishes
        // at once. The existing task is then shown instead of a second home screen.
        if (!isTaskRoot) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN
            ) {
                finish()
                return
            }
        }
        setContentView(R.layout.activity_hdk_home)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarHelper.setStatusBarColor(this, Color.WHITE)
        StatusBarHelper.applyStatusBarStyle(this)

        bottomBar = findViewById(R.id.bottom_layout)
        val data: HomePageDataBean? = intent.getParcelableExtra("data")
        val page = data?.page
        if (page != null) {
            val tabItems = ArrayList<HDKBottomBarView.TabItem>()
            for (i in page.indices) {
                val icon_selected = page[i].icon_selected
                val icon_normal = page[i].icon_normal
                val title = page[i].title
                val color_selected = page[i].color_selected
                val color_normal = page[i].color_normal
                // A page missing any of the five fields gets no tab, so tab positions match page
                // positions only while every page is complete.
                val tabItem = if (icon_selected != null && icon_normal != null && title != null &&
                    color_selected != null && color_normal != null) HDKBottomBarView.TabItem(icon_selected, icon_normal, color_selected, color_normal, false, title)
                else null
                tabItem?.let { tabItems.add(it) }
            }
            bottomBar?.setTabs(tabItems)

            bottomBar?.setOnTabClickListener(TabClickListener(this))
        }

        page?.let {
            viewPager = findViewById(R.id.hdk_vpWeb)
            val manager = supportFragmentManager
            pagerAdapter = PlatePagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
            for (i in it.indices) {
                val url = it[i].url
                // A page without a url gets no fragment, which likewise shifts fragment positions
                // relative to the page list.
                url?.let {
                    val fragment = WebPageFragment().newInstance(url, false)
                    fragment.tabController = this
                    pagerAdapter?.fragments?.add(fragment)
                }
            }
            viewPager?.setTouch(false)
            viewPager?.adapter = pagerAdapter
            viewPager?.addOnPageChangeListener(PageChangeListener(this))
            // A limit equal to the page count keeps every page's fragment and web view alive
            // across tab switches. Under the resume-only-current behavior, only the shown page is
            // resumed.
            viewPager?.offscreenPageLimit = it.size
        }
    }

    override fun hideBottomBar() {
        runOnUiThread {
            bottomBar?.visibility = View.GONE
        }
    }

    override fun selectTab(index: Int, load: Boolean, url: String?) {
        runOnUiThread {
            // The bar is updated only when the pager is absent or shows another page, so the
            // current tab is not selected again.
            if (viewPager == null || viewPager?.currentItem != index) {
                bottomBar?.setSelected(index)
            }

            if (load) {
                // The item at this index must be a WebPageFragment. The url, when given, is loaded
                // into that fragment's web view.
                val fragment = pagerAdapter?.getItem(index) as WebPageFragment

                url?.let {
                    fragment.webView?.loadUrl(it)
                }
            }
        }
    }

    override fun showBottomBar() {
        runOnUiThread {
            bottomBar?.visibility = View.VISIBLE
        }
    }

    /** A page's plate: the loading dialog, and the shown page opens [url] in its hidden web view. */
    fun openPlate(url: String, type: String) {
        // One dialog is created on first use and reused on later calls.
        if (loadingDialog == null) loadingDialog = LoadingDialog(this)
        loadingDialog?.show()
        (pagerAdapter?.getItem(viewPager?.currentItem ?: 0) as? WebPageFragment)?.openPlate(url, type)
    }

    fun dismissHdkLoading() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the dialog and clearing the reference keep its window from outliving the
        // activity.
        loadingDialog?.cancel()
        loadingDialog = null
    }
}
