package com.talralor.minifollow.dji

import android.os.SystemClock
import android.util.Log
import dji.sdk.keyvalue.value.common.EmptyMsg
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.common.register.DJISDKInitEvent
import dji.v5.manager.aircraft.virtualstick.VirtualStickManager
import dji.v5.manager.interfaces.SDKManagerCallback
import java.util.Comparator
import kotlin.comparisons.compareValues

internal object DjiBridge {

    private class SimpleCompletionCallback(
        private val onDone: () -> Unit,
        private val onError: (String) -> Unit
    ) : CommonCallbacks.CompletionCallback {
        override fun onSuccess() = onDone()
        override fun onFailure(error: IDJIError) = onError(errorMessage(error))
    }

    /**
     * Clears the virtual-stick flag on both outcomes before reporting, so callers see it already
     * off.
     */
    private class ResultCallback(
        private val onResult: (Boolean, String?) -> Unit
    ) : CommonCallbacks.CompletionCallback {
        override fun onSuccess() {
            setVirtualStickActive(false)
            onResult(true, null)
        }

        override fun onFailure(error: IDJIError) {
            setVirtualStickActive(false)
            onResult(false, errorMessage(error))
        }
    }

    private class AdvancedModeCallback(
        private val onResult: (Boolean, String?) -> Unit
    ) : CommonCallbacks.CompletionCallback {
        /**
         * The flag is set before advanced mode and the zero stick input, so the neutral command is
         * sent with the flag on. A failure enabling advanced mode is swallowed and success is
         * still reported.
         */
        override fun onSuccess() {
            setVirtualStickActive(true)
            runCatching {
                VirtualStickManager.getInstance().setVirtualStickAdvancedModeEnabled(true)
            }
            sendStickInput(0f, 0f, 0f, 0f)
            onResult(true, null)
        }

        override fun onFailure(error: IDJIError) {
            setVirtualStickActive(false)
            onResult(false, errorMessage(error))
        }
    }

    private class EmptyMsgCallback(
        private val onDone: () -> Unit,
        private val onError: (String) -> Unit
    ) : CommonCallbacks.CompletionCallbackWithParam<EmptyMsg> {
        override fun onSuccess(msg: EmptyMsg?) = onDone()
        override fun onFailure(error: IDJIError) = onError(errorMessage(error))
    }

    private class EmptyMsgResultCallback(
        private val onDone: () -> Unit,
        private val onError: (String) -> Unit
    ) : CommonCallbacks.CompletionCallbackWithParam<EmptyMsg> {
        override fun onSuccess(msg: EmptyMsg?) = onDone()
        override fun onFailure(error: IDJIError) = onError(errorMessage(error))
    }

    private class SdkListener : SDKManagerCallback {
        override fun onInitProcess(event: DJISDKInitEvent, progress: Int) {
            Log.i("DjiBridgeV5", "SDK init event=$event progress=$progress")
            // The init-complete flag is set before the USB-permission check, so it is recorded
            // even when registration is skipped here.
            if (event == DJISDKInitEvent.INITIALIZE_COMPLETE) {
                setSdkInitComplete(true)
                if (isUsbPermissionPending()) {
                    Log.i("DjiBridgeV5", "registerApp() delayed from initComplete: waiting for USB permission")
                    return
                }
                registerApp("initComplete")
            }
        }

        override fun onProductDisconnect(productId: Int) {
            Log.i("DjiBridgeV5", "Product disconnected: $productId")
            setProductConnected(false)
            setVirtualStickActive(false)
            // Stick input and stick state are zeroed with fresh timestamps before product and
            // registration state are cleared.
            setLastStick(StickInput(0f, 0f, 0f, 0f, SystemClock.elapsedRealtimeNanos()))
            setVirtualStickState(VirtualStickState(0f, SystemClock.elapsedRealtimeNanos()))
            resetProductState()
            clearRegistrationState()
        }

        /**
         * Device state is refreshed before general state, in the same order as after a successful
         * registration.
         */
        override fun onProductConnect(productId: Int) {
            Log.i("DjiBridgeV5", "Product connected: $productId")
            setProductConnected(true)
            refreshDeviceState()
            refreshState()
        }

        override fun onProductChanged(productId: Int) {
            Log.i("DjiBridgeV5", "Product changed: $productId")
            refreshState()
        }

        override fun onDatabaseDownloadProgress(current: Long, total: Long) {
            Log.d("DjiBridgeV5", "DB download progress: $current/$total")
        }

        override fun onRegisterSuccess() {
            Log.i("DjiBridgeV5", "SDK register success")
            setRegistering(false)
            setRegistered(true)
            setRegisterError(null)
            refreshDeviceState()
            refreshState()
        }

        override fun onRegisterFailure(error: IDJIError) {
            Log.e("DjiBridgeV5", "SDK register failure: ${errorMessage(error)}")
            setRegistering(false)
            // Registered becomes false on failure even if an earlier attempt succeeded.
            setRegistered(false)
            setRegisterError(errorMessage(error))
        }
    }

    /**
     * Sorts ascending, so lower priority values come first.
     */
    private class ByPriority<T> : Comparator<PrioritizedItem> {
        override fun compare(o1: PrioritizedItem, o2: PrioritizedItem): Int {
            return compareValues(o1.priority, o2.priority)
        }
    }
}
