/*
 * Shows a web page in a fragment and bridges it to the native host. onResume builds the WebView
 * once. It wires pageClient for link routing and the loading and error views, and chromeClient,
 * which drives the host activity's loading dialog from page progress. Page JavaScript calls
 * JsBridge, whose callNative dispatches on the URI path to new pages, external apps, clipboard,
 * tabs and closing. openPlate and SyncSchemeTask store fallbackUrl and fallbackType, then load a
 * URL in a second, unattached WebView whose linkClient hands non-web redirects to external apps,
 * opening the fallback page when that fails.
 */
package app.plate.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.image.loader.UrlNormalizer
import app.loading.LoadingDialog
import app.sdk.HdkSdk
import app.tab.TabBarCallback
import com.pelterel.sdk.R
import com.pelterel.sdk.plate.HDKHomeActivity
import com.pelterel.sdk.plate.HDKWebActivity
import com.pelterel.sdk.widget.HdkLoadingView
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

class WebPageFragment : Fragment() {

    /**
     * Created in the first onResume; stays null before that and when the fragment has no context.
     */
    var webView: WebView? = null

    /**
     * Overlay shown from page start to page finish. Its no-op click listener makes it consume
     * taps, so they do not reach the page underneath.
     */
    var loadingView: LinearLayout? = null

    /**
     * Shown only when the main document fails to load; tapping it reloads and hides it.
     */
    var errorView: LinearLayout? = null

    var webContainer: FrameLayout? = null

    /**
     * Starts as the argument URL and is replaced by the web view's current URL on each progress
     * update. Error callbacks therefore compare against the page actually shown.
     */
    var url: String = ""

    /**
     * Keeps onResume from building a second WebView when the fragment resumes again.
     */
    var firstLoad = true

    /**
     * Set by openPlate and SyncSchemeTask before the hidden WebView loads; linkClient opens it
     * when no app takes a scheme.
     */
    var fallbackUrl = ""

    /**
     * Page type sent to the SDK together with fallbackUrl, and with httpUrl in openScheme.
     */
    var fallbackType = "0"

    /**
     * Read from the arguments. It changes the user agent suffix, is passed on to pages opened by
     * /new_page, and picks the broadcast over the home activity in /jump_index.
     */
    var singlePage = false

    /**
     * Set by the host; while it is null, the tab commands do nothing.
     */
    var tabController: TabBarCallback? = null

    /**
     * Time just before the first loadUrl; chromeClient measures the slow-network delay from it.
     */
    private var enterTime = 0L

