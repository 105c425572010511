/*
 * Home screen view model that wraps two incoming state flows in one HomeUiState and turns UI
 * events into intents on a shared flow. Callers get it through the companion factory, which passes
 * the app graph and both flows to a private ViewModelProvider.Factory. The state is set at
 * construction and never replaced here, and each UiEvent handled becomes the matching UiIntent for
 * collectors of events.
 */
package com.talralor.minifollow.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.bridge.AppGraph
import app.diagnostics.DiagnosticCommand
import com.talralor.minifollow.licensing.LicenseDeepLink
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class HomeViewModel(
    val appGraph: AppGraph,
    licenseDeepLinkFlow: StateFlow<LicenseDeepLink?>,
    diagnosticCommandFlow: StateFlow<DiagnosticCommand?>
) : ViewModel() {
    private val _uiState = MutableStateFlow(
        HomeUiState(
            licenseDeepLinkFlow = licenseDeepLinkFlow,
            diagnosticCommandFlow = diagnosticCommandFlow
        )
    )
    val uiState = _uiState.asStateFlow()

    /**
     * The flow has no replay, so an intent emitted while nothing collects is lost. The four extra
     * buffer slots let tryEmit succeed without suspending while collectors lag. Once they are
     * full, tryEmit returns false and the intent is dropped.
     */
    private val eventChannel = MutableSharedFlow<UiIntent>(extraBufferCapacity = 4)
    val events = eventChannel.asSharedFlow()

    fun handleAction(action: UiEvent) {
        when (action) {
            UiEvent.UiReady.INSTANCE -> eventChannel.tryEmit(UiIntent.UiReady.INSTANCE)
            UiEvent.UserInteracted.INSTANCE -> eventChannel.tryEmit(UiIntent.UserInteracted.INSTANCE)
        }
    }

    companion object {
        fun factory(
            appGraph: AppGraph,
            licenseDeepLinkFlow: StateFlow<LicenseDeepLink?>,
            diagnosticCommandFlow: StateFlow<DiagnosticCommand?>
        ): ViewModelProvider.Factory =
            HomeViewModelFactory(appGraph, licenseDeepLinkFlow, diagnosticCommandFlow)
    }

    private class HomeViewModelFactory(
        private val appGraph: AppGraph,
        private val licenseDeepLinkFlow: StateFlow<LicenseDeepLink?>,
        private val diagnosticCommandFlow: StateFlow<DiagnosticCommand?>
    ) : ViewModelProvider.Factory {
        /**
         * The same HomeViewModel is returned whatever modelClass is asked for, so the cast holds
         * only when T is HomeViewModel or a supertype.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            HomeViewModel(
                appGraph = appGraph,
                licenseDeepLinkFlow = licenseDeepLinkFlow,
                diagnosticCommandFlow = diagnosticCommandFlow
            ) as T
    }


}
