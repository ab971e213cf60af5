package app.plate.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.loading.LoadingDialog
import app.net.ImageLoader
import com.pelterel.sdk.plate.HDKHomeActivity
import com.pelterel.sdk.plate.HDKWebActivity

class WebPageFragment : Fragment() {

    private var fallbackUrl: String = ""
    private var fallbackType: String = ""
    private var webView: WebView? = null
    private var url: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plate_web_page, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            url = arguments!!.getString(HDKPlateConst.URL, "")
        }

        webView = view.find(R.id.webview)
        val loaderParams = ImageLoader.LoaderParams(context)
                .imageRes(R.drawable.loading)
        ImageLoader.with<Int>(this, R.drawable.loading)
                .params(loaderParams)
                .asCircle()
                .load(bind<Any>(R.id.progress))

        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }


            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.toLowerCase().startsWith("mailto:") || url.toLowerCase().startsWith("geo:") || url.toLowerCase().startsWith("tel:")) {
                    hideHomeDialog()
                    return true
                }
                if (isWebUrl(url)) {
                    view.loadUrl(url)
                }
                return false
            }
        }
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress < 50) {
                    val nowTime = System.currentTimeMillis()
                    val err_time = nowTime - HDKPlateConst.ENTER_TIME
                    if (err_time > 10000) {
                        Toast.makeText(context, "网络不稳定", Toast.LENGTH_SHORT).show()
                        hideHomeDialog()
                    }
                }

                if (newProgress > 90) {
                    if (progressIsVisible()) {

                        hideHomeDialog()
                    }

                } else {
                    if (!progressIsVisible()) {
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                showHomeDialog()
                            }

                        }, 500)
                    }
                }
                val currentUrl = view.url
                if (currentUrl != null) this@WebPageFragment.url = currentUrl
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                val compatActivity = activity
                if (compatActivity is AppCompatActivity) {
                    val supportActionBar = compatActivity.supportActionBar
                    supportActionBar?.title = title
                }
            }
        }

        view.find<TextView>(R.id.tv_title).setText(R.string.simple_web_name)
        view.find<TextView>(R.id.tv_title).setOnClickListener (NoOpClickListener)
        view.find<Toolbar>(R.id.rl_bar).find<ImageView>(R.id.iv_back)?.setOnClickListener({
            if (webView != null && webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                activity?.finish()
            }
        })
        view.find<LinearLayout>(R.id.fl_fragment_root).setOnKeyListener(BackKeyListener(this@WebPageFragment))
        createWebView(url)
    }

    private fun createWebView(url: String) {
        webView!!.settings.userAgentString = Tool.getUserAgent()
        webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView!!.settings.setAppCacheEnabled(true)
        var cacheDirPath = PelterelPlateInjector.APPCREATE.filesDir.absolutePath + "/cache/"
        webView!!.settings.setAppCachePath(cacheDirPath)
        webView!!.settings.blockNetworkImage = false
        webView!!.settings.allowFileAccess = true //设置可以访问文件
        webView!!.settings.javaScriptEnabled = true  //设置支持javascript脚本
        webView!!.settings.setSupportZoom(true)    //设置可以支持缩放
        webView!!.settings.builtInZoomControls = true    //设置出现缩放工具
        webView!!.settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
        webView!!.settings.databaseEnabled = true
        var cacheDirPath_db = PelterelPlateInjector.APPCREATE.filesDir.absolutePath + "/db/"
        webView!!.settings.databasePath = cacheDirPath_db
        webView!!.settings.setSavePassword(true)
        webView!!.settings.setSaveFormData(true)
        webView!!.settings.setEnableSmoothTransition(true)

        webView!!.addJavascriptInterface(JsBridge(), "PelterelBridge")
        webView!!.loadUrl(url)
    }

    inner class JsBridge {
        @JavascriptInterface
        fun callup(url: String, type: String) {
            if (!isWebUrl(url)) {
                return
            }
            activity!!.runOnUiThread(ShowPlateDialogTask(activity!!, this, url, type))
        }
    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.toLowerCase()
        return scheme == "http" || scheme == "https"
    }

    override fun onDestroy() {
        super.onDestroy()
        if (webView != null) {
            webView!!.stopLoading()
            (webView!!.parent as ViewGroup).removeView(webView)
            webView!!.removeAllViews()
            webView!!.loadUrl("about:blank")
            webView!!.removeJavascriptInterface("PelterelBridge")
            webView!!.destroy()
            webView = null
        }
    }

    private class DismissHomeDialogTask(private val activity: FragmentActivity) : Runnable {
        override fun run() {
            val loading = activity as HDKHomeActivity
            if (loading != null && loading.loadingDialog != null) {
                loading.loadingDialog?.dismiss()
            }
        }
    }

    private class DismissWebDialogTask(private val activity: FragmentActivity) : Runnable {
        override fun run() {
            val loading =activity as HDKWebActivity
            if (loading != null && loading.dialog != null) {
                loading.dialog?.dismiss()
            }
        }
    }


    private fun progressIsVisible() : Boolean {
        if(activity is HDKHomeActivity){
            if((activity as HDKHomeActivity).loadingDialog != null){
               return (activity as HDKHomeActivity).loadingDialog!!.isShowing()
            }
        }else if(activity is HDKWebActivity){
            if((activity as HDKWebActivity).dialog != null){
                return (activity as HDKWebActivity).dialog!!.isShowing()
            }
        }
        return false
    }

    private fun hideHomeDialog() {

        if(activity is HDKHomeActivity){
            Handler().postDelayed(DismissHomeDialogTask(activity!!), 500)
        }else if(activity is HDKWebActivity){
            Handler().postDelayed(DismissWebDialogTask(activity!!), 500)
        }

    }

    private fun showHomeDialog() {

        if(activity is HDKHomeActivity){
            if((activity as HDKHomeActivity).loadingDialog != null){
                (activity as HDKHomeActivity).loadingDialog!!.show()
            }
        }else if(activity is HDKWebActivity){
            if((activity as HDKWebActivity).dialog != null){
                (activity as HDKWebActivity).dialog!!.show()
            }
        }
    }
    object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity!!.getWindow().getDecorView().setFitsSystemWindows(true)
    }
    private inner class ShowPlateDialogTask : Runnable {
        private val activity: FragmentActivity
        private val bridge: JsBridge
        private val url: String
        private val type: String

        constructor(activity: FragmentActivity, bridge: JsBridge, url: String, type: String) {
            this.activity = activity
            this.bridge = bridge
            this.url = url
            this.type = type
        }

        override fun run() {
            fallbackUrl = url
            fallbackType = type
            val loading = activity as HDKHomeActivity
            if (loading!!.loadingDialog == null) {
                loading!!.loadingDialog=LoadingDialog(loading)
            }
            if (loading != null && loading!!.loadingDialog != null) {
                loading!!.loadingDialog!!.show()
            }
            createWebView(url)
        }
    }
}
