/*
 * Renders the screen for picking a game to start and sends the user's choices back to a
 * GameStartViewModel as events. GameStart finds the view model, collects its State, and shows
 * either a loading indicator or the loaded content. Loaded shows a headline (unless the screen is
 * an invitation), a search field that reports each text change, and the game list. When the search
 * has results, the list shows them as a flat grid of games; otherwise it shows the sectioned list,
 * which can start collapsed to its first section behind a "show all" button. Every game tap is
 * sent as Event.GameClicked.
 */
package com.obledex.app.feature.gamestart.ui.gamestart.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.SearchField
import com.obledex.app.compose.ui.SearchLayoutDefaults
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.rememberWindowSizeClass
import com.obledex.app.compose.ui.invitation.InvitationLinkInfo
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.compose.ui.lazylist.lazyListSpanScope
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameBadge
import com.obledex.app.feature.gamestart.domain.models.GameStartGame
import com.obledex.app.feature.gamestart.domain.models.GameStartSection
import com.obledex.app.feature.gamestart.ui.gamestart.viewmodel.GameStartViewModel
import com.obledex.app.feature.gamestart.ui.gamestart.viewmodel.GameStartViewModel.Event
import com.obledex.app.feature.gamestart.ui.gamestart.viewmodel.GameStartViewModel.State

import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

@Composable
fun GameStart() {
    // Spread into getViewModel as the view model's creation arguments and used as the key of the
    // remember below; it holds no values here.
    val parameters = emptyArray<Any>()
    // The navigation object comes from Koin's global context rather than from a composition-local
    // scope.
    val navigation: EloNavigation = GlobalContext.get().get()
    val localViewModel = LocalViewModel.current
    // the screen's view model, either directly or resolved through the navigation view model
    val viewModel = remember(parameters) {
        // A view model supplied through LocalViewModel takes priority over the one attached to the
        // navigator's current screen.
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException, and the
        // message names the current screen (or null).
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (current is GameStartViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(GameStartViewModel::class, *parameters)
        }
    }
    // The view model is collected as a flow of State, and currentState is shown until the first
    // emission arrives.
    val state by viewModel.collectAsState(viewModel.currentState)
    // Remembered per view model, so the same callback instance is passed down on every
    // recomposition.
    val onEvent = remember(viewModel) {
        viewModel::add
    }
    // The delegated state is copied into s so that the branches can smart-cast it.
    when (val s = state) {
        is State.SelectGame -> {
            Loaded(s, viewModel.isInvitation, onEvent)
        }
        State.Loading -> {
            Loading()
        }
    }
}

@Composable
private fun Loaded(
    game: State.SelectGame,
    isInvitation: Boolean,
    onEvent: (Event) -> Unit
) {
    // Remembered without a key, so the field is seeded from searchText only once; later changes to
    // game.searchText do not overwrite what the user typed.
    val search = remember { mutableStateOf(TextFieldValue(game.searchText)) }
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (!isInvitation) {
            // The checks run in order, so a player takes precedence over a bookmark to replace;
            // with neither present, the generic headline is used.
            val headline = when {
                game.player != null -> stringResource(
                    id = R.string.select_game_play_with,
                    game.player.username
                )
                game.bookmarkToReplace != null -> stringResource(
                    id = R.string.select_game_replace_bookmark_headline,
                    game.bookmarkToReplace.name
                )
                else -> stringResource(
                    id = R.string.select_game_play_headline
                )
            }
            Text(
                modifier = Modifier.padding(start = 15.dp, end = 15.dp, bottom = 15.dp, top = 45.dp),
                text = headline,
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.subtitle1,
                textAlign = TextAlign.Center
            )
        }
        SearchField(
            searchText = search,
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = if (isInvitation) 24.dp else 6.dp,
                    bottom = SearchLayoutDefaults.headerContentPadding
                ),
            placeholder = stringResource(R.string.game_start_search_game_hint),
            withInitialFocus = (game.args as? GameStartArgs.CreateMatch)?.startWithSearch == true
        ) {
            // Every edit is forwarded, so filtering is left to the view model, which answers with
            // searchResults.
            onEvent(Event.SearchTextChanged(it))
        }
        Items(game, onEvent)
    }
}

