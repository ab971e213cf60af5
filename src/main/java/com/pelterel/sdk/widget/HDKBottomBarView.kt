/*
 * A horizontal bottom tab bar with one inflated icon-and-title view per TabItem. setTabs rebuilds
 * the children, sizes each icon from the screen width, styles the tab at defaultPosition as
 * selected and wires a click handler. setSelected restyles the tabs from code. Both the click
 * handler and setSelected restyle every tab, run animateIcon on the chosen icon, and report the
 * index to the listener. Child i always matches tabs[i], so setTabs must run before setSelected
 * has any effect.
 */
package com.pelterel.sdk.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelterel.sdk.R
import hdk.sdk.internal.anim.ElasticInterpolator
import app.net.ImageLoader

class HDKBottomBarView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Stays null until setTabs runs, and index i here matches child view i.
     */
    private var tabs: List<TabItem>? = null
    /**
     * May be null, in which case selection happens without notice. It is shared by taps and by
     * setSelected.
     */
    private var tabClickListener: OnTabSelectedListener? = null

    /**
     * Icons reach the loader through toString(), so an Int resource id arrives as its decimal
     * text. Colors go through Color.parseColor, so a value such as "#FF0000" works, and an
     * unparseable string throws IllegalArgumentException.
     */
    class TabItem(
            @JvmField
            var resSelected: Any, //选中的icon,可以是drawableRes也可以是url字符串
            @JvmField
            var resNormal: Any,   //未选中的icon,可以是drawableRes也可以是url字符串
            @JvmField
            var textSelected: String,//选中的颜色
            @JvmField
            var textNormal: String, //未选中的颜色
            @JvmField
            var scaleUp: Boolean,  //是否是放大的icon
            @JvmField
            var desc: String //描述
    )

    init {
        orientation = LinearLayout.HORIZONTAL
    }

    companion object {
        /**
         * The tab that setTabs styles as selected. No listener call is made for it.
         */
        const val defaultPosition: Int = 0
    }

    /**
     * Restyles every tab, animates only the chosen one, then notifies the listener. Any number of
     * tabs, including zero, is handled; a position with no tab only restyles. If setTabs was never
     * called, this returns before doing anything.
     */
    fun setSelected(position: Int) {
        //刷新所有tab的图标和颜色
        var tabItems = tabs ?: return
        for (i in tabItems.indices) {
            val tab = tabItems[i]
            val tabV = getChildAt(i)
            val imgTabIcon = tabV.findViewById<ImageView>(R.id.hdk_tab_Icon)
            val tvTabTitle = tabV.findViewById<TextView>(R.id.hdk_tab_title)
            // Picks the normal or selected icon and color for each tab, and builds a loader only
            // for the icon.
            val loader = when {
                i != position -> {
                    tvTabTitle.setTextColor(Color.parseColor(tab.textNormal))
                    ImageLoader().setUrl(tab.resNormal.toString()).setContext(context)
                }
                else -> {
                    tvTabTitle.setTextColor(Color.parseColor(tab.textSelected))
                    ImageLoader().setUrl(tab.resSelected.toString()).setContext(context)
                }
            }
            loader.params.crossFade = true
            loader.load(imgTabIcon)
        }
        //处理选中的
        val tabV = getChildAt(position) ?: return
        val imgTabIcon = tabV.findViewById<ImageView>(R.id.hdk_tab_Icon)
        animateIcon(imgTabIcon, tabItems[position].scaleUp)
        // This runs after the animation has started, so the listener sees the new selection
        // already styled.
        tabClickListener?.onTabSelected(position)
    }

    fun setOnTabClickListener(onTabClickListener: OnTabSelectedListener?) {
        this.tabClickListener = onTabClickListener
    }

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int)
    }

    fun setTabs(tabs: List<TabItem>) {
        this.tabs = tabs
        // Clearing first keeps child indices aligned with the new list.
        if (childCount > 0) {
            removeAllViews()
        }
        for (i in tabs.indices) {
            val tab = tabs[i]
            // Passing this as the parent with attachToRoot set to false gives the inflated view
            // LinearLayout params. addView at the end of the loop keeps children in list order.
            val tabV = LayoutInflater.from(context).inflate(R.layout.view_hdk_tab, this, false)
            val imgTabIcon = tabV.findViewById<ImageView>(R.id.hdk_tab_Icon)
            val layoutParams = imgTabIcon.layoutParams
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            // 36 px of a 375 px wide design, scaled to the screen: 1080 px wide gives 103 px.
            layoutParams.width = outMetrics.widthPixels * 36 / 375
            val windowManager2 = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val outMetrics2 = DisplayMetrics()
            windowManager2.defaultDisplay.getMetrics(outMetrics2)
            // Height uses the same ratio as width, so the icon is square.
            layoutParams.height = outMetrics2.widthPixels * 36 / 375
            imgTabIcon.layoutParams = layoutParams
            val tvTabTitle = tabV.findViewById<TextView>(R.id.hdk_tab_title)
            tvTabTitle.text = tab.desc
            // Only index 0 starts in the selected style. The others take the normal icon and
            // color.
            if (i == defaultPosition) {
                if (i == defaultPosition) {
                    val loader = ImageLoader().setUrl(tab.resSelected.toString()).setContext(context)
                    loader.params.crossFade = true
                    loader.load(imgTabIcon)
                } else {
                    val loader = ImageLoader().setUrl(tab.resNormal.toString()).setContext(context)
                    loader.params.crossFade = true
                    loader.load(imgTabIcon)
                }
                if (i == defaultPosition) {
                    tvTabTitle.setTextColor(Color.parseColor(tab.textSelected))
                } else {
                    tvTabTitle.setTextColor(Color.parseColor(tab.textNormal))
                }
            } else {
                val loader = ImageLoader().setUrl(tab.resNormal.toString()).setContext(context)
                loader.params.crossFade = true
                loader.load(imgTabIcon)
                tvTabTitle.setTextColor(Color.parseColor(tab.textNormal))
            }

            // The closure captures i, tab and this icon, and loops over the list passed to
            // setTabs. A tap animates first, then restyles all tabs, then notifies, which is the
            // same order as setSelected.
            tabV.setOnClickListener {
                animateIcon(imgTabIcon, tab.scaleUp)
                for (j in tabs.indices) {
                    val t = tabs[j]
                    val v = getChildAt(j)
                    val iconV = v.findViewById<ImageView>(R.id.hdk_tab_Icon)
                    val titleV = v.findViewById<TextView>(R.id.hdk_tab_title)
                    when {
                        j != i -> {
                            val loader = ImageLoader().setUrl(t.resNormal.toString()).setContext(context)
                            loader.params.crossFade = true
                            loader.load(iconV)
                            titleV.setTextColor(Color.parseColor(t.textNormal))
                        }
                        else -> {
                            titleV.setTextColor(Color.parseColor(t.textSelected))
                            val loader = ImageLoader().setUrl(t.resSelected.toString()).setContext(context)
                            loader.params.crossFade = true
                            loader.load(iconV)
                        }
                    }
                }
                tabClickListener?.onTabSelected(i)
            }
            addView(tabV)
        }
    }

    /**
     * With mid true the icon peaks at 1.1x its size, otherwise at 1.15x. A 103 px icon grows to
     * about 113 px or 118 px, then returns to 1.0.
     */
    fun animateIcon(imageView: ImageView, mid: Boolean) {
        var jumpX: ObjectAnimator
        var jumpY: ObjectAnimator
        if (mid) {
            jumpX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 1.1f, 1.0f)
            jumpY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 1.1f, 1.0f)
        } else {
            jumpX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 1.15f, 1.0f)
            jumpY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 1.15f, 1.0f)
        }
        // Both axes run together for 1000 ms, so the icon grows evenly.
        val animSet = AnimatorSet().apply {
            duration = 1000
            interpolator = ElasticInterpolator(0.4f)
            playTogether(jumpX, jumpY)
        }
        animSet.start()
    }
}
