package app.image.loader

import java.net.URLDecoder

/** Tidies a link handed over by a page: trimmed, decoded when the whole link arrives encoded, "//" links on https. */
object UrlNormalizer {
    @JvmStatic
    fun normalize(url: String): String {
        var result = url.trim()
        // Decodes only a link with no plain "://" but an encoded one, so plain links stay as they
        // are.
        if (!result.contains("://") && result.contains("%3A%2F%2F", ignoreCase = true)) {
            result = URLDecoder.decode(result, "UTF-8")
        }
        if (result.startsWith("//")) result = "https:$result"
        return result
    }
}