@Composable
private fun Items(
    game: State.SelectGame,
    onEvent: (Event) -> Unit
) {
    // The list starts collapsed only when the first section is GameSuggestions; with no sections,
    // firstOrNull is null and all games are shown. Because there is no key, later state updates do
    // not collapse the list again once it is expanded.
    val showAllGames = remember {
        mutableStateOf(game.sections.firstOrNull()?.section != GameStartSection.GameSuggestions)
    }
    val scope = currentKoinScope()
    // The build config is resolved from the current Koin scope once for each scope instance.
    val buildConfig: EloBuildConfig = remember(scope) { scope.get() }
    // Versions are hidden only in the live app for non-team members. For example, a live app with
    // role TeamMember gives true, and any build that is not live gives true.
    val withVersion = !(buildConfig.isLiveApp &&
            game.actor.role != UserRole.TeamMember)
    val windowSizeClass = rememberWindowSizeClass()
    LazyColumn(
        contentPadding = PaddingValues(top = 6.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
    ) {
        lazyListSpanScope(this, windowSizeClass) {
            val searchResults = game.searchResults
            // A null searchResults means no search is active, so the sectioned list is shown.
            // Search results are shown without badges or a section, so their keys use the prefix
            // "nothing".
            if (searchResults == null) {
                items(game, showAllGames, withVersion, onEvent)
            } else {
                games(
                    actorUser = game.actor,
                    games = searchResults,
                    disabledGames = game.disabledGames,
                    withVersion = withVersion
                ) {
                    onEvent(Event.GameClicked(it))
                }
            }
        }
    }
}

private fun LazyListSpanScope.items(
    state: State.SelectGame,
    showAllGames: MutableState<Boolean>,
    withVersion: Boolean,
    onEvent: (Event) -> Unit
) {
    // The invitation block comes first and has a fixed key, so it keeps its identity across
    // rebuilds.
    if (state.invitationLink != null) {
        item(
            key = "invitation_item",
            contentType = "invitation"
        ) {
            InvitationItem(state.invitationLink)
        }
    }

    // all sections visible
    if (showAllGames.value) {
        state.sections.forEach { s ->
            gameListSection(
                actorUser = state.actor,
                section = s.section,
                games = s.games,
                badges = s.badges,
                disabledGames = state.disabledGames,
                withVersion = withVersion,
                onClick = { onEvent(Event.GameClicked(it)) }
            )
        }

        // The early return keeps the "show all" button out of the expanded list.
        return
    }

    // In the collapsed mode only the first section is listed; if there are no sections, only the
    // button appears.
    val firstSection = state.sections.firstOrNull()

    if (firstSection != null) {
        gameListSection(
            actorUser = state.actor,
            section = firstSection.section,
            games = firstSection.games,
            badges = firstSection.badges,
            disabledGames = state.disabledGames,
            withVersion = withVersion,
            onClick = { onEvent(Event.GameClicked(it)) }
        )
    }
    // Setting showAllGames to true rebuilds the lazy content through the expanded branch above,
    // and the button disappears with it.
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
                text = stringResource(R.string.select_game_show_all_games),
                color = EloTheme.colors.secondaryColor
            )
        }
    }
}

private fun LazyListSpanScope.gameListSection(
    actorUser: User,
    section: GameStartSection,
    games: List<GameStartGame>,
    badges: Map<String, GameBadge>,
    disabledGames: Set<String>,
    withVersion: Boolean,
    onClick: (GameStartGame) -> Unit

) {
    // An empty section adds nothing, not even its header.
    if (games.isEmpty()) return
    // Promotion and GameSuggestions sections are listed without a header row, and their games
    // follow directly.
    if (section !is GameStartSection.Promotion && section !is GameStartSection.GameSuggestions) {
        // The header's key is the section's toString() and its content type is "section".
        item(section.toString(), "section") {
            GameStartSection(
                section,
                Modifier
                    .fillMaxWidth()
                    .background(EloTheme.colors.baseColor)
                    .padding(vertical = 12.dp)
            )
        }
    }
    games(
        actorUser = actorUser,
        games = games,
        badges = badges,
        section = section,
        disabledGames = disabledGames,
        withVersion = withVersion,
        onClick = onClick
    )
}

