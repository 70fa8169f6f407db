/*
 * Adds the game profile's invitation section to a lazy list as one item. The item is a centered
 * column holding a player-selection action and a description block below it. Taps on the action
 * become a GameProfileEvent sent through onEvent. The action's data and loading flag come from
 * GameProfileState.Invite.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileEvent
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileState
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel

fun LazyListScope.inviteItems(state: GameProfileState.Invite, onEvent: (GameProfileEvent) -> Unit) {
    // Spacer, action and description are one item, so they scroll and recompose together.
    item {
        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(20.dp))
            // loading is true only while state.job is CreatingMatchOffer. The onClick lambda is
            // kept across recompositions until onEvent changes; true sends GotoSubscription, false
            // sends ShareLink(null).
            SelectPlayerItemAction(
                gamePackage = state.gamePackage,
                startable = state.startable,
                headline = stringResource(R.string.game_profile_create_invitation),
                subline = stringResource(R.string.share_match_is_elo_plus_needed_subline),
                loading = state.job is GameProfileViewModel.Job.CreatingMatchOffer,
                onClick = remember(onEvent) {
                    { isElo: Boolean -> onEvent(if (isElo) GameProfileEvent.GotoSubscription() else GameProfileEvent.ShareLink(null)) }
                }
            )
            // The description uses string resource ids, not resolved text, and appears below the
            // action.
            GameProfileActionDescription(
                headline = R.string.game_profile_invitation_description_headline,
                subline = R.string.game_profile_invitation_description_subline
            )
        }
    }
}
