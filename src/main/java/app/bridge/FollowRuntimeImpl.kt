/*
 * Implements FollowControlFactory by constructing a new FollowControlLoop on every call from the
 * given mode, reference, optional camera info and dependencies, keeping no reference to it.
 */
package app.bridge

import com.talralor.minifollow.ui.follow.control.FollowControlDependencies
import com.talralor.minifollow.ui.follow.control.FollowControlLoop
import com.talralor.minifollow.ui.model.FollowMode
import pid.CameraInfo
import pid.FollowReference

object FollowRuntimeImpl : FollowControlFactory {
    override fun createFollowControlLoop(
        mode: FollowMode,
        reference: FollowReference,
        camera: CameraInfo?,
        deps: FollowControlDependencies
    ): FollowControlLoop = FollowControlLoop(mode, reference, camera, deps)
}
