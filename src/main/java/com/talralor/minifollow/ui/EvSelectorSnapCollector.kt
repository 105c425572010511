/*
 * On each false emission, pushes the float at the current index to the change callback, unless the
 * current value already lies within 0.05 of it.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.abs

internal class EvSelectorSnapCollector<T>(
    private val items: List<Float>,
    private val indexState: State<Int>,
    private val valueState: State<Float>,
    private val onChangeState: State<(Float) -> Unit>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) return
        val target = items.getOrNull(indexState.value) ?: return
        // Example: a target of 1.0 and a value of 0.97 differ by 0.03, so no call is made.
        if (abs(target - valueState.value) >= 0.05f) {
            onChangeState.value(target)
        }
    }
}
