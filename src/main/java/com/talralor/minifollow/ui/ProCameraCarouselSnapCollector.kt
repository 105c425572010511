/*
 * On each false emission, passes the string at the current index to the change callback when it
 * differs from the current value.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class ProCameraCarouselSnapCollector<T>(
    private val items: List<String>,
    private val indexState: State<Int>,
    private val valueState: State<String>,
    private val onChangeState: State<(String) -> Unit>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) return
        // An index outside the list ends the call without reporting anything.
        val target = items.getOrNull(indexState.value) ?: return
        if (target != valueState.value) {
            onChangeState.value(target)
        }
    }
}
