package app.wrapper

import android.content.Context

/** Holds the context whose display metrics size a downloaded image. */
class ContextBox(val context: Context)
