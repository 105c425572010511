package com.talralor.minifollow.diagnostics

import com.talralor.minifollow.ui.model.FollowMode
import java.util.Locale

/**
 * The follow action of a diagnostic link: start following in a mode, or stop.
 */
enum class FollowDiagnosticAction(val mode: FollowMode?) {
    Full(FollowMode.Full),
    Static(FollowMode.Static),
    Stop(null);

    companion object {
        /**
         * "full", "static" or "stop" in any case; anything else, or null, is no action.
         */
        fun parse(raw: String?): FollowDiagnosticAction? =
            when (raw?.trim()?.lowercase(Locale.ROOT)) {
                "full" -> Full
                "static" -> Static
                "stop" -> Stop
                else -> null
            }
    }
}
