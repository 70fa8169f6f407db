/*
 * Renders the games start screen in Compose. It shows a header with the profile, a create-match
 * button and the jewel balance, and below it a body chosen by the view model's state: a spinner,
 * an error with a retry button, or a lazily built list of sections. Games resolves GamesViewModel,
 * sends Start when it enters composition and Stop when it leaves, and passes Reload and ShowAll
 * back through handleEvent. GamesLoaded merges live active match counts from a use case into the
 * favorites section and shows only the first section until the user asks for all of them.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.ui.common.ActorJewels
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.rememberWindowSizeClass
import com.obledex.app.compose.ui.actor.ActorProfileItem
import com.obledex.app.compose.ui.lazylist.ItemContent
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.compose.ui.lazylist.lazyListSpanScope
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.business.user.bookmarkedGameIds
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.GameStartArgs
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.gamestart.domain.models.ActiveMatchCount
import com.obledex.app.feature.gamestart.domain.usecases.ActiveMatchCountUseCase
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * When read with no provider in scope, the default resolves EloNavigation from the Koin root
 * scope, so Koin must already be started at that point.
 */
@Suppress("RedundantVisibilityModifier")
public val LocalNavigator: ProvidableCompositionLocal<EloNavigation> = compositionLocalOf {
    GlobalContext.get().scopeRegistry.rootScope.get()
}

/**
 * Gives each item a weight equal to its span count, then adds one weight-1 spacer per unused span
 * so a short row keeps the same item widths as a full one. For example, with maxLineSpan 4 and
 * items of span 1 and 2, the weights are 1 and 2, followed by one spacer of weight 1. If the spans
 * exceed maxLineSpan, repeat gets a negative count and adds no spacers.
 */
@Composable
internal fun RowScope.DefaultRowContent(composables: List<ItemContent>, maxLineSpan: Int) {
    var spanCount = 0
    composables.forEachIndexed { index, itemContent ->
        spanCount += itemContent.spanCount
        Box(Modifier.weight(itemContent.spanCount.toFloat())) {
            // The index passed to the content is the item's position within this row, not within
            // the whole list.
            itemContent.content(index)
        }
    }
    repeat(maxLineSpan - spanCount) {
        Spacer(Modifier.weight(1f))
    }
}

@Composable
public fun Games() {
    // Resolve the view model from LocalViewModel, falling back to the current back stack entry
    val parameters = arrayOf<Any?>()
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    val model = remember(parameters) {
        // A view model provided through LocalViewModel wins; otherwise the current screen's view
        // model on the navigator is used.
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Fails with IllegalArgumentException naming the current screen when neither source has a
        // view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // If the screen's view model is not a GamesViewModel itself, it must be a
        // NavigationViewModel that supplies one; any other type fails the cast with
        // ClassCastException.
        if (GamesViewModel::class.isInstance(viewModel)) {
            viewModel as GamesViewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(GamesViewModel::class, *parameters)
        }
    }
    // collectAsState makes every state emission recompose this screen.
    val state = model.state.collectAsState().value
    // Keyed on the model, so Stop always precedes the next Start if the model instance changes.
    // Leaving composition also sends Stop.
    DisposableEffect(model) {
        model.handleEvent(GamesViewModel.Event.Start)
        onDispose {
            model.handleEvent(GamesViewModel.Event.Stop)
        }
    }
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Column(Modifier.statusBarsPadding()) {
            // The header is shown in every state but gets null unless the state is Loaded, so the
            // profile and jewels stay hidden while loading or after an error.
            Header(state as? GamesViewModel.State.Loaded)
            when (state) {
                GamesViewModel.State.Loading -> Loading()
                is GamesViewModel.State.Error -> {
                    Column(
                        Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        DefaultErrorState()
                        // The retry button spins while the error state reports a reload in
                        // progress.
                        EloButton(
                            text = stringResource(com.obledex.app.ui.foundation.R.string.button_label_retry),
                            onClick = { model.handleEvent(GamesViewModel.Event.Reload) },
                            modifier = Modifier.padding(top = 12.dp),
                            spinning = state.reloading
                        )
                    }
                }
                is GamesViewModel.State.Loaded -> GamesLoaded(
                    loaded = state,
                    handleEvent = model::handleEvent
                )
            }
        }
    }
}

