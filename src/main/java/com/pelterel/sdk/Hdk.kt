/*
 * Static entry points of the SDK, each delegating to the shared HdkSdk.sdk instance. init works
 * out the current process name and, unless multi-process support is requested, forwards to
 * HdkSdk.sdk.init only in the process named after the package. openIndexPage, getSinglePage and
 * jumpNav refuse to act when there is neither home page data nor an initialized flag. Otherwise
 * they read the home page data held on that shared instance and start screens or build fragments
 * from it. jumpPage checks only the initialized flag and builds its target from a Base64 argument.
 */
package com.pelterel.sdk

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import androidx.fragment.app.Fragment
import app.plate.ui.WebPageFragment
import app.sdk.HdkSdk
import com.pelterel.sdk.plate.HDKHomeActivity
import com.pelterel.sdk.plate.HDKWebActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

object Hdk {
    /**
     * 初始化
     * @param context Context
     * @param appKey String
     * @param appSecret String
     * @param callBack InitCallback?
     * @param mulitProcessSupport Boolean  -是否多进程初始化（用于多进程初始化多次，一个进程初始化一次），默认不开启
     */
    @JvmStatic
    fun init(context: Context?, appKey:String, appSecret:String, callBack:InitCallback? = null, mulitProcessSupport: Boolean = false) {
        // Stays empty, or becomes null from reflection, if every lookup fails; it then differs
        // from the package name, so init is skipped.
        var currentProcessName: String? = ""
        context?.let {
            // With the default false, only the process whose name equals the package name
            // initializes. For example, package com.example running in process com.example:remote
            // returns early below.
            if (!mulitProcessSupport) {
                val packageName = it.packageName

                /*
                 * 方式一：读取 /proc/<pid>/cmdline
                 */
                val cmdlineName = try {
                    // The cmdline file holds the process name padded with NUL bytes, so the
                    // trim strips them (and any whitespace) before comparing with the package name.
                    val reader = BufferedReader(FileReader(File("/proc/" + Process.myPid() + "/cmdline")))
                    // If the file is empty, readLine returns null and the trim throws. The catch
                    // then yields the empty string, which triggers the second lookup.
                    val line = reader.readLine().trim { it <= ' ' }
                    reader.close()
                    line
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }

                if (TextUtils.isEmpty(cmdlineName)) {
                    /*
                     * 方式二：通过 ActivityManager 查找当前进程
                     */
                    val procName: String = run {
                        // Scans the running processes for this pid. Any exception or a missing
                        // match gives the empty string, which sends control to the reflection
                        // lookup.
                        try {
                            val activityManager =
                                it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
                            if (activityManager != null) {
                                val processes = activityManager.runningAppProcesses
                                if (processes != null && processes.size != 0) {
                                    val myPid = Process.myPid()
                                    for (info in processes) {
                                        if (info.pid == myPid) {
                                            val name: String? = info.processName
                                            // return@run leaves the run block with the name, so
                                            // the trailing empty string is not reached.
                                            if (name != null) return@run name
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                        ""
                    }

                    if (!TextUtils.isEmpty(procName)) {
                        currentProcessName = procName
                    } else {
                        /*
                         * 方式三：反射 ActivityThread 获取进程名
                         */
                        try {
                            // The last lookup walks fields from the Application object to the
                            // ActivityThread and calls its getProcessName by reflection. A missing
                            // field or method only prints the stack trace and leaves the name as
                            // it was.
                            val app = it.applicationContext as Application
                            val loadedApkField = app.javaClass.getField("mLoadedApk")
                            loadedApkField.isAccessible = true
                            val loadedApk = loadedApkField.get(app)
                            val activityThreadField = loadedApk.javaClass.getDeclaredField("mActivityThread")
                            activityThreadField.isAccessible = true
                            val activityThread = activityThreadField.get(loadedApk)
                            currentProcessName = activityThread.javaClass.getDeclaredMethod("getProcessName")
                                .invoke(activityThread) as String?
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    currentProcessName = cmdlineName
                }

                // 只在主进程初始化
                if (packageName != currentProcessName) return
            }
            // Reached in the main process, or in every process when mulitProcessSupport is true.
            HdkSdk.sdk.init(it, appKey, appSecret, callBack)
        } ?: kotlin.run {
            // Runs when context is null: nothing is initialized, and the error is logged only in
            // debug mode.
            if (HdkSdk.sdk.debug) Log.e("示例变现 SDK", "errorCode : 405, message : Params 'context' is null.")
        }

    }

    /**
     * 自定义初始化的回调接口
     */
    interface InitCallback {
        /**
         * 初始化结果
         * @param code Int 错误码
         * @param message String 错误信息
         */
        fun onResult(code: Int, message: String)
    }

    /**
     * 是否是调试
     */
    @JvmStatic
    fun isDebug(): Boolean {
        return HdkSdk.sdk.debug
    }

    /**
     * 开启/关闭Debug模式
     */
    @JvmStatic
    fun setDebug(debug: Boolean) {
        // The same flag gates every error log written by this object.
        HdkSdk.sdk.debug = debug
    }

    /**
     * 获取sdk版本号
     */
    @JvmStatic
    fun getVersionCode(): Int {
        return 9
    }
    /**
     * 获取sdk版本名
     */
    @JvmStatic
    fun getVersionName(): String {
        return "1.0.10"
    }

    /**
     * 返回首页
     */
    @JvmStatic
    fun openIndexPage() {
        HdkSdk.sdk.run {
            // Blocks only when home page data is null and initialized is false together; either
            // one alone lets the call through. A null context then makes the call a silent no-op.
            val isNotInit = homePageData == null && !initialized
            if (isNotInit) {
                if (debug) Log.e("示例变现 SDK", "errorCode : 405, message : 未进行初始化")
                return
            }
            context?.let {
                it.startActivity(Intent(it, HDKHomeActivity::class.java).apply {
                    putExtra("data", homePageData)
                    // NEW_TASK lets startActivity work when the stored context is not an Activity,
                    // such as the application context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        }
    }

    /**
     * 获取聚合页的 Fragment
     * @param page Int         底部按钮的下标
     */
    @JvmStatic
    fun getSinglePage(page: Int): Fragment? {
        // Returns null when not initialized, when there is no page list, or when the entry at the
        // index has no url. Otherwise it returns a new fragment for that url, created with true
        // where the home screen passes false.
        return HdkSdk.sdk.run {
            val isNotInit = homePageData == null && !initialized
            return@run if (isNotInit) {
                if (debug) Log.e("示例变现 SDK", "errorCode : 405, message : 未进行初始化")
                null
            }else {
                homePageData?.page?.let {
                    val url = it[page]?.url
                    url?.let {
                        WebPageFragment().newInstance(it, true)
                    }
                }
            }
        }
    }

    /**
     * 特殊跳转
     * @param nav Int          导航的 id
     */
    @JvmStatic
    fun jumpNav(nav: Int) {
        HdkSdk.sdk.run {
            val isNotInit = homePageData == null && !initialized
            if (isNotInit) {
                if (debug) Log.e("示例变现 SDK", "errorCode : 405, message : 未进行初始化")
                return
            }

            // Every nav whose id equals the argument and that has both a jump object and an
            // is_show_btn value is opened. Duplicate ids therefore open several pages, and
            // is_show_btn is passed on as its string form.
            homePageData?.navs?.let {
                it.forEach {
                    val id = it.id
                    val obj = it.jump
                    val isShowBtn = it.is_show_btn?.toString()
                    if (id != null && nav == id && obj != null && isShowBtn != null) openPage(obj, isShowBtn, true)
                }
            }
        }
    }

    /**
     * 获取js跳转协议
     * @param jump String        base64跳转协议对象
     */
    @JvmStatic
    fun jumpPage(jump: String?) {
        HdkSdk.sdk.run {
            // A null jump does nothing.
            if (initialized && jump != null) {
                try {
                    // The argument is Base64 text of a URI-style string whose url and type query
                    // parameters become the extras. For example, text decoding to
                    // page?url=u&type=1 yields url u and type 1; a missing parameter gives a null
                    // extra.
                    val encode = Base64.decode(jump.toByteArray(), Base64.DEFAULT)
                    val jumpJson = Uri.parse(String(encode))
                    val url = jumpJson.getQueryParameter("url")
                    val type = jumpJson.getQueryParameter("type")
                    //跳转
                    context?.let {
                        it.startActivity(Intent(it, HDKWebActivity::class.java).apply {
                            putExtra("url", url)
                            putExtra("type", type)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        })
                    }
                }catch (e: Exception) {
                    // Bad Base64 or a failed activity start is printed and otherwise ignored.
                    e.printStackTrace()
                }
            }
        }
    }
}
