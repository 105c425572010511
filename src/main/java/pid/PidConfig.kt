/*
 * Groups PID gains and limits; derivative filter and slew limit are optional.
 */
package pid

data class PidConfig(
    val kp: Float,
    val ki: Float,
    val kd: Float,
    val integralLimit: Float,
    val outputLimit: Float,
    val derivativeFilter: Float = 0.2f,
    val slewRateLimit: Float? = null
)
