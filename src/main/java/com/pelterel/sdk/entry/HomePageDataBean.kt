/*
 * fromJson builds the data from the server's JSON, and the class travels between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same order: the page count,
 * then six strings per page, then the nav count, then id, jump and is_show_btn for each nav. A
 * count of -1 stands for a null list, so a null list and an empty one stay distinct after the
 * trip.
 */
package com.pelterel.sdk.entry

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's page data from the page server: the bottom bar's pages and the special jumps (navs).
 */
class HomePageDataBean() : Parcelable {
    var page: ArrayList<Page>? = null
    var navs: ArrayList<Nav>? = null

    class Page(var url: String?, var title: String?, var icon_selected: String?, var icon_normal: String?,
               var color_selected: String?, var color_normal: String?)

    class Nav(var id: Int?, var jump: String?, var is_show_btn: Int?)

    constructor(parcel: Parcel) : this() {
        val pages = parcel.readInt()
        if (pages >= 0) page = ArrayList<Page>().apply {
            repeat(pages) {
                // The six strings come back in the order writeToParcel wrote them, and a null
                // field inside the array stays null.
                val s = parcel.createStringArray()!!
                add(Page(s[0], s[1], s[2], s[3], s[4], s[5]))
            }
        }
        val navCount = parcel.readInt()
        if (navCount >= 0) navs = ArrayList<Nav>().apply {
            repeat(navCount) {
                // writeValue and readValue carry a boxed Int that may be null, which writeInt and
                // readInt could not.
                add(Nav(parcel.readValue(null) as Int?, parcel.readString(), parcel.readValue(null) as Int?))
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(page?.size ?: -1)
        page?.forEach {
            dest.writeStringArray(arrayOf(it.url, it.title, it.icon_selected, it.icon_normal, it.color_selected, it.color_normal))
        }
        dest.writeInt(navs?.size ?: -1)
        navs?.forEach {
            dest.writeValue(it.id)
            dest.writeString(it.jump)
            dest.writeValue(it.is_show_btn)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<HomePageDataBean> {
        override fun createFromParcel(parcel: Parcel): HomePageDataBean = HomePageDataBean(parcel)

        override fun newArray(size: Int): Array<HomePageDataBean?> = arrayOfNulls(size)

        /**
         * isNull is true both for a missing key and for a JSON null, so both give null here
         * instead of the default that optString or optInt would return.
         */
        private fun JSONObject.text(key: String): String? = if (isNull(key)) null else optString(key)

        private fun JSONObject.number(key: String): Int? = if (isNull(key)) null else optInt(key)

        fun fromJson(json: JSONObject): HomePageDataBean = HomePageDataBean().apply {
            page = json.optJSONArray("page")?.let { items(it) { o ->
                Page(o.text("url"), o.text("title"), o.text("icon_selected"), o.text("icon_normal"),
                    o.text("color_selected"), o.text("color_normal"))
            } }
            navs = json.optJSONArray("navs")?.let { items(it) { o -> Nav(o.number("id"), o.text("jump"), o.number("is_show_btn")) } }
        }

        /**
         * getJSONObject throws when an element is not an object, so one bad entry makes the whole
         * fromJson call fail.
         */
        private fun <T> items(array: JSONArray, make: (JSONObject) -> T): ArrayList<T> =
            ArrayList<T>().apply { for (i in 0 until array.length()) add(make(array.getJSONObject(i))) }
    }
}
