/*
 * Supplies the lazy-list row for the provide-feedback link, passing its string and onEvent to
 * LinkItem.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent

/**
 * LinkItem gets a provider returning ActorSettingsEvent.ProvideFeedback rather than the event
 * itself.
 */
fun feedbackItem(
    onEvent: (event: ActorSettingsEvent) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    LinkItem(
        result = R.string.settings_provide_feedback,
        onEvent = onEvent,
        nameProvider = { ActorSettingsEvent.ProvideFeedback },
    )
}
