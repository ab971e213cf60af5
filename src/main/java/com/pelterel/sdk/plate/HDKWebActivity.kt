/*
 * Shows a single web page in a container, using the url and type extras set by Hdk.jumpPage plus a
 * single_page flag to configure one WebPageFragment. The type value decides whether the back
 * button is visible.
 */
package com.pelterel.sdk.plate

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.base.BaseActivity
import app.image.loader.StatusBarHelper
import app.loading.LoadingDialog
import app.plate.ui.WebPageFragment
import com.pelterel.sdk.R

/**
 * 特殊节点
 */
internal class HDKWebActivity : BaseActivity() {
    internal var dialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hdk_web)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        StatusBarHelper.setStatusBarColor(this, Color.WHITE)
        StatusBarHelper.applyStatusBarStyle(this)

        val url = intent.getStringExtra("url") ?: ""
        // A missing type counts as "0", which shows the back button; any other value hides it.
        val type = intent.getStringExtra("type") ?: "0"
        // Defaults to false; HdkSdk.openPage and a page's /new_page set it.
        val singlePage = intent.getBooleanExtra("single_page", false)

        val fragment = WebPageFragment().newInstance(url, singlePage)
        supportFragmentManager.beginTransaction()
            .add(R.id.hdk_web_fl, fragment)
            .commit()

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        val isHide = type != "0"
        if (isHide) ivBack.visibility = View.GONE else ivBack.visibility = View.VISIBLE
        ivBack.setOnClickListener {
            // The back button only finishes this activity, returning to whatever screen lies
            // beneath it.
            finish()
        }
    }

    fun dismissHdkLoading() {
        dialog?.dismiss()
    }
}
