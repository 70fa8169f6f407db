/*
 * Shows a teaser dialog whose content is picked from the state of a TeaserViewModel. The view
 * model is built once from the actor, the match context and three Koin-injected dependencies, and
 * it is disposed when the dialog leaves composition. Each state emission recomposes the dialog
 * into a loading placeholder or one of three teaser screens. Those screens receive the match
 * context's values and report back through onClose with a Boolean.
 */
package com.obledex.app.game.gamecardv2.ui.teaser

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.billing.domain.usecases.ChangeFavoriteGameUseCase
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.game.gamecardv2.viewmodel.TeaserViewModel
import org.koin.compose.koinInject

@Composable
fun Teaser(
    actor: User,
    matchContext: AbstractMatchContext,
    onClose: (Boolean) -> Unit,
) {
    val scoringManager = koinInject<ScoringManager>()
    val gamePackageRepository = koinInject<GamePackageRepository>()
    val changeFavoriteGameUseCase = koinInject<ChangeFavoriteGameUseCase>()
    // The remember call has no keys, so the view model is built only once. Later changes to actor
    // or matchContext do not rebuild it.
    val viewModel = remember {
        TeaserViewModel(actor, matchContext, scoringManager, gamePackageRepository, changeFavoriteGameUseCase)
    }

    // The effect is keyed on a view model that never changes, so dispose runs only when Teaser
    // leaves composition.
    DisposableEffect(viewModel) {
        onDispose {
            viewModel.dispose()
        }
    }

    val stateEntity = viewModel.state.collectAsState()

    // Remembering the lambda keyed on onClose keeps it stable across recompositions. Both
    // dismissOn flags are false, so neither back presses nor outside clicks lead to this
    // true-reporting dismissal.
    val onDismiss = remember(onClose) {
        {
            onClose(true)
        }
    }

    EloDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        // animateContentSize smooths the size change, for example from the fixed 300dp loader to a
        // teaser of a different height.
        Box(
            modifier = Modifier
                .animateContentSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Binding the value to state lets the ReplaceBookmark branch read replaced,
            // bookmarked, cost and busy through a smart cast.
            when (val state = stateEntity.value) {
                TeaserViewModel.State.Loading -> {
                    Loading(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp),
                    )
                }

                is TeaserViewModel.State.EloPlus -> {
                    EloPlusTeaser(
                        round = matchContext.round,
                        onClose = onClose,
                    )
                }

                is TeaserViewModel.State.FavorGame -> {
                    FavorGameTeaser(
                        gamePackage = matchContext.gamePackage,
                        round = matchContext.round,
                        challengeId = matchContext.challengeId,
                        onClose = onClose,
                    )
                }

                is TeaserViewModel.State.ReplaceBookmark -> {
                    // Close the teaser once the bookmark has been replaced.
                    LaunchedEffect(state.replaced) {
                        // The effect restarts each time replaced changes, but only a true value
                        // closes the dialog, and it reports false.
                        if (state.replaced) {
                            onClose(false)
                        }
                    }
                    ReplaceBookmarkTeaser(
                        gamePackage = matchContext.gamePackage,
                        bookmarkedGamePackage = state.bookmarked,
                        cost = state.cost,
                        busy = state.busy,
                        onClose = remember(onClose, viewModel) {
                            { ok: Boolean ->
                                if (ok) {
                                    onClose(true)
                                } else {
                                    // When the screen reports false, the dialog does not close.
                                    // Instead the view model receives the ChangeFavoriteGame
                                    // event.
                                    viewModel.handleEvent(TeaserViewModel.Event.ChangeFavoriteGame)
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}
