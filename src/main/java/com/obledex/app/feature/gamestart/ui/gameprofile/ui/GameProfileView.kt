/*
 * Shows a game's profile screen driven by the view model's state: a height-capped loader while
 * loading, a centred error view on failure, or, once loaded, a scrolling list. That list always
 * starts with a header, followed either by play options or by an unavailability banner plus the
 * game's preview image. GameProfile collects the state and hands the loaded snapshot to
 * ReadyState, with viewModel::add as the single event sink. Language changes made in the header
 * flow back through that sink as ChangeLanguage events.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.gamepackage.GamePreview
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.core.business.game.isGameAvailable
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.common.GameNotAvailableBanner
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileEvent
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileState
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.GameProfileViewModel

@Composable
fun GameProfile() {
    val viewModel: GameProfileViewModel = viewModel()

    // viewModel.currentState is passed as the starting value, so the first composition renders the
    // present state instead of waiting for an emission.
    val state by viewModel.collectAsState(viewModel.currentState)

    // The delegated state cannot be smart-cast, so it is copied into a local; that lets the Loaded
    // branch read its fields directly.
    when (val currentState = state) {
        // The loader is limited to 400dp tall instead of filling the screen.
        GameProfileState.Loading -> Loading(Modifier.heightIn(max = 400.dp))
        GameProfileState.Error -> Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // align(Center) overrides the Box's TopStart alignment for this child only.
            DefaultErrorState(Modifier.align(Alignment.Center))
        }

        is GameProfileState.Loaded -> {
            // Every UI event from the loaded screen is routed into viewModel.add.
            ReadyState(viewModel, currentState, viewModel::add)
        }
    }
}

@Composable
private fun ReadyState(
    viewModel: GameProfileViewModel,
    loaded: GameProfileState.Loaded,
    onEvent: (GameProfileEvent) -> Unit
) {
    val gamePackage = loaded.gamePackage
    ProvideOnlineStatus {
        val listState = rememberLazyListState()
        // The pool match id comes from the screen's navigation args and is forwarded to the play
        // options.
        val poolMatchId = viewModel.args.poolMatchId
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(bottom = 20.dp)
        ) {

            // The string keys keep each row's identity stable when the list switches between the
            // unavailable and playable branches.
            item(key = "header") {
                GameProfileHeader(
                    actor = loaded.actor,
                    gamePackage = gamePackage,
                    language = loaded.contentLanguage,
                    bookmark = loaded.bookmark,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 12.dp),
                    false,
                    isFavorable = loaded.isFavorable,
                    activeMatchCount = loaded.activeMatches,
                    onChangeLanguage = { onEvent(GameProfileEvent.ChangeLanguage(it)) },
                )

            }

            // Дальше — либо кнопки «Играть», либо баннер недоступности с иконкой игры.
            if (!loaded.startable.isGameAvailable) {
                item(key = "not_available") {
                    GameNotAvailableBanner(gameName = loaded.gamePackage.name)
                }
                item(key = "icon") {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 24.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The preview is fixed at 160dp and clipped to the game shape.
                        GamePreview(

                            gamePackage = loaded.gamePackage,
                            packageJson = loaded.packageJson,
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(160.dp)
                                .clip(EloShapes.game)
                        )
                    }
                }} else {
                // When the game can be started, the play options fill the rest of the list.
                playWithItems(loaded, onEvent, poolMatchId)

            }

        }
    }
}

/**
 * This is true only while a CreatingMatch job for that same player id is running. For example, if
 * the job is CreatingMatch for player 7, it returns true for player 7 and false for player 8; any
 * other job type, or no job, fails the safe cast and yields false.
 */
internal fun GameProfileState.spinning(player: GameStartPlayer): Boolean {
    return (this.job as? GameProfileViewModel.Job.CreatingMatch)?.player?.id == player.id
}
