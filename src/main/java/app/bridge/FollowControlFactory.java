/*
 * Builds a FollowControlLoop for a chosen follow mode and reference, with the camera info optional
 * and the loop's collaborators passed in together as one FollowControlDependencies value.
 */
package app.bridge;

import com.talralor.minifollow.ui.follow.control.FollowControlDependencies;
import com.talralor.minifollow.ui.follow.control.FollowControlLoop;
import com.talralor.minifollow.ui.model.FollowMode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pid.CameraInfo;
import pid.FollowReference;

public interface FollowControlFactory {
    @NotNull
    FollowControlLoop createFollowControlLoop(@NotNull FollowMode mode, @NotNull FollowReference reference, @Nullable CameraInfo camera, @NotNull FollowControlDependencies dependencies);
}
