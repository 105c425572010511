package kotlinx.coroutines.selects

import kotlinx.coroutines.x0
import kotlin.coroutines.coroutineContext

/**
 * Executes the given [builder] and then repeats invoking it as long as it returns `true`.
 *
 * ### Semantics
 *
 * Internally, `whileSelect` is defined as follows:
 * ```
 * suspend fun whileSelect(builder: SelectBuilder<Boolean>.() -> Unit) {
 *     do {
 *         val shouldContinue = select(builder)
 *     } while (shouldContinue)
 * }
 * ```
 */
@x0
public suspend inline fun whileSelect(crossinline builder: SelectBuilder<Boolean>.() -> Unit) {
    // A new SelectImplementation is built on every pass, so the builder runs again and registers
    // its clauses afresh each time.
    do {
        val b = SelectImplementation<Boolean>(coroutineContext)
        // The loop ends once doSelect yields false; the first pass always runs.
        builder(b)
    } while (b.doSelect())
}
