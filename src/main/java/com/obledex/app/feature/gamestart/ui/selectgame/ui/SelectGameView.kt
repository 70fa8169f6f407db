/*
 * Renders the game-selection screen as a Compose-backed view. It shows a loading indicator for
 * `State.Loading`; for `State.SelectGame` it shows a headline, a search field and a scrolling game
 * list. Typed search text and game taps go back through `onEvent`. When `searchResults` is null
 * the list shows the sections, optionally collapsed to the first one plus a "show all" button;
 * otherwise it shows the search results. Promoted games each take a full row and other games are
 * paired two per row, with list keys built as "sectionName:gameKey". The `showAllGames` flag is
 * remembered in `Items` and handed to `items`, which both reads and sets it.
 */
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
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.invitation.InvitationLinkInfo
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.ui.selectgame.viewmodel.SelectGameViewModel

class SelectGameView(context: Context) : AbstractBlocComposeView<State, Event>(context) {
    init {
        // -1 is `ViewGroup.LayoutParams.MATCH_PARENT`, so the view fills its parent in both width
        // and height.
        layoutParams = ViewGroup.LayoutParams(-1, -1)
    }

    @Composable
    override fun Content(state: State) {
        EloTheme {
            // `SelectGame` is wrapped in `ProvideKeyboardInsets` so that `LocalKeyboardInsets`,
            // read in `Items`, has a value; any other state renders nothing inside the theme.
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
        // The field's text and selection live only in this composition; only the plain string is
        // forwarded. The callback is remembered against this view, so the same lambda instance is
        // reused across recompositions.
        val searchText = remember { mutableStateOf(TextFieldValue()) }
        val onSearchTextChanged: (String) -> Unit =
            remember(this) { { text: String -> this.onEvent(Event.SearchTextChanged(text)) } }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The first matching branch wins. For example, a `CreateMatch` invitation that also
            // has a player set still shows the invitation headline, not the "play with" one.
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

            // `SearchField` edits `searchText` itself and reports each new string through
            // `onSearchTextChanged`, which becomes a `SearchTextChanged` event.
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
        // Holds the key of the last tapped item. Tapping the same key again clears it to null, so
        // repeated taps alternate between triggering the scroll effect and not triggering it.
        var scrollToItem by remember { mutableStateOf<Any?>(null) }
        val onGameClicked = { id: String, game: GameStartGame ->
            scrollToItem = if (scrollToItem == id) null else id
            onEvent(Event.GameClicked(game))
        }
        // Computed once, since `remember` has no keys, so later changes to `sections` do not reset
        // it. It starts collapsed only when the first section is `GameSuggestions`. An empty
        // section list gives null, which differs from `GameSuggestions`, so it starts expanded.
        val showAllGames = remember {
            val showAllGames = state.sections.firstOrNull()?.section != GameStartSection.GameSuggestions
            mutableStateOf(showAllGames)
        }

        // The effect restarts on every change of `scrollToItem`, which cancels any pending delay.
        // It looks only among currently visible items, so a key that is not on screen, or is null,
        // ends it with no scroll.
        LaunchedEffect(scrollToItem) {
            val key = scrollToItem ?: return@LaunchedEffect
            val index = lazyListState.layoutInfo.visibleItemsInfo.find { it.key == key }?.index ?: return@LaunchedEffect

            // Index 0 is skipped because there is no item before it. For example, a tap on the
            // item at index 5 scrolls index 4 to the top after 400 ms.
            if (index > 0) {
                // after a short delay, scroll so that the item before the selected one is at the top
                delay(400.toDuration(DurationUnit.MILLISECONDS))
                lazyListState.animateScrollToItem(index - 1)
            }
        }
        // Adds the keyboard inset to the base 20 dp so the last rows can be scrolled above the
        // keyboard.
        val bottomPadding = 20.dp + LocalKeyboardInsets.current.topToDp()

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
            contentPadding = PaddingValues(bottom = bottomPadding),
        ) {
            // A null `searchResults` means no search is active, so the sectioned list is shown.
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

/**
 * Emits the optional invitation item first. It then emits either every section, or only the first
 * section followed by a "show all" button. Taps in sections send `GameClicked` and ignore the item
 * key.
 */
internal fun LazyListScope.items(
    state: SelectGameViewModel.State.SelectGame,
    showAllGames: MutableState<Boolean>,
    onEvent: (SelectGameViewModel.Event) -> Unit,
) {
    state.invitationLink?.let { link ->
        item(key = "invitation_item") {
            InvitationItem(link = link)
        }
    }
    // `gameListSection` drops sections whose game list is empty, so those emit nothing here.
    if (showAllGames.value) {
        state.sections.forEach { sectionData ->
            gameListSection(
                actorUser = state.actor,
                section = sectionData.section,
                games = sectionData.games,
                badges = sectionData.badges,
                eloPlusNeeded = state.eloPlusNeeded,
                disabledGames = state.disabledGames,
            ) { _, game ->
                onEvent(SelectGameViewModel.Event.GameClicked(game))
            }
        }
    } else {
        // With no sections at all, the collapsed branch still emits the "show all" button.
        val sectionData = state.sections.firstOrNull()
        if (sectionData != null) {
            gameListSection(
                actorUser = state.actor,
                section = sectionData.section,
                games = sectionData.games,
                badges = sectionData.badges,
                eloPlusNeeded = state.eloPlusNeeded,
                disabledGames = state.disabledGames,
            ) { _, game ->
                onEvent(SelectGameViewModel.Event.GameClicked(game))
            }
        }
        // The fixed keys "invitation_item" and "show_all" share the key space with section headers
        // and "section:game" rows, and LazyColumn requires every key to be unique.
        item(key = "show_all") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                EloTextButton(
                    onClick = { showAllGames.value = true },
                    text = stringResource(id = R.string.select_game_show_all_games),
                    color = EloTheme.colors.secondaryColor,
                )
            }
        }
    }
}

private fun LazyListScope.gameListSection(
    actorUser: User?,
    section: GameStartSection,
    games: List<GameStartGame>,
    badges: Map<String, GameBadge>,
    eloPlusNeeded: Boolean,
    disabledGames: Set<String>,
    onClick: (String, GameStartGame) -> Unit,
) {
    // An empty section produces neither a header nor rows.
    if (games.isEmpty()) return
    // Promotion and `GameSuggestions` sections get no header item; all other sections get one
    // keyed by `section.toString()`, so each section may appear only once per list.
    if (section != GameStartSection.Promotion && section != GameStartSection.GameSuggestions) {
        item(key = section.toString()) {
            GameStartSection(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(EloTheme.colors.baseColor)
                    .padding(vertical = 12.dp),
                section = section,
                eloPlusNeeded = eloPlusNeeded,
            )
        }
    }
    games(
        actorUser = actorUser,
        games = games,
        badges = badges,
        section = section,
        disabledGames = disabledGames,
        onClick = onClick,
    )
}

/**
 * Packs games into rows. For example, `[A, B(promoted), C, D, E]` yields row(A, empty), B full
 * width, row(C, D), row(E). A is not paired because B is promoted, and B is then handled on the
 * next pass.
 */
internal fun LazyListScope.games(
    actorUser: User?,
    games: List<GameStartGame>,
    badges: Map<String, GameBadge>,
    section: GameStartSection?,
    disabledGames: Set<String>,
    onClick: (String, GameStartGame) -> Unit,
) {
    // The simple class name of the section, or "nothing" when it is null, prefixes every item key.
    // This lets the same game appear in different sections without key clashes.
    val sectionName = section?.javaClass?.simpleName ?: "nothing"
    // Promoted games take a full row; all others are laid out two per row.
    var game1Index = 0
    while (game1Index < games.size) {
        val game1 = games[game1Index]
        game1Index++
        if (game1.promotion != null) {
            promotedGame(
                actorUser = actorUser,
                section = sectionName,
                game = game1,
                disabledGames = disabledGames,
                onClick = onClick,
            )
            continue
        }
        // The entry after game1 fills the second cell only if it is not promoted, and only then is
        // the index advanced once more below to step past it.
        val game2 = games.getOrNull(game1Index)?.takeIf { it.promotion == null }
        twoGames(
            actorUser = actorUser,
            sectionName = sectionName,
            game1 = game1,
            disabledGames = disabledGames,
            badges = badges,
            onClick = onClick,
            game2 = game2,
            section = section,
        )
        // Advancing here is what stops the paired game from being drawn again as the next `game1`.
        if (game2 != null) game1Index++
    }
}

private fun LazyListScope.promotedGame(
    actorUser: User?,
    section: String,
    game: GameStartGame,
    disabledGames: Set<String>,
    onClick: (String, GameStartGame) -> Unit,
) {
    // The key is also passed to `onClick`, so it matches the list key of this full-width row.
    val itemKey = "$section:${game.key}"
    item(key = itemKey) {
        // A game is enabled only if its own `enabled` flag is true and its `gameId` is not in
        // `disabledGames`.
        val enabled = !(disabledGames.contains(game.gameId) || !game.enabled)
        PromotedGame(
            game = game,
            modifier = Modifier
                .fillMaxWidth()
                .clickableNoIndication(enabled = enabled, onClick = { onClick(itemKey, game) })
                .padding(horizontal = 20.dp, vertical = 8.dp),
            enabled = enabled,
            actorUser = actorUser,
        )
    }
}

private fun LazyListScope.twoGames(
    actorUser: User?,
    sectionName: String,
    game1: GameStartGame,
    disabledGames: Set<String>,
    badges: Map<String, GameBadge>,
    onClick: (String, GameStartGame) -> Unit,
    game2: GameStartGame?,
    section: GameStartSection?,
) {
    // The row's list key comes from `game1` alone. The key that the second cell passes to
    // `onClick` is built from `game2` and is not a list key by itself.
    val itemKey = "$sectionName:${game1.key}"
    item(key = itemKey) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            ColumnedGame(
                actorUser = actorUser,
                sectionName = sectionName,
                game = game1,
                disabledGames = disabledGames,
                badges = badges,
                onClick = onClick,
                modifier = Modifier
                    .weight(0.5f)
                    .padding(end = 6.dp),
            )
            if (game2 != null) {
                ColumnedGame(
                    actorUser = actorUser,
                    sectionName = sectionName,
                    game = game2,
                    disabledGames = disabledGames,
                    badges = badges,
                    onClick = onClick,
                    modifier = Modifier
                        .weight(0.5f)
                        .padding(start = 6.dp),
                )
            } else if (section == GameStartSection.ActorFavoriteGames) {
                TwoColumnedGameItem(
                    modifier = Modifier
                        .weight(0.5f)
                        .padding(start = 6.dp),
                ) {}
            } else {
                Spacer(modifier = Modifier.weight(0.5f))
            }
        }
    }
}

