/*
 * Renders a tournament match test screen that resolves its view model, collects its state, and
 * shows either a loading indicator or the actor and opponent avatars with emoji particles, over a
 * game-package background that fades in. One MatchEmojisState from rememberMatchEmojisState is
 * shared by the emoji picker and both Player composables. The picker's callback sends each chosen
 * emoji with the actor's id as sender. Each Player reports its avatar size into that state and
 * draws only those particles in state.particles whose sender equals its own user's id.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.gamepackage.GamePackageBackground
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchTestViewModel

import org.koin.core.context.GlobalContext

@Composable
fun TournamentMatchTest() {

    // Resolves the view model from the local provider or from the current navigation screen
    val parameters = emptyArray<Any?>()
    // Fetched from Koin's global container rather than from composition, so get() fails if no
    // EloNavigation is defined there.
    val navigation: EloNavigation = GlobalContext.get().get()
    val localViewModel = LocalViewModel.current
    val viewModel: TournamentMatchTestViewModel = remember (parameters) {

        val screenViewModel = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel

        // Throws IllegalArgumentException naming the current screen, or "null" if there is none,
        // when neither source yields a view model.
        requireNotNull(screenViewModel) {
            "no view model associated with screen " + navigation.navigatorController.state.value.currentScreen?.name
        }

        // A screen view model of the wanted class is used directly; any other value is cast to
        // NavigationViewModel, which throws ClassCastException if it is not one, and asked for a
        // child of this class with the empty parameter array.
        if (screenViewModel is TournamentMatchTestViewModel) {
            screenViewModel
        } else {
            (screenViewModel as NavigationViewModel).getViewModel(TournamentMatchTestViewModel::class, *parameters)
        }
    }

    // The no-argument collectAsState needs a StateFlow, so the first frame already has a state and
    // every later emission recomposes the screen.
    val state by viewModel.state.collectAsState()
    // Remembering the bound reference per view model keeps one lambda instance across
    // recompositions.
    val eventHandler = remember (viewModel) { viewModel::handleEvent }

    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {

        // Null both while loading and when the loaded match context has no game package; this one
        // value drives the background's visibility and the picker's color.
        val gamePackage = (state as? TournamentMatchTestViewModel.State.Loaded)
            ?.matchContext
            ?.gamePackage

        AnimatedVisibility(
            visible = gamePackage != null,
            enter = fadeIn (),
            exit = fadeOut()
        ) {

            // The content lambda still runs during the fade-out, when gamePackage is already null,
            // so the check is needed to avoid passing null.
            if (gamePackage != null) {

                GamePackageBackground(
                    gamePackage = gamePackage,
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            when (val st = state) {

                is TournamentMatchTestViewModel.State.Loading -> {

                    Loading()
                }

                is TournamentMatchTestViewModel.State.Loaded -> {

                    // The 58.dp avatar size must match the size Player gives each Avatar.
                    val emojisState = rememberMatchEmojisState(
                        actor = st.actor,
                        matchContext = st.matchContext,
                        avatarSize = 58.dp
                    )

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(36.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.Top
                    ) {

                        // Equal weights on this Spacer and the trailing Box split the spare width,
                        // centering the two players; spacedBy also puts 36.dp between each pair of
                        // neighbouring children.
                        Spacer(modifier = Modifier.weight(1f))

                        Player (
                            state = emojisState,
                            user = st.actor,
                        )

                        Player (
                            state = emojisState,
                            user = st.opponent,
                        )

                        Box (
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.TopStart,
                        ) {

                            // backgroundColor stays null when the match has no game package. Emojis
                            // sent from here always carry the actor's id as sender.
                            ExpandableMatchEmojisColumn(
                                availableEmojis = emojisState.availableEmojis,
                                backgroundColor = gamePackage?.let {
                                    // secondaryBackgroundColor is passed through Color's
                                    // constructor as is.
                                    Color(it.secondaryBackgroundColor)
                                },
                                onEmoji = remember (emojisState, st) {
                                    { emoji: String ->

                                        emojisState.sendEmoji(
                                            emoji = emoji,
                                            sender = st.actor.userId,
                                        )
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one user's avatar and, layered over it in the same Box, the emoji particles that user
 * sent.
 */
@Composable
private fun Player(
    state: MatchEmojisState,
    user: User,
    modifier: Modifier = Modifier,
) {

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {

        // onSizeChanged writes the measured pixel size into the shared state; its lambda is
        // remembered per state so the modifier keeps one instance.
        Avatar(
            url = user.avatarURL,
            modifier = Modifier
                .size(58.dp)
                .onSizeChanged (
                    remember (state) {
                        { size: IntSize ->

                            state.avatarBounds = size
                        }
                    }
                ),
            borderWidth = 3.dp,
            borderColor = Color.Gray,
        )

        // The filter lambda is remembered per user. Reading each particle's position, alpha and
        // scale values here means every change to them recomposes this Player.
        state.particles
            .asSequence()
            .filter(
                remember (user) {
                    { particle: EmojiParticle -> particle.sender == user.userId }
                }
            )
            .forEach { particle ->

                Text(
                    text = particle.emoji,
                    modifier = Modifier
                        .offset(particle.position.value.x, particle.position.value.y)
                        .alpha(particle.alpha.value)
                        .scale(particle.scale.value),
                    fontSize = particle.size,
                    style = EloTheme.typography.body1,
                )
            }
    }
}
