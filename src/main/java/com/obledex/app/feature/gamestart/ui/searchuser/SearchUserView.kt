/*
 * Shows the screen for searching for an opponent, driven by SearchUserViewModel state. While
 * loading it shows a spinner. Once loaded it shows a search field and either an empty-state image
 * or a scrollable list of matching players. Search text and play taps go back to the view model
 * through onEvent, as SearchTextChanged and PlayWith events. A locked player's play tap instead
 * opens the subscription screen, using navigation resolved from the Koin root scope. Row selection
 * lives in local compose state as a single player key.
 */
package com.obledex.app.feature.gamestart.ui.searchuser

import android.content.Context
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalKeyboardInsets
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideKeyboardInsets
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.ui.gameprofile.ui.UserOpponent
import org.koin.core.context.GlobalContext

/**
 * The type parameters tie Content to SearchUserViewModel.State and give onEvent its
 * SearchUserViewModel.Event type.
 */
internal class SearchUserView(context: Context) :
    AbstractBlocComposeView<SearchUserViewModel.State, SearchUserViewModel.Event>(context) {
    @Composable
    override fun Content(state: SearchUserViewModel.State) {
        EloTheme {
            // Any state other than Loading or Loaded draws nothing inside the theme.
            when (state) {
                SearchUserViewModel.State.Loading -> Loading()
                is SearchUserViewModel.State.Loaded -> ProvideKeyboardInsets { Loaded(state) }
                else -> Unit
            }
        }
    }

    @Composable
    fun Loaded(state: SearchUserViewModel.State.Loaded) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Both values are remembered inside Loaded. When the state moves back to Loading,
            // Loaded leaves composition, so the typed text and the selection start over.
            val searchState = remember { mutableStateOf(TextFieldValue()) }
            val selectedItem = remember { mutableStateOf<Any?>(null) }

            // The text-change lambda is remembered against the view, so SearchField gets the same
            // callback instance on every recomposition.
            SearchField(
                state = searchState,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 24.dp),
                isLoading = state.isSearching,
                hasFocus = true,
                placeholder = stringResource(R.string.game_start_search_user_search_placeholder),
                onSearchTextChanged = remember(this) {
                    { text ->
                        onEvent(SearchUserViewModel.Event.SearchTextChanged(text))
                    }
                }
            )

            // The target is a Boolean, so the fade runs only when the list switches between empty
            // and non-empty. New results in a list that is already non-empty swap in without a
            // fade.
            Crossfade(
                targetState = state.players.isEmpty(),
                modifier = Modifier.padding(top = SearchLayoutDefaults.HeaderContentPadding)
            ) { isEmpty ->
                when (isEmpty) {
                    true -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                            val imageUri = EloEmptyStateUris.search
                            val keyboardInsets = LocalKeyboardInsets.current
                            EloImage(
                                uri = imageUri,
                                modifier = Modifier
                                    .align(if (keyboardInsets.top == 0) Alignment.Center else Alignment.TopCenter)
                                    .fillMaxWidth()
                                    .aspectRatio(2f)
                            )
                        }
                    }
                    else -> {
                        Players(
                            state,
                            selectedItem
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun Players(
        state: SearchUserViewModel.State.Loaded,
        selectedItem: MutableState<Any?>
    ) {
        val rootScope = GlobalContext.get().scopeRegistry.rootScope
        // Only the lookup result is remembered; rootScope itself is read from GlobalContext on
        // every recomposition.
        val navigation = remember {
            rootScope.get<EloNavigation>()
        }
        val listState = rememberLazyListState()
        // The effect is keyed on the players list, so each new result list scrolls back to the
        // first row.
        LaunchedEffect(state.players) {
            listState.animateScrollToItem(0)
        }

        val keyboardInsets = LocalKeyboardInsets.current
        // The bottom padding adds the keyboard inset to 20dp, so the last row can scroll clear of
        // that inset.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 20.dp + keyboardInsets.topToDp())
        ) {
            // The key wraps the id in literal braces, so userId 42 gives "player{42}". The same
            // string serves as the lazy item key, which must be unique within the list, and as the
            // selection value.
            state.players.forEach { player ->
                val key = "player{${player.userId}}"
                item(key = key) {
                    // When a row reports selected, it stores its key; when it reports deselected,
                    // the selection becomes null. The loading indicator compares creatingMatch to
                    // this player by reference (===), not by equality.
                    UserOpponent(
                        gamePackage = state.gamePackage,
                        player = player,
                        isSelected = (selectedItem.value == key),
                        onSelected = remember(
                            selectedItem,
                            key
                        ) { { selected: Boolean -> selectedItem.value = if (selected) key else null } },
                        onPlayClick = { isLocked ->
                            if (isLocked) navigation.navigate(ScreenName.Subscription)
                            else onEvent(SearchUserViewModel.Event.PlayWith(player))
                        },
                        isLoading = (state.creatingMatch === player),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }
    }
}
