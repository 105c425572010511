/*
 * Carries the scheme, host, path and decoded query map of a link, so parsing works the same from
 * an Android Uri or a plain string. parseAsDeepLinkUri builds it with java.net.URI and splits the
 * raw query into decoded pairs itself.
 */
package com.talralor.minifollow

import java.net.URI
import java.net.URLDecoder

data class ParsedDeepLinkUri(
    val scheme: String?,
    val host: String?,
    val path: String?,
    val queryParameters: Map<String, String?>,
) {
    fun getQueryParameter(name: String): String? = queryParameters[name]

    companion object {
        fun parseAsDeepLinkUri(rawUri: String): ParsedDeepLinkUri {
            val uri = URI(rawUri)
            return ParsedDeepLinkUri(
                scheme = uri.scheme,
                host = uri.host,
                path = uri.path,
                queryParameters = parseQuery(uri.rawQuery),
            )
        }

        private fun parseQuery(rawQuery: String?): Map<String, String?> {
            // A null or blank query gives an empty map.
            if (rawQuery.isNullOrBlank()) return emptyMap()
            return rawQuery.split("&")
                .filter { it.isNotBlank() }
                .associate { component ->
                    val pair = component.split("=", limit = 2)
                    val key = pair[0].decodeUrlComponent()
                    // "flag" with no '=' maps to null, while "flag=" maps to an empty string.
                    val value = pair.getOrNull(1)?.decodeUrlComponent()
                    key to value
                }
        }

        /**
         * URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed
         * percent escape.
         */
        private fun String.decodeUrlComponent(): String = URLDecoder.decode(this, Charsets.UTF_8.name())
    }
}
