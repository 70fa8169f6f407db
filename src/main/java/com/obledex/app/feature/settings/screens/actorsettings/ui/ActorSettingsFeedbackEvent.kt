/*
 * Provides a stateless factory returning ProvideFeedback, so a feedback link can build its event
 * without holding state.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal object ActorSettingsFeedbackEvent : () -> ActorSettingsEvent {
    override fun invoke() = ActorSettingsEvent.ProvideFeedback
}
