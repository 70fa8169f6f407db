/*
 * Shows the groups match-offer screen by finding a GroupsMatchOfferViewModel, collecting its state
 * and drawing one of three branches: an error, a loading indicator, or a headline above a lazy
 * list of rooms. Clicking a room sends a RoomClicked event to the view model through its add
 * method. A room is marked as in progress when it is the one the state says a match offer is being
 * created for. Online status is provided around every branch.
 */
package com.obledex.app.feature.gamestart.ui.groupsmatchoffer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.ui.common.PlayWithDefaults
import com.obledex.app.feature.gamestart.ui.playwithfriends.PlayWithRoom

import org.koin.core.context.GlobalContext

@Composable
fun GroupsMatchOffer() {
    // Spread into getViewModel as extra arguments; being empty, none are passed.
    val parameters = arrayOf<Any?>()
    // Fetched from Koin's global context, because the current screen's view model is the fallback
    // when LocalViewModel gives none.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Use the provided view model, falling back to the one of the current screen
    val vm = remember(parameters) {
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither source gives a
        // view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen view model of the right type is used as is; any other is cast to
        // NavigationViewModel, which throws ClassCastException for other types, and asked for the
        // child view model.
        if (viewModel is GroupsMatchOfferViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(GroupsMatchOfferViewModel::class, *parameters)
        }
    }
    // currentState is the initial value, so the first frame already has a state to branch on
    // before anything new is collected.
    val state = vm.collectAsState(vm.currentState).value
    // Remembered per view model so the click handlers built below keep a stable reference across
    // recompositions.
    val onEvent = remember(vm) { vm::add }

    ProvideOnlineStatus {
        when (state) {
            GroupsMatchOfferViewModel.State.Error -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                    // The error view is centred in a box that fills the screen.
                    DefaultErrorState(Modifier.align(Alignment.Center))
                }
            }
            is GroupsMatchOfferViewModel.State.Loaded -> Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.groups_match_offer_headline),
                    modifier = Modifier
                        .padding(
                            start = 15.dp,
                            top = 45.dp,
                            end = 15.dp,
                            bottom = 0.dp
                        ),
                    color = EloTheme.colors.contentColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.subtitle1,
                )
                LazyColumn(
                    modifier = Modifier
                        .padding(top = 5.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(vertical = 15.dp),
                    verticalArrangement = Arrangement.spacedBy(PlayWithDefaults.itemSpacing(LocalWindowSizeClass.current)),
                ) {
                    // Each room becomes one item keyed by its group id, so group ids must be
                    // unique; LazyColumn rejects duplicate keys.
                    state.rooms.forEach { room ->
                        item(key = room.group.groupId) {
                            // Identity check, so only the exact room instance held in
                            // creatingMatchOffer is marked, not an equal copy of it.
                            val isCreatingMatchOffer = state.creatingMatchOffer === room
                            // Rebuilt only when onEvent or the room changes, so a row's onClick
                            // stays the same between recompositions.
                            val handleRoomClick = remember(onEvent, room) {
                                { onEvent(GroupsMatchOfferViewModel.Event.RoomClicked(room)) }
                            }

                            PlayWithRoom(
                                actorUser = state.actor,
                                room = room,
                                gamePackage = state.gamePackage,
                                creatingMatch = isCreatingMatchOffer,
                                onClick = handleRoomClick,
                            )
                        }
                    }
                }
            }
            // Shown until the view model moves to Loaded or Error.
            GroupsMatchOfferViewModel.State.Loading -> Loading()
        }
    }
}
