/*
 * Handles changes to the web view initialization delay, copying each float into Compose state
 * before sending it as an update event.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal class WebViewInitializationDelayChanged(
    private val webViewInitializationDelay: MutableState<Float>,
    private val onEvent: (ActorSettingsEvent) -> Unit
) : (Float) -> Unit {
    /**
     * No range check is applied to the value here.
     */
    override fun invoke(value: Float) {
        webViewInitializationDelay.value = value
        onEvent(ActorSettingsEvent.UpdateWebViewInitializationDelay(value))
    }
}
