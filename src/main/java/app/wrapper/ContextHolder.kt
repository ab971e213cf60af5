package app.wrapper

import android.content.Context

/** Holds the context whose cache folder is the image disk cache. */
class ContextHolder(val context: Context)
