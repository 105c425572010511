/*
 * Exposes AppGraph to Compose through a composition local whose default throws, so reading it
 * outside a provider fails immediately.
 */
package app.bridge

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

fun defaultAppGraph(): AppGraph {
    throw IllegalStateException("LocalAppGraph is not provided")
}

val LocalAppGraph: ProvidableCompositionLocal<AppGraph> = compositionLocalOf(defaultFactory = ::defaultAppGraph)
