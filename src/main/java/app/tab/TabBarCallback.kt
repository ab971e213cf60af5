package app.tab

/** What a page may ask of the home screen's bottom bar. */
interface TabBarCallback {
    /**
     * index is a bottom bar position; url may be null.
     */
    fun selectTab(index: Int, load: Boolean, url: String?)

    fun showBottomBar()

    fun hideBottomBar()
}
