// Plain stand-in of one aircraft and its SDK (the maker's mobile SDK v5 API shape), not the vendor's SDK.
// Entering virtual-stick mode needs the aircraft connected and willing (StandInAircraft); the
// advanced stick parameters sent are the aircraft's input and only reach it while the mode is on.
package dji.v5.manager.aircraft.virtualstick;

import dji.sdk.keyvalue.value.flightcontroller.VirtualStickFlightControlParam;
import dji.v5.common.callback.CommonCallbacks;
import dji.v5.manager.StandInAircraft;

public class VirtualStickManager {
    private static final VirtualStickManager INSTANCE = new VirtualStickManager();

    public static VirtualStickManager getInstance() {
        return INSTANCE;
    }

    public void enableVirtualStick(CommonCallbacks.CompletionCallback callback) {
        StandInAircraft.enterVirtualStick(callback);
    }

    public void disableVirtualStick(CommonCallbacks.CompletionCallback callback) {
        StandInAircraft.leaveVirtualStick(callback);
    }

    public void setVirtualStickAdvancedModeEnabled(boolean enabled) {
        StandInAircraft.setVirtualStickAdvancedMode(enabled);
    }

    public void sendVirtualStickAdvancedParam(VirtualStickFlightControlParam param) {
        StandInAircraft.receiveVirtualStickParam(param);
    }
}
