/*
 * Renders who reacted to a message, driven by MessageReactionsViewModel. The composable finds the
 * view model, collects its state and picks a loading, error, empty or loaded layout. In the loaded
 * layout each reaction string becomes one lazy-list item: the reaction shown large on the left,
 * and its users, each with an avatar and a name, wrapping in a flow to the right. Tapping a user
 * sends a ShowProfile event back through the view model's add method.
 */
package com.obledex.app.chat.reactions.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obledex.app.chat.R
import com.obledex.app.chat.reactions.viewmodel.MessageReactionsViewModel
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.username
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import org.koin.core.context.GlobalContext

@OptIn(ExperimentalLayoutApi::class)
@Composable
public fun MessageReactions() {
    // Empty argument list, used both as the remember key and as the extra arguments forwarded to
    // getViewModel.
    val parameters = arrayOf<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Resolves the view model from the composition or from the current screen
    val model: MessageReactionsViewModel = remember(parameters) {
        // Prefers the view model supplied through the composition and falls back to the one
        // attached to the navigator's current screen.
        val current = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // With neither available this throws IllegalArgumentException, naming the current screen
        // if there is one.
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A direct match is used as is; otherwise the found model must be a NavigationViewModel,
        // or the cast throws ClassCastException, and the reactions model is looked up from it.
        if (current is MessageReactionsViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(MessageReactionsViewModel::class, *parameters)
        }
    }
    // Seeding with currentState means the first frame shows the model's present state rather than
    // a default.
    val state by model.collectAsState(model.currentState)
    // Remembering the add method reference per model gives the click handlers the same callback
    // across recompositions.
    val onEvent = remember(model) { model::add }

    // The shadowing val allows a smart cast to Loaded, so reactions, users and actor can be read
    // below.
    when (val state = state) {
        MessageReactionsViewModel.State.Loading -> {
            // A minimum height of 200dp keeps the spinner from collapsing while nothing is loaded.
            Loading(Modifier.defaultMinSize(minHeight = 200.dp))
        }
        MessageReactionsViewModel.State.Error -> {
            DefaultErrorState()
        }
        MessageReactionsViewModel.State.Empty -> {
            EmptyStateView(
                stringResource(R.string.message_reactions_empty_state_headline),
                null,
                EloEmptyStateUris.chat
            )
        }
        is MessageReactionsViewModel.State.Loaded -> {
            LazyColumn(
                modifier = Modifier.padding(top = 45.dp),
                contentPadding = PaddingValues(bottom = 24.dp)
            ) {
                // Each reaction string is the item key, so a reaction must appear only once in the
                // loaded state, since LazyColumn rejects duplicate keys.
                state.reactions.forEach { (reaction, userReactions) ->
                    item(key = reaction) {
                        Row(
                            modifier = Modifier.padding(horizontal = 24.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // A fixed 42dp box centres the 32sp reaction so the user lists start
                            // at the same x position in every row.
                            Box(modifier = Modifier.size(42.dp), contentAlignment = Alignment.Center) {
                                Text(
                                    text = reaction,
                                    color = EloTheme.colors.contentColor,
                                    fontSize = 32.sp
                                )
                            }
                            FlowRow(
                                modifier = Modifier.padding(start = 24.dp, top = 12.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // Users are looked up by id in state.users; a missing id yields
                                // null, which is passed unchanged to UserAvatar and username.
                                userReactions.forEachIndexed { index, userReaction ->
                                    val reactionUser = state.users[userReaction.userId]
                                    Row(
                                        modifier = Modifier.clickable { onEvent(MessageReactionsViewModel.Event.ShowProfile(userReaction.userId)) },
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        UserAvatar(user = reactionUser, modifier = Modifier.size(19.dp))
                                        val username = username(reactionUser, state.actor.userId)
                                        val text = buildString {
                                            append(username)
                                            // A comma follows every name except the last, e.g.
                                            // three users render as "A," "B," "C".
                                            if (index < userReactions.size - 1) {
                                                append(",")
                                            }
                                        }
                                        Text(
                                            text = text,
                                            modifier = Modifier.padding(start = 4.dp),
                                            color = EloTheme.colors.contentColor,
                                            style = EloTheme.typography.body2,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
