package pid

/**
 * The framing the follow loop holds: the person's box height and horizontal centre when follow
 * started, and when that was.
 */
data class FollowReference(
    val heightNorm: Float,
    val centerXNorm: Float,
    val atSec: Long
)
