/*
 * Renders two link rows in one list item, the premium row followed by the redeem-code row, both
 * sending their events through the shared onEvent callback.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsEvent
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState

internal class ActorSettingsItemsLinks(
    private val state: ActorSettingsState.Loaded,
    private val onEvent: (ActorSettingsEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        LinkItem(
            resId = if (state.actor.premium) {
                R.string.settings_elo_plus_subscription_management
            } else {
                R.string.settings_elo_premium
            },
            onEvent = onEvent,
            clickEvent = ActorSettingsEloPlusEvent
        )

        // The redeem-code row has no condition, so every actor sees it.
        LinkItem(
            resId = R.string.settings_redeem_code,
            onEvent = onEvent,
            clickEvent = ActorSettingsRedeemCodeEvent
        )
    }
}
