package app.plate.ui

import androidx.viewpager.widget.ViewPager
import com.pelterel.sdk.plate.HDKHomeActivity

/** Another page shown: the loading dialog that the last page opened is closed. */
internal class PageChangeListener(private val activity: HDKHomeActivity) : ViewPager.SimpleOnPageChangeListener() {
    /**
     * Also fires for a page set in code, not only for a swipe.
     */
    override fun onPageSelected(position: Int) {
        activity.dismissHdkLoading()
    }
}
