/*
 * Closes the host activity when the back key is pressed in the web view, instead of letting the
 * web view handle the key.
 */
package app.plate.ui

import android.view.KeyEvent
import android.view.View

internal class BackKeyListener : View.OnKeyListener {
    private val fragment: WebPageFragment

    constructor(fragment: WebPageFragment) {
        this.fragment = fragment
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only ACTION_DOWN matches, so the key-up of the same press returns false.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment.activity != null && !fragment.activity!!.isFinishing && !fragment.activity!!.isDestroyed)
                fragment.activity?.finish()
            // The press is consumed even when the activity is gone or finishing, so the key never
            // reaches default handling.
            return true
        }
        return false
    }
}
