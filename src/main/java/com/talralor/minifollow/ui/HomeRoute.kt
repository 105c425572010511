/*
 * Wires a HomeViewModel to HomeScreen: screen callbacks reach handleAction as UiEvent values, and
 * the view model's events flow returns UiIntent values that call this route's callbacks.
 */
package com.talralor.minifollow.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import app.bridge.LocalAppGraph

@Composable
internal fun HomeRoute(
    viewModel: HomeViewModel,
    onUserInteraction: () -> Unit = {},
    onUiReady: () -> Unit = {},
) {
    val uiState by viewModel.uiState.collectAsState()
    // rememberUpdatedState lets the long-running collector below call the newest callbacks after
    // recomposition without restarting it.
    val latestOnUserInteraction by rememberUpdatedState(onUserInteraction)
    val latestOnUiReady by rememberUpdatedState(onUiReady)

    // Keyed on viewModel, so collection restarts only when the instance changes, and it is
    // cancelled when HomeRoute leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { intent ->
            when (intent) {
                UiIntent.UiReady.INSTANCE -> latestOnUiReady()
                UiIntent.UserInteracted.INSTANCE -> latestOnUserInteraction()
            }
        }
    }

    // Makes the view model's appGraph readable through LocalAppGraph anywhere inside HomeScreen.
    CompositionLocalProvider(LocalAppGraph provides viewModel.appGraph) {
        HomeScreen(
            licenseFlow = uiState.licenseDeepLinkFlow,
            diagnosticFlow = uiState.diagnosticCommandFlow,
            { viewModel.handleAction(UiEvent.UiReady.INSTANCE) },
            { viewModel.handleAction(UiEvent.UserInteracted.INSTANCE) },
        )
    }
}
