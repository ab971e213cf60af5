/*
 * Each screen built on this class listens from onCreate to onDestroy and closes itself when the
 * clear-all action arrives, so one broadcast closes every such screen still alive. Each instance
 * registers its own receiver and must release it in onDestroy, or the activity would stay
 * referenced after it is gone.
 */
package app.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the SDK's screens: each finishes on the clear-all broadcast that a single page sends
 * from /jump_index.
 */
open class BaseActivity : AppCompatActivity() {

    private val clearAllReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(ACTION_CLEAR_ALL_ACTIVITY)
        // On API 33 and up, RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this
        // receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(clearAllReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(clearAllReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(clearAllReceiver)
        super.onDestroy()
    }

    companion object {
        const val ACTION_CLEAR_ALL_ACTIVITY = "com.pelterel.sdk.base.HdkBaseActivity.ACTION_CLEAR_ALL_ACTIVITY"
    }
}
