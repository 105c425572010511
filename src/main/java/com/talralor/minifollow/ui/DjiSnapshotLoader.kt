package com.talralor.minifollow.ui

import app.bridge.FlightStatus
import com.talralor.minifollow.dji.DjiBridge

// Reads the current DJI status snapshot.
internal suspend fun loadDjiSnapshot(
    djiStatus: FlightStatus,
): DjiBridge.DjiStatusSnapshot = djiStatus.snapshot()
