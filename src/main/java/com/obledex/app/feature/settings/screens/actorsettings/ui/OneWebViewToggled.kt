package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

/**
 * Switch callback for the one-WebView setting that updates local state, then sends the settings
 * event.
 */
internal class OneWebViewToggled(
    private val oneWebView: MutableState<Boolean>,
    private val onEvent: (ActorSettingsEvent) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        // Flips the stored flag; the event carries the inverse of the switch value.
        oneWebView.value = !oneWebView.value
        onEvent(ActorSettingsEvent.UpdateOneWebView(!value))
    }
}