    /**
     * Latest progress value, read later by the delayed show-dialog runnable.
     */
    private var progress = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are the ones newInstance packs.
        url = arguments?.getString(KEY_URL).toString()
        singlePage = arguments?.getBoolean(KEY_SINGLE_PAGE, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_hdk_web, container, false)
        loadingView = root.findViewById(R.id.hdk_web_loading)
        val hdkLoad: HdkLoadingView = root.findViewById(R.id.hdk)
        // The loading animation takes the first page entry's selected colour; a colour string that
        // fails to parse is ignored and the default stays.
        val page = HdkSdk.SdkHolder.getInstance().homePageData
        if (page?.page != null && page.page!!.isNotEmpty()) {
            try {
                val colorSelect: String? = page.page!![0].color_selected
                colorSelect?.let { hdkLoad.setPetalColor(Color.parseColor(it)) }
            } catch (e: Exception) {
            }
        }
        loadingView?.setOnClickListener(NoOpClickListener())
        errorView = root.findViewById(R.id.hdk_web_loading_error)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webContainer = view.findViewById(R.id.hdk_web_fl)
        // Reload runs onPageStarted again, which brings the loading overlay back.
        errorView?.setOnClickListener {
            webView?.reload()
            errorView?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstLoad) {
            // The view is built here rather than in onCreateView, and only when the container
            // exists; firstLoad is cleared even if it does not.
            if (webContainer != null) {
                webView = context?.let { WebView(it) }
                val vUrl = url
                webView?.overScrollMode = WebView.OVER_SCROLL_NEVER
                webView?.webViewClient = pageClient
                webView?.webChromeClient = chromeClient
                webView?.settings?.javaScriptEnabled = true
                webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
                // Mixed content is always allowed, so an https page may load http resources.
                webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                webView?.settings?.useWideViewPort = true
                webView?.settings?.loadWithOverviewMode = true
                webView?.settings?.databaseEnabled = true
                webView?.settings?.domStorageEnabled = true
                webView?.settings?.allowFileAccess = true
                webView?.settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                webView?.settings?.loadWithOverviewMode = true
                val page = if (singlePage) "single" else "total"
                webView?.settings?.let {
                    // The suffix gives the page the platform, an SDK version marker, and whether
                    // it runs as a single page or in the full shell.
                    it.userAgentString = it.userAgentString + " platform/Android sdk_v/9 page/$page"
                }
                // BackKeyListener finishes the activity on back rather than stepping back through
                // the page's history.
                webView?.setOnKeyListener(BackKeyListener(this))
                // The same bridge methods are exposed under two names, so page code using either
                // name reaches callup and callNative.
                webView?.addJavascriptInterface(JsBridge(), "android")
                webView?.addJavascriptInterface(JsBridge(), "PelterelBridge")
                // Taken just before loadUrl so the 10-second slow-network check measures this
                // load.
                enterTime = System.currentTimeMillis()
                webView?.loadUrl(vUrl)
                webContainer?.addView(webView)
            }
            firstLoad = false
        }
    }

    override fun onDestroy() {
        // Loading is stopped and the view detached from its parent before destroy, as a WebView is
        // meant to be destroyed after it leaves the hierarchy.
        super.onDestroy()
        webView?.let {
            it.stopLoading()
            webContainer?.removeView(it)
            it.visibility = View.GONE
            it.removeJavascriptInterface("PelterelBridge")
            it.removeAllViews()
            it.destroy()
        }
    }

    /**
     * Opens an app link through ACTION_VIEW. When starting it throws, httpUrl is opened as an SDK
     * page with fallbackType instead. A null url does nothing.
     */
    fun openScheme(url: String?, httpUrl: String?) {
        var vUrl = url
        if (vUrl == null) return
        vUrl = UrlNormalizer.normalize(vUrl)
        // For this app scheme, Uri decodes the customParameters value, URLEncoder encodes it
        // again, and the result replaces the raw value up to the next '&'. For example, the query
        // customParameters={"a":1}&b=2 becomes customParameters=%7B%22a%22%3A1%7D&b=2.
        if (vUrl.startsWith("pinduoduo://") && vUrl.contains("customParameters=")) {
            var customParameters: String? =
                Uri.parse(vUrl).getQueryParameter("customParameters")
            if (customParameters != null) {
                // An empty value stays empty, and the isEmpty check below then leaves the URL
                // unchanged.
                if (customParameters.isEmpty()) {
                    customParameters = ""
                } else {
                    try {
                        customParameters = URLEncoder.encode(customParameters, "UTF-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                }
                if (!TextUtils.isEmpty(vUrl) && !TextUtils.isEmpty(customParameters)) {
                    val index = vUrl.indexOf("customParameters=")
                    if (index != -1) {
                        val builder = StringBuilder()
                        builder.append(vUrl.substring(0, index))
                        builder.append("customParameters")
                        builder.append("=")
                        builder.append(customParameters)
                        val ampersandIndex = vUrl.indexOf("&", index)
                        if (ampersandIndex != -1) {
                            // Everything from the next '&' on is kept as it was; with no '&', the
                            // value runs to the end of the URL.
                            builder.append(vUrl.substring(ampersandIndex))
                        }
                        vUrl = builder.toString()
                    }
                }
            }
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(vUrl))
            // NEW_TASK starts the external app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no app for the scheme, falls back to the web URL when one was
            // given.
            e.printStackTrace()
            if (httpUrl != null) {
                val sUrl = UrlNormalizer.normalize(httpUrl)
                HdkSdk.SdkHolder.getInstance().openPage(sUrl, fallbackType, false)
            }
        }
    }

    /** The home screen's plate: this page's hidden web view opens [url]; [type] is the fallback page's. */
    internal fun openPlate(url: String, type: String) {
        // Stored before loading so linkClient can fall back if the hidden page redirects to a
        // scheme no app handles.
        fallbackUrl = url
        fallbackType = type
        createWebView(this, url)
    }

    /**
     * Packs url and singlePage into arguments that onCreate reads back; it returns a new fragment
     * and leaves this one unchanged.
     */
    fun newInstance(url: String, singlePage: Boolean): WebPageFragment {
        val args = Bundle()
        args.putString(KEY_URL, url)
        args.putBoolean(KEY_SINGLE_PAGE, singlePage)
        val fragment = WebPageFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * Routes navigation of the main WebView; returning true stops the WebView from loading that
     * URL itself.
     */
    private val pageClient: WebViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null) {
                // These schemes are dropped without launching anything; only the loading dialog is
                // dismissed.
                if (url.lowercase().startsWith("mailto:") || url.lowercase().startsWith("geo:") || url.lowercase().startsWith("tel:")) {
                    hideHomeDialog()
                    return true
                }
                // APK links go to a browsable ACTION_VIEW intent and are never loaded in the page.
                if (url.endsWith(".apk")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                } else if (url.startsWith("alipay") || url.startsWith("weixin")
                    || url.startsWith("imeituan")
                ) {
                    // These app schemes open the matching external app; if none is installed, the
                    // failure is only logged.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // "http" also matches https; these go to default handling so the WebView loads
                    // them. Every other scheme is silently swallowed.
                    return super.shouldOverrideUrlLoading(view, url)
                } else {
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, url as String?)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Shown for every navigation, including reloads started from the error view.
            loadingView?.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            loadingView?.visibility = View.GONE
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Only a failure of the current page URL shows the error view; failing sub-resources
            // are ignored.
            if (this@WebPageFragment.url == failingUrl) {
                // Posted to the UI thread; with no activity attached, nothing is shown.
                activity?.runOnUiThread {
                    loadingView?.visibility = View.GONE
                    errorView?.visibility = View.VISIBLE
                }
            }
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // The request URL is compared as text, so it must match the stored url exactly.
            val url = request?.url.toString()
            if (this@WebPageFragment.url == url) {
                activity?.runOnUiThread {
                    loadingView?.visibility = View.GONE
                    errorView?.visibility = View.VISIBLE
                }
            }
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // HTTP error statuses of the main document are treated the same as load failures.
            val url: String = request?.url.toString()
            if (this@WebPageFragment.url == url) {
                activity?.runOnUiThread {
                    loadingView?.visibility = View.GONE
                    errorView?.visibility = View.VISIBLE
                }
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Any certificate error cancels the request instead of proceeding.
            handler.cancel()
        }

    }

    // Hands non-web schemes to external apps, then dismisses the host's loading dialog
    private val linkClient: WebViewClient = object : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val vUrl = url ?: ""
            // Anything not starting with http or hdk is treated as an app link; https is already
            // covered by the http prefix.
            if (!vUrl.startsWith("http") && !vUrl.startsWith("https")
                && !vUrl.startsWith("hdk")
            ) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(vUrl))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                    // When no app takes the scheme, the SDK opens the page stored by openPlate or
                    // SyncSchemeTask.
                    HdkSdk.SdkHolder.getInstance().openPage(fallbackUrl, fallbackType, false)
                }
                // Whether or not the app opened, the host's loading dialog is dismissed on the UI
                // thread; other host types skip this.
                val activity: FragmentActivity = activity ?: return true
                when (activity) {
                    is HDKWebActivity -> {
                        activity.runOnUiThread(DismissWebDialogTask(activity))
                    }
                    is HDKHomeActivity -> {
                        activity.runOnUiThread(DismissHomeDialogTask(activity))
                    }
                    else -> {
                        return true
                    }
                }
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
            // Certificate errors cancel the hidden page's load as well.
            handler.cancel()
        }
        
    }

    private val chromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progress = newProgress
            // Progress under 50 more than 10 s after enterTime shows the toast and hides the
            // dialog. For example, 35 at 12 s triggers it, while 35 at 8 s does not. It repeats on
            // every such update.
            if (newProgress < 50) {
                val nowTime = System.currentTimeMillis()
                val err_time = nowTime - enterTime
                if (err_time > 10000) {
                    Toast.makeText(context, "网络不稳定", Toast.LENGTH_SHORT).show()
                    hideHomeDialog()
                }
            }

            // Above 90 the dialog is hidden if it is showing; at 90 or below, a hidden dialog is
            // scheduled to appear 500 ms later.
            if (newProgress > 90) {
                if (progressIsVisible()) {

                    hideHomeDialog()
                }

            } else {
                if (!progressIsVisible()) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            // Not shown if the page got past 90 meanwhile, as its hide was skipped.
                            if (progress <= 90) showHomeDialog()
                        }

                    }, 500)
                }
            }
            val currentUrl = view.url
            // Keeps url following redirects and in-page navigation, so error matching uses the
            // page now shown.
            if (currentUrl != null) this@WebPageFragment.url = currentUrl
            super.onProgressChanged(view, newProgress)
        }

        // Only AppCompat hosts with an action bar get the page title.
        override fun onReceivedTitle(view: WebView, title: String) {
            val compatActivity = activity
            if (compatActivity is AppCompatActivity) {
                val supportActionBar = compatActivity.supportActionBar
                supportActionBar?.title = title
            }
        }
    }

    private inner class JsBridge {

        @JavascriptInterface
        fun callup(url: String, type: String) {
            // Only http and https URLs are passed on; anything else is ignored.
            if (!isWebUrl(url)) {
                return
            }
            syncScheme(url, type)
        }

        @JavascriptInterface
        fun callNative(url: String?) {
            if (url == null || url.isEmpty()) return
            try {
                val uri: Uri = Uri.parse(url)
                when (uri.path) {
                    "/new_page" -> {
                        val openUrl: String? = uri.getQueryParameter("url")
                        if (openUrl == null) return
                        // getQueryParameter has already decoded the value once, so this second
                        // decode expects a doubly encoded url.
                        val newPageUrl = URLDecoder.decode(openUrl, "UTF-8")
                        val pageType = uri.getQueryParameter("type")
                        if (newPageUrl == null || pageType == null) return
                        val intent = Intent(requireContext(), HDKWebActivity::class.java)
                        intent.putExtra("url", newPageUrl)
                        intent.putExtra("type", pageType)
                        intent.putExtra("single_page", singlePage)
                        // The new activity receives the url, the type and this page's singlePage
                        // flag.
                        startActivity(intent)
                    }
                    "/scheme" -> {
                        val schemeUrl = uri.getQueryParameter("url")
                        val httpUrl = uri.getQueryParameter("http_url")
                        // Scheme URLs are passed on without a second decode, unlike /new_page and
                        // /scheme_sync.
                        openScheme(schemeUrl, httpUrl)
                    }
                    "/scheme_sync" -> {
                        val openUrl = uri.getQueryParameter("url")
                        if (openUrl == null) return
                        val newPageUrl = URLDecoder.decode(openUrl, "UTF-8")
                        val pageType = uri.getQueryParameter("type")
                        if (newPageUrl == null || pageType == null) return
                        syncScheme(newPageUrl, pageType)
                    }
                    "/copy" -> {
                        var success: Boolean
                        val content: String? = uri.getQueryParameter("keyword")
                        // With no attached activity, the command ends without a toast.
                        val activity: Context = activity ?: return
                        try {
                            success = true
                            content?.let {
                                val manager: ClipboardManager =
                                    activity.getSystemService(Context.CLIPBOARD_SERVICE)
                                            as ClipboardManager
                                manager.setPrimaryClip(
                                    ClipData.newPlainText("text", it)
                                )
                            } ?: run {
                                // A missing keyword counts as a failed copy.
                                success = false
                            }
                        } catch (e: Exception) {
                            success = false
                        }
                        Toast.makeText(
                            context,
                            if (success) "内容已复制" else "内容复制失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    "/clear_task" -> {
                        activity?.runOnUiThread(Runnable {
                            // Clearing history on the UI thread leaves no earlier pages for back
                            // navigation.
                            webView?.clearHistory()
                        })
                    }
                    "/jump_index" -> {
                        // Single-page mode broadcasts the clear-all action; otherwise the home
                        // activity is started.
                        if (singlePage) {
                            val intent = Intent("com.pelterel.sdk.base.HdkBaseActivity.ACTION_CLEAR_ALL_ACTIVITY")
                            requireContext().sendBroadcast(intent)
                        } else {
                            activity?.let {
                                it.startActivity(
                                    Intent(
                                        it,
                                        HDKHomeActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                    "/jump_params" -> {
                        val keyword = uri.getQueryParameter("keyword")
                        val funName = uri.getQueryParameter("fun")
                        val params = uri.getQueryParameter("params")
                        if (keyword == null || funName == null || params == null) return
                        // Builds the script the selected tab runs; e.g. fun=refresh and params=a
                        // give javascript:refresh('a'). keyword must parse as an Int tab index, or
                        // nothing happens.
                        val javascript = "javascript:" + funName + "('" + params + "')"
                        keyword.toIntOrNull()?.let {
                            tabController?.selectTab(it, true, javascript)
                        }
                    }
                    "/tab_jump" -> {
                        val keyword = uri.getQueryParameter("keyword")
                        if (keyword == null) return
                        // A keyword that is not a number is ignored.
                        keyword.toIntOrNull()?.let {
                            tabController?.selectTab(it, false, "")
                        }
                    }
                    "/close_page" -> {
                        activity?.runOnUiThread(Runnable {
                            // The activity is read again inside the runnable, so a fragment
                            // detached by then does nothing.
                            activity?.finish()
                        })
                    }
                    "/save_image", "/share_image" -> {
                        // ignored
                    }
                    "/tab_toggle" -> {
                        val keyword = uri.getQueryParameter("keyword")
                        // Only "0" shows the bar; any other value, including a missing keyword,
                        // hides it.
                        if (keyword == "0") {
                            tabController?.showBottomBar()
                        } else {
                            tabController?.hideBottomBar()
                        }
                    }
                }
            } catch (e: Exception) {
                // Bad input or a failed activity start is logged, and the command is dropped.
                e.printStackTrace()
            }
        }

        /**
         * Dispatches on the host type. A web activity loads the URL in the hidden WebView behind a
         * loading dialog, and a home activity gets openPlate. Other hosts ignore it.
         */
        private fun syncScheme(newPageUrl: String, pageType: String) {
            val activity: FragmentActivity = activity ?: return
            when {
                activity is HDKWebActivity -> {
                    activity.runOnUiThread(
                        SyncSchemeTask(
                            activity,
                            newPageUrl,
                            pageType
                        )
                    )
                }
                activity is HDKHomeActivity -> {
                    activity.runOnUiThread(
                        ShowPlateDialogTask(
                            activity,
                            newPageUrl,
                            pageType
                        )
                    )
                }
                else -> {
                    return
                }
            }
        }
    }

    /**
     * Only syncScheme builds this task, after checking that the host is an HDKWebActivity, which
     * the cast below relies on.
     */
    private inner class SyncSchemeTask(
        private val activity: FragmentActivity,
        private val url: String,
        private val type: String
    ) :
        Runnable {

        override fun run() {
            // The fallback fields must be set before createWebView so linkClient sees them.
            fallbackUrl = url
            fallbackType = type
            // The dialog is created once per activity and reused on later calls.
            if ((activity as HDKWebActivity).dialog == null) {
                activity.dialog = LoadingDialog(activity)
            }
            activity.dialog?.show()
            createWebView(this@WebPageFragment, url)
        }

    }

    internal class ShowPlateDialogTask(
        private val activity: HDKHomeActivity,
        private val url: String,
        private val type: String
    ) :
        Runnable {

        override fun run() {
            // Runs on the UI thread, where syncScheme posts it.
            activity.openPlate(url, type)
        }
    }

    internal class DismissHomeDialogTask(private val activity: HDKHomeActivity): Runnable {
        
        override fun run() {
            // Run directly by linkClient or posted 500 ms late by hideHomeDialog.
            activity.dismissHdkLoading()
        }
        
    }

    internal class DismissWebDialogTask(private val activity: HDKWebActivity): Runnable {

        override fun run() {
            activity.dismissHdkLoading()
        }

    }

    /**
     * Used only so the loading overlay consumes taps.
     */
    private class NoOpClickListener : View.OnClickListener {

        override fun onClick(view: View?) {

        }

    }

    /**
     * The scheme check ignores case; a URL without a scheme yields false.
     */
    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme?.lowercase()
        return scheme == "http" || scheme == "https"
    }

    /**
     * True only when the host's dialog exists and is showing; any other host type gives false.
     */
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

    /**
     * Dismissal is posted 500 ms late; host types other than these two are left alone.
     */
    private fun hideHomeDialog() {

        if(activity is HDKHomeActivity){
            Handler().postDelayed(DismissHomeDialogTask(activity as HDKHomeActivity), 500)
        }else if(activity is HDKWebActivity){
            Handler().postDelayed(DismissWebDialogTask(activity as HDKWebActivity), 500)
        }

    }

    /**
     * Shows the host's existing dialog and never creates one.
     */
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

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Makes the decor view fit system windows, so its content gets padding for the system
        // bars.
        activity!!.getWindow().getDecorView().setFitsSystemWindows(true)
    }

    companion object {

        private const val KEY_URL = "url"

        private const val KEY_SINGLE_PAGE = "single_page"

        /**
         * Builds a WebView that is attached to no container: it only loads url so linkClient can
         * catch the scheme the page redirects to. It has no chrome client, so progress and titles
         * are not tracked. The result is null when the fragment has no context.
         */
        private fun createWebView(page: WebPageFragment, url: String): WebView? {
            val webView: WebView? = page.context?.let { WebView(it) }
            webView?.webViewClient = page.linkClient
            webView?.settings?.javaScriptEnabled = true
            webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            webView?.settings?.useWideViewPort = true
            webView?.settings?.loadWithOverviewMode = true
            webView?.settings?.databaseEnabled = true
            webView?.settings?.domStorageEnabled = true
            webView?.settings?.allowFileAccess = true
            webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
            webView?.settings?.let {
                // Same suffix as the main view, but without the page marker.
                it.userAgentString = it.userAgentString + " platform/Android sdk_v/9"
            }
            webView?.addJavascriptInterface(app.plate.ui.JsBridge(), "android")
            webView?.loadUrl(url)
            return webView
        }

    }
    
}
