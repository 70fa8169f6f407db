/*
 * Builds the lazy-list rows for the select-game step of a game profile: an optional button block,
 * then the friends and recents rows. The button's label, enabled flag, loading spinner and colours
 * all come from the given state. A click either opens the subscription screen or passes
 * GameProfileEvent.SelectGame to onEvent. The selected item and highlight colour go through
 * unchanged to friendsAndRecents.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileEvent
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileState
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel

import org.koin.core.context.GlobalContext

fun LazyListScope.selectGameItems(
    state: GameProfileState.SelectGame,
    selectedItem: MutableState<Any?>,
    selectedColor: Color,
    onEvent: (GameProfileEvent) -> Unit
) {
    // The button block appears only when the state is a match offer or has a target user;
    // otherwise only the friend and recent rows are emitted.
    if (state.isMatchOffer() || state.user != null) {
        // A premium requirement overrides the normal flow: it changes the label, the colours and
        // the click target, and it keeps the button enabled.
        val eloPlusNeeded = state.startable is MatchStartable.IsPremiumNeeded
        // A fixed key lets the lazy list keep this block's identity when the rows below it change.
        item(key = "button") {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Navigation is resolved from the root Koin scope and kept across recompositions
                val navigation: EloNavigation = remember { GlobalContext.get().get() }
                // The label is picked by the first matching branch. A match offer that needs
                // premium shows the premium label, not the suggest-game label. The button is
                // enabled only when the match is startable or premium is needed. It shows loading
                // while the view model's job is CreatingMatchOffer.
                EloButton(
                    title = when {
                        eloPlusNeeded -> stringResource(id = R.string.select_player_try_elo_plus_free)
                        state.isMatchOffer() -> stringResource(id = R.string.select_player_suggest_game)
                        state.user != null -> stringResource(id = R.string.select_player_play_with, state.user.username)
                        else -> stringResource(id = R.string.select_player_select_game)
                    },
                    onClick = {
                        if (eloPlusNeeded) {
                            // Opens the subscription screen directly and sends no event to the
                            // view model.
                            navigation.navigate(ScreenName.Subscription)
                        } else{
                            // Starting the game is left to whoever handles onEvent.
                            onEvent(GameProfileEvent.SelectGame)
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 40.dp),
                    enabled = state.startable is MatchStartable.True || eloPlusNeeded,
                    isLoading = state.job == GameProfileViewModel.Job.CreatingMatchOffer,
                    colors = if (!eloPlusNeeded) EloButtonDefaults.gradientButtonColors() else EloButtonDefaults.premiumButtonColors()
                )
                // Caption under the button that explains the premium requirement; it appears only
                // in the premium case.
                if (eloPlusNeeded) {
                    Text(
                        text = stringResource(R.string.game_profile_select_game_elo_plus_needed_subline),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 30.dp, end = 30.dp, top = 4.dp, bottom = 0.dp),
                        color = EloTheme.colors.neutralDarkColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.caption
                    )
                }
                // The description only fills the space when both lists are empty. With a match
                // offer and a user both present, the match-offer text wins.
                if (state.friends.count() == 0 && state.recents.count() == 0){
                    if (state.isMatchOffer()) {
                        GameProfileActionDescription(
                            headline = R.string.game_profile_match_offer_description_headline,
                            subline = R.string.game_profile_match_offer_description_subline
                        )
                    }
                    else if (state.user != null){
                        GameProfileActionDescription(
                            headline = R.string.game_profile_play_against_description_headline,
                            subline = R.string.game_profile_play_against_description_subline
                        )
                    }
                }
            }
        }
    }
    // Runs whether or not the button block was added, so the list rows always follow it.
    friendsAndRecents(state as GameProfileState.Ready, state.friends, state.recents, selectedItem, selectedColor, onEvent)
}