fun LazyListSpanScope.games(
    actorUser: User,
    games: List<GameStartGame>,
    badges: Map<String, GameBadge> = emptyMap(),
    section: GameStartSection? = null,
    disabledGames: Set<String> = emptySet(),
    withVersion: Boolean = false,
    onClick: (GameStartGame) -> Unit

) {
    // The section's simple class name is used as a key prefix, so the same game listed in two
    // sections gets distinct lazy-list keys. For example, key k under a Promotion section becomes
    // "Promotion:k", and without a section it becomes "nothing:k".
    val sectionName = section?.let {
        section::class.java.simpleName
    } ?: "nothing"
    // The span limit is derived from the window size class held by the span scope.
    val maxSpan = GameStartDefaults.maxLineSpan(windowSizeClass)
    // Games are placed into rows that the default row provider builds, with a line span limit of
    // maxSpan.
    rows(
        provider = GameStartDefaults.defaultRowProvider(this),
        maxLineSpan = maxSpan
    ) {
        games.forEach { game ->
            if (game.promotion == null) {
                item(key = "$sectionName:${game.key}", "game_item") {
                    ColumnedGame(
                        actorUser = actorUser,
                        game = game,
                        disabledGames = disabledGames,
                        badges = badges,
                        onClick = onClick,
                        modifier = Modifier.fillMaxWidth(),
                        withVersion = withVersion
                    )
                }
            } else {
                promotedGame(actorUser, sectionName, game, disabledGames, withVersion, maxSpan, onClick)
            }
        }
    }
}

private fun LazyListSpanScope.promotedGame(
    actorUser: User,
    sectionName: String,
    game: GameStartGame,
    disabledGames: Set<String>,
    withVersion: Boolean,
    maxSpan: Int,
    onClick: (GameStartGame) -> Unit
) {
    item(key = "$sectionName:${game.key}", "promoted_game") {
        // A game is enabled only when its own flag is true and its gameId is not in disabledGames.
        // For example, enabled = true with the gameId in the set gives false.
        val enabled = !(disabledGames.contains(game.gameId) || !game.enabled)
        PromotedGame(
            game = game,
            actorUser = actorUser,
            modifier = Modifier
                .fillMaxWidth(if (maxSpan > 2) 0.5f else 1f)
                .clickableNoIndication(
                    enabled = enabled,
                    onClick = {
                        onClick(game)
                    }
                )
                .padding(
                    horizontal = if (maxSpan > 2) {
                        0.dp
                    } else {
                        20.dp
                    },
                    vertical = 8.dp
                ),
            enabled = enabled,
            withVersion = withVersion
        )
    }
}

@Composable
private fun ColumnedGame(
    actorUser: User,
    game: GameStartGame,
    disabledGames: Set<String>,
    badges: Map<String, GameBadge>,
    onClick: (GameStartGame) -> Unit,
    modifier: Modifier = Modifier,
    withVersion: Boolean = false
) {
    val enabled = !(disabledGames.contains(game.gameId) || !game.enabled)
    // Badges are looked up by gameId, so a game missing from the map, as with every search result,
    // gets a null badge.
    val badge = badges[game.gameId]
    GameStartGameColumned(
        game = game,
        badge = badge,
        modifier = modifier
            .clickableNoIndication(
                enabled = enabled,
                onClick = {
                    onClick(game)
                }
            ),
        enabled = enabled,
        withVersion = withVersion
    )
}

@Composable
private fun InvitationItem(
    link: InvitationLink
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The link summary comes first, and a caption below it separates the invitation from the
        // game list that follows.
        InvitationLinkInfo(
            invitationLink = link,
            headline = stringResource(id = R.string.select_game_invitation_link_headline),
            buttonLabel = stringResource(id = R.string.select_game_invitation_link_button)
        )
        Text(
            text = stringResource(id = R.string.select_game_invitation_link_divider_text),
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 30.dp, end = 30.dp, bottom = 20.dp, top = 12.dp),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption,
            textAlign = TextAlign.Center
        )
    }
}
