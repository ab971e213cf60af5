package app.plate.ui

import com.pelterel.sdk.plate.HDKHomeActivity
import com.pelterel.sdk.widget.HDKBottomBarView

/** A bottom bar tab shows its page. */
internal class TabClickListener(private val activity: HDKHomeActivity) : HDKBottomBarView.OnTabSelectedListener {
    override fun onTabSelected(position: Int) {
        // false jumps to the page without scrolling; nothing happens while viewPager is null.
        activity.viewPager?.setCurrentItem(position, false)
    }
}
