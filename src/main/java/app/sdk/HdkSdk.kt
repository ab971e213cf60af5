/*
 * init stores the application context and, on a new thread, asks the page server for the app's
 * page data, sending the key and secret as query parameters. A code of 200 in the JSON answer
 * stores that data and marks the SDK initialized. Whatever the outcome, the callback gets the code
 * and message on the main thread. openPage starts the web screen from the stored context, so it
 * does nothing until init has run; one instance is shared through SdkHolder and sdk.
 */
package app.sdk

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.pelterel.sdk.Hdk
import com.pelterel.sdk.entry.HomePageDataBean
import com.pelterel.sdk.plate.HDKWebActivity
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The SDK's state: the app's page data from the page server, asked for by [init].
 * The server's address is a setting (system property `hdk.server`), not written here.
 */
class HdkSdk private constructor() {

    var debug = false

    @Volatile
    var initialized = false

    @Volatile
    var homePageData: HomePageDataBean? = null

    var context: Context? = null

    fun init(context: Context, appKey: String, appSecret: String, callBack: Hdk.InitCallback?) {
        // Keeping the application context avoids holding an activity; the fallback covers a
        // context whose applicationContext is null.
        this.context = context.applicationContext ?: context
        Thread {
            var code: Int
            var message: String
            try {
                val server = System.getProperty("hdk.server") ?: throw IllegalStateException("page server not set")
                val connection = URL(server + "/sdk/init?app_key=" + URLEncoder.encode(appKey, "UTF-8") +
                        "&app_secret=" + URLEncoder.encode(appSecret, "UTF-8")).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // Codes of 400 and up put the body on the error stream, which is still parsed, so
                // the server's own code and msg can reach the callback.
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                val body = JSONObject(stream.bufferedReader().use { it.readText() })
                connection.disconnect()
                // The body's code wins over the HTTP status: HTTP 200 with a body code of 401
                // reports 401 and stores no data.
                code = body.optInt("code", connection.responseCode)
                message = body.optString("msg")
                if (code == 200) {
                    homePageData = HomePageDataBean.fromJson(body.getJSONObject("data"))
                    initialized = true
                }
            } catch (e: Exception) {
                // Every exception lands here, including an unset server property, a body that is
                // not JSON, or a 200 answer without a data object, and reports 404 with the
                // exception's message.
                code = 404
                message = "Page server not reached: " + e.message
            }
            if (debug && code != 200) Log.e("示例变现 SDK", "errorCode : $code, message : $message")
            Handler(Looper.getMainLooper()).post { callBack?.onResult(code, message) }
        }.start()
    }

    /** Opens [url] in the SDK's web screen; [type] "0" shows its back button. */
    fun openPage(url: String, type: String, singlePage: Boolean) {
        context?.let {
            it.startActivity(Intent(it, HDKWebActivity::class.java).apply {
                putExtra("url", url)
                putExtra("type", type)
                putExtra("single_page", singlePage)
                // NEW_TASK is needed because the stored context is normally the application
                // context, not an activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }

    object SdkHolder {
        private val instance = HdkSdk()

        @JvmStatic
        fun getInstance(): HdkSdk = instance
    }

    companion object {
        @JvmStatic
        val sdk: HdkSdk
            get() = SdkHolder.getInstance()
    }
}
