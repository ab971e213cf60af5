/*
 * Pages through a list of fragments that its owner fills via the public fragments field. The page
 * count and items come straight from that list, and the first page is kept rather than destroyed.
 */
package app.plate.ui.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.util.ArrayList

internal class PlatePagerAdapter(fm: FragmentManager, behavior: Int) : FragmentStatePagerAdapter(fm, behavior) {
    /**
     * As with any PagerAdapter, changes to this list reach the pager only after
     * notifyDataSetChanged.
     */
    val fragments: MutableList<Fragment> = ArrayList()

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return super.getPageTitle(position)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Skipping super for position 0 keeps the first fragment attached, with its state, when
        // the pager moves away from it.
        if (position == 0) {
            // the first page is never destroyed
        } else super.destroyItem(container, position, `object`)
    }

    override fun getItem(position: Int): Fragment {
        // Returns the stored instance instead of creating one, so each position maps to the same
        // fragment object.
        return fragments[position]
    }
}