@Composable
private fun ColumnedGame(
    actorUser: User?,
    sectionName: String,
    game: GameStartGame,
    disabledGames: Set<String>,
    badges: Map<String, GameBadge>,
    onClick: (String, GameStartGame) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Built the same way as the key in `twoGames`, so the left cell's tap reports its row's list
    // key.
    val itemKey = "$sectionName:${game.key}"
    val enabled = !(disabledGames.contains(game.gameId) || !game.enabled)
    // The badge is looked up by `gameId`; a game without an entry gets a null badge. Clicks are
    // disabled under the same rule as promoted games.
    GameStartGameColumned(
        game = game,
        badge = badges[game.gameId],
        modifier = modifier.clickableNoIndication(
            enabled = enabled,
            onClick = { onClick(itemKey, game) },
        ),
        enabled = enabled,
        actorUser = actorUser,
    )
}

@Composable
private fun InvitationItem(link: InvitationLink) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        InvitationLinkInfo(
            link = link,
            headlineText = stringResource(id = R.string.select_game_invitation_link_headline),
            buttonText = stringResource(id = R.string.select_game_invitation_link_button),
        )
        Text(
            text = stringResource(id = R.string.select_game_invitation_link_divider_text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, top = 12.dp, end = 30.dp, bottom = 20.dp),
            style = EloTheme.typography.overline,
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
        )
    }
}