@Composable
private fun GamesLoaded(
    loaded: GamesViewModel.State.Loaded,
    handleEvent: (GamesViewModel.Event) -> Unit
) {
    val amcuc = koinInject<ActiveMatchCountUseCase>()
    // Keyed on the bookmarked ids and the game of the week, so collection restarts when either
    // changes.
    val activeMatchCounts = produceState(
        emptyMap<String, ActiveMatchCount>(),
        loaded.actor.bookmarkedGameIds,
        loaded.gameOfTheWeek?.gameId
    ) {
        // The game of the week's id is queried together with the bookmarked ids, so both favorites
        // and the featured game can show counts.
        val gameIds = loaded.actor.bookmarkedGameIds + (loaded.gameOfTheWeek?.gameId ?: "")
        // Each emitted map replaces the state value. launchIn(this) ties the collection to the
        // produceState scope, which is cancelled when a key changes or the composable leaves.
        amcuc(gameIds = gameIds).onEach { value = it }.launchIn(this)
    }
    // Team members get a different rendering inside several sections, so the flag is passed to
    // each of them.
    val loggedAsMember = loaded.actor.role == UserRole.TeamMember
    val windowSizeClass = rememberWindowSizeClass()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 60.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        lazyListSpanScope(this, windowSizeClass) {
            // Pool matches are always placed above the sections when present, and are independent
            // of showAll.
            if (loaded.poolMatches != null) {
                poolMatches(loaded.actor, loaded.poolMatches, loaded.poolMatchesLoading)
            }
            // Records whether the section just before the current one was TopTen. A Genre section
            // right after TopTen gets false as its third argument; any other Genre gets true.
            var previousWasTopTen = false
            // While collapsed, only the first section is built; for example, five sections with
            // showAll false render just one. Expanding renders all five.
            loaded.sections.limit(if (loaded.showAll) loaded.sections.size else 1).forEach {
                when (it) {
                    is GamesSection.Suggestions -> suggestions(loaded.actor, it, loggedAsMember)
                    is GamesSection.Favorites -> favorites(loaded.actor, it, activeMatchCounts.value, loggedAsMember)
                    is GamesSection.TopTen -> topTen(it)
                    is GamesSection.FundingProgress -> fundingProgress(it)
                    is GamesSection.Genre -> genre(it, loggedAsMember, !previousWasTopTen)
                    is GamesSection.Variety -> variety(it, loggedAsMember)
                    is GamesSection.Locked -> locked(it, loggedAsMember)
                    is GamesSection.Promoted -> promoted(it, loggedAsMember)
                    is GamesSection.Exotic -> exotic(it, loggedAsMember)
                }
                previousWasTopTen = it is GamesSection.TopTen
            }
            // The show-all entry exists only while the list is collapsed, and tapping it sends
            // ShowAll.
            if (!loaded.showAll) {
                showAll(handleEvent)
            }
        }
    }
}

@Composable
private fun Header(loaded: GamesViewModel.State.Loaded?) {
    val actor = loaded?.actor
    val jewels = loaded?.jewels
    val navigation: EloNavigation = koinInject()
    Box(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
    ) {
        // The profile item is shown only once an actor is loaded.
        actor?.let {
            ActorProfileItem(
                actor = it,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 15.dp)
            )
        }
        Row(
            Modifier
                .align(Alignment.CenterEnd)
                .padding(end = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The create-match button is shown in every state because it needs no loaded data. It
            // opens the GameStart screen with default CreateMatch arguments.
            IconButton({
                navigation.navigate(
                    ScreenName.GameStart,
                    GameStartArgs.CreateMatch()
                )
            }) {
                Icon(Icons.Default.Add, contentDescription = null)
            }
            // The jewel balance needs both the actor and the jewels. Tapping it opens the Shop
            // screen.
            actor?.let { actor ->
                jewels?.let { jewels ->
                    ActorJewels(
                        actor = actor,
                        jewels = jewels,
                        modifier = Modifier.clickable { navigation.navigate(ScreenName.Shop) }
                    )
                }
            }
        }
    }
}

/**
 * Adds one full-width row holding a centered text button that sends ShowAll.
 */
private fun LazyListSpanScope.showAll(
    handleEvent: (GamesViewModel.Event) -> Unit
) {
    // The fixed key must stay unique among the list's item keys, because lazy lists reject
    // duplicate keys.
    item(key = "suggestions:show_all") {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 12.dp)
        ) {
            EloTextButton(
                onClick = { handleEvent(GamesViewModel.Event.ShowAll) },
                text = stringResource(com.obledex.app.feature.gamestart.R.string.show_all_games),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
