/*
 * Asks the activity window for dark status bar icons. It first tries two reflection helpers that
 * set a bit in hidden WindowManager.LayoutParams fields, then the Android M light status bar flag.
 * If none of these applies, it only makes the bar transparent. applyStatusBarStyle reports which
 * path took effect as a number from 0 to 3.
 */
package app.image.loader

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

class StatusBarHelper {

    companion object {

        /**
         * Returns 1 or 2 when the first or second reflection helper succeeds, 3 when the M flags
         * were applied, and 0 when only the colour was set. Paths 1 to 3 leave the status bar
         * colour untouched.
         */
        fun applyStatusBarStyle(activity: Activity): Int {
            if (applyMeizuDarkIconAlt(activity.window, true)) {
                return 1
            } else if (applyMeizuDarkIcon(activity.window, true)) {
                return 2
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // LAYOUT_FULLSCREEN lets content draw under the status bar, and LIGHT_STATUS_BAR
                // switches its icons to dark. Plain assignment replaces any visibility flags set
                // before.
                activity.window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                return 3
            }

            // Colour 0 is fully transparent ARGB; below Lollipop nothing changes and 0 is still
            // returned.
            setStatusBarColor(activity, 0)
            return 0
        }

        fun setStatusBarColor(activity: Activity, color: Int) {
            // Window.statusBarColor exists only from Lollipop on, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.window.statusBarColor = color
            }
        }

        fun applyMeizuDarkIcon(window: Window?, dark: Boolean): Boolean {
            var result = false
            if (window != null) {
                try {
                    val layoutParams = window.attributes
                    val field_flag = WindowManager.LayoutParams::class.java
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val field_flags = WindowManager.LayoutParams::class.java
                            .getDeclaredField("meizuFlags")
                    field_flag.isAccessible = true
                    field_flags.isAccessible = true
                    // The flag is a static constant, so it is read with a null receiver; the flags
                    // field is read per instance.
                    val DARK_FLAG = field_flag.getInt(null)
                    val values = field_flags.getInt(layoutParams)
                    if (dark) {
                        // OR sets only the flag bit, and AND with its inverse clears only that
                        // bit; all other bits are kept.
                        field_flags.setInt(layoutParams, values or DARK_FLAG)
                    } else {
                        field_flags.setInt(layoutParams, values and DARK_FLAG.inv())
                    }
                    // Reassigning attributes makes the window apply the changed params; editing
                    // the object alone does not.
                    window.attributes = layoutParams
                    // Reached only when every reflective step succeeded. Where these fields are
                    // absent, getDeclaredField throws and the empty catch leaves the result false.
                    result = true
                } catch (e: Exception) {
                }
            }
            return result
        }

        /**
         * Runs the same reflection steps as the helper above and returns true or false on the same
         * conditions.
         */
        fun applyMeizuDarkIconAlt(window: Window?, dark: Boolean): Boolean {
            var result = false
            if (window != null) {
                try {
                    val layoutParams = window.attributes
                    val field_flag = WindowManager.LayoutParams::class.java
                            .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                    val field_flags = WindowManager.LayoutParams::class.java
                            .getDeclaredField("meizuFlags")
                    field_flag.isAccessible = true
                    field_flags.isAccessible = true
                    val DARK_FLAG = field_flag.getInt(null)
                    val values = field_flags.getInt(layoutParams)
                    if (dark) {
                        field_flags.setInt(layoutParams, values or DARK_FLAG)
                    } else {
                        field_flags.setInt(layoutParams, values and DARK_FLAG.inv())
                    }
                    window.attributes = layoutParams
                    result = true
                } catch (e: Exception) {
                }
            }
            return result
        }
    }
}
