/*
 * Supplies a shared default GimbalFollowConfig and three float constants.
 */
package com.talralor.minifollow.ui.follow.control;

import org.jetbrains.annotations.NotNull;

public final class GimbalFollowDefaults {

    public static final float deadband = 0.2f;
    public static final float ratioLimit = 2.0f;
    public static final float unitGain = 1.0f;

    /**
     * Arguments follow constructor order, so the pitch range spans -85 to 20 degrees and the
     * derived half sweep is 20.5.
     */
    @NotNull
    public static final GimbalFollowConfig defaultConfig = new GimbalFollowConfig(
            -85.0f,
            20.0f,
            41.0f,
            0.5f,
            40.0f,
            0.06f
    );

    @NotNull
    public static final GimbalFollowConfig getDefaultConfig() {
        return defaultConfig;
    }
}
