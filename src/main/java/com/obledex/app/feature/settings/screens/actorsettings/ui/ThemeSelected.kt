/*
 * Click handler bound to one theme when it is built; each call only sends a theme selection event
 * and writes no local state.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import com.obledex.app.core.application.EloThemes
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

internal class ThemeSelected(
    private val onEvent: (ActorSettingsEvent) -> Unit,
    private val theme: EloThemes
) : () -> Unit {
    override fun invoke() {
        onEvent(ActorSettingsEvent.SelectTheme(theme))
    }
}
