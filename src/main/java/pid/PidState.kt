/*
 * Mutable memory of one PID loop, updated in place by stepPid.
 */
package pid

data class PidState(
    var integral: Float = 0f,
    var previousError: Float = 0f,
    var derivative: Float = 0f,
    var previousOutput: Float = 0f,
    var initialized: Boolean = false
)
