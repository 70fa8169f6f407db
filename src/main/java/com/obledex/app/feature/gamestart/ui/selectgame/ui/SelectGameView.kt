package com.obledex.app.feature.gamestart.ui.selectgame.ui

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LocalKeyboardInsets
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideKeyboardInsets
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.models.GameStartSection
import com.obledex.app.feature.gamestart.ui.selectgame.viewmodel.SelectGameViewModel.Event
import com.obledex.app.feature.gamestart.ui.selectgame.viewmodel.SelectGameViewModel.State
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

class SelectGameView(context: Context) : AbstractBlocComposeView<State, Event>(context) {
    init {
        // -1 is MATCH_PARENT for both width and height.
        layoutParams = ViewGroup.LayoutParams(-1, -1)
    }

    @Composable
    override fun Content(state: State) {
        EloTheme {
            when (state) {
                State.Loading -> Loading()
                is State.SelectGame -> ProvideKeyboardInsets {
                    Loaded(state)
                }
                else -> {}
            }
        }
    }

    @Composable
    fun Loaded(state: State.SelectGame) {
        val game = state.args
        val searchText = remember { mutableStateOf(TextFieldValue()) }
        // Remembered per view, so the search field gets the same callback on every recomposition.
        val onSearchTextChanged: (String) -> Unit =
            remember(this) { { text: String -> this.onEvent(Event.SearchTextChanged(text)) } }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The checks run in this order, so an invitation or match offer headline wins over the
            // player and bookmark headlines.
            val headline = when {
                game is GameStartArgs.CreateMatch && game.isInvitation ->
                    stringResource(R.string.select_game_invitation_headline)

                game is GameStartArgs.SelectGame && game.isMatchOffer ->
                    stringResource(R.string.select_game_match_offer_headline)

                state.player != null ->
                    stringResource(R.string.select_game_play_with, state.player.username)

                state.bookmarkToReplace != null ->
                    stringResource(
                        R.string.select_game_replace_bookmark_headline,
                        state.bookmarkToReplace.name
                    )

                else ->
                    stringResource(R.string.select_game_play_headline)
            }
            Text(
                text = headline,
                modifier = Modifier.padding(start = 15.dp, top = 45.dp, end = 15.dp, bottom = 15.dp),
                color = EloTheme.colors.contentColor,
                textAlign = TextAlign.Center,
                style = EloTheme.typography.subtitle1
            )

            SearchField(
                text = searchText,
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp, bottom = SearchLayoutDefaults.headerContentPadding),
                hint = stringResource(R.string.game_start_search_game_hint),
                onValueChange = onSearchTextChanged
            )

            Items(state)
        }
    }

    @Composable
    private fun Items(state: State.SelectGame) {
        val lazyListState = rememberLazyListState()
        // Holds the key of the last clicked game. Clicking the same game again clears it, and
        // clicking a game sets it, so each change restarts the effect below.
        var scrollToItem by remember { mutableStateOf<Any?>(null) }
        val onGameClicked = { id: String, game: GameStartGame ->
            scrollToItem = if (scrollToItem == id) null else id
            onEvent(Event.GameClicked(game))
        }
        // This is remembered without a key, so it is computed once from the first sections seen.
        // Later changes to the sections do not reset it. Empty sections give true.
        val showAllGames = remember {
            val showAllGames = state.sections.firstOrNull()?.section != GameStartSection.GameSuggestions
            mutableStateOf(showAllGames)
        }

        LaunchedEffect(scrollToItem) {
            val key = scrollToItem ?: return@LaunchedEffect
            // Only items currently laid out on screen are searched. If the clicked item has
            // scrolled out of view, no scroll happens.
            val index = lazyListState.layoutInfo.visibleItemsInfo.find { it.key == key }?.index ?: return@LaunchedEffect

            // Index 0 has no item before it, so the list is left where it is.
            if (index > 0) {
                // after a short delay, scroll so that the item before the selected one is at the top
                delay(400.toDuration(DurationUnit.MILLISECONDS))
                lazyListState.animateScrollToItem(index - 1)
            }
        }
        // The keyboard inset is added so the last items can scroll above an open keyboard. It is
        // provided by ProvideKeyboardInsets in Content.
        val bottomPadding = 20.dp + LocalKeyboardInsets.current.topToDp()

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(bottom = bottomPadding),
        ) {
            // A null searchResults shows the sections. Any non-null list, even an empty one,
            // replaces them with search results.
            if (state.searchResults == null) {// sections
                items(
                    state = state,
                    showAllGames = showAllGames,
                    onEvent = onEvent
                )
            } else {// search results
                games(
                    actor = state.actor,
                    games = state.searchResults,
                    currentElos = emptyMap(),
                    player = null,
                    disabledGames = state.disabledGames,
                    onGameClicked = onGameClicked
                )
            }
        }
    }
}
