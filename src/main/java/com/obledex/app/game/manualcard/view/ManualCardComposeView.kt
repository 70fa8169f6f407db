/*
 * Shows the card for a manual match and turns its view model's state and actions into UI.
 * ManualCard resolves its two view models, applies the game package colors to the card, reacts to
 * card actions by switching pages or toggling match details, and renders the body. CardContent
 * lays out the version label, top controls, the moves list and a shadow that appears once the list
 * has scrolled. QuitButton picks its label and click outcome from the match state, opening the
 * results dialog or the quit overlay or sending a quit action at once. ScrollingWebView hands drag
 * and fling deltas to the nested scroll parent before scrolling the web view.
 */
package com.obledex.app.game.manualcard.view

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.feature.cardstack.ui.LocalCardContainerState
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.game.R
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.gamecardv2.ui.LocalGameColors
import com.obledex.app.game.gamecardv2.ui.rememberGameColors
import com.obledex.app.game.manualcard.viewmodel.ManualCardAction
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewState
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Both view models are resolved the same way: from LocalViewModel, or else from the current
 * navigation screen. An owner of the requested type is used directly; any other owner is asked for
 * one via getViewModel with the given keys.
 */
@Composable
fun ManualCard() {
    // View models come from the composition local, falling back to the current navigation screen
    val gameCardKeys = arrayOf<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember(gameCardKeys) {
        // If neither source yields an owner, requireNotNull throws IllegalArgumentException naming
        // the current screen.
        val owner = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is neither GameCardModel nor NavigationViewModel fails the cast with
        // ClassCastException.
        if (owner is GameCardModel) owner
        else (owner as NavigationViewModel).getViewModel(GameCardModel::class, *gameCardKeys)
    }
    // Created once per composition, so the marker keeps the match context id read at first
    // composition even if the match context changes later.
    val (logger, marker) = remember {
        val logger = "ManualCard".EloLogger()
        val marker = Marker(viewModel.gameContext.currentMatchContext.id)
        logger to marker
    }

    // The game context is the key passed to getViewModel, so the ManualCardViewModel lookup
    // depends on that game context.
    val manualCardKeys = arrayOf<Any?>(viewModel.gameContext)
    val manualNavigation = GlobalContext.get().get<EloNavigation>()
    val manualLocalViewModel = LocalViewModel.current
    val manualCardModel = remember(manualCardKeys) {
        val owner = manualLocalViewModel
            ?: manualNavigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${manualNavigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (owner is ManualCardViewModel) owner
        else (owner as NavigationViewModel).getViewModel(ManualCardViewModel::class, *manualCardKeys)
    }
    // Seeding with currentState gives the first frame a real state, so it does not wait for the
    // flow to emit.
    val manualCardState by manualCardModel.collectAsState(manualCardModel.currentState)

    val gamePackage = manualCardState.matchContext.gamePackage
    val gameColors = rememberGameColors(gamePackage)

    val cardState = LocalCardState.current
    val pagesState = LocalCardContainerState.current

    // Keyed on gameColors, so the card background is written again whenever the game package
    // yields new colors.
    LaunchedEffect(gameColors) { cardState.color.value = gameColors.background }

    // Logs once per manualCardModel instance; a new model disposes the old effect first, so a
    // disposed line precedes the next shown line.
    DisposableEffect(manualCardModel) {
        logger.debug(marker = marker) { "ManualCard shown" }
        onDispose { logger.debug(marker = marker) { "ManualCard disposed" } }
    }

    // launchIn(this) binds the collection to the effect scope, so it is cancelled when the model
    // changes or the card leaves composition; null actions are filtered out first.
    LaunchedEffect(manualCardModel) {
        manualCardModel.action
            .filterNotNull()
            .onEach { action ->
                when (action) {
                    is GameCardAction.ShowTeamDetails -> {
                        // Page 1 of the card container holds the team details here.
                        pagesState.scrollToPage(1)
                    }

                    is GameCardAction.ShowMatchDetails -> {
                        cardState.showMatchDetails(action.matchContext)
                    }

                    is GameCardAction.HideMatchDetails -> {
                        cardState.hideMatchDetails()
                    }
                }
            }
            .launchIn(this)
    }

    // Back press returns the container to its default page rather than leaving the screen.
    WithBackPressHandler({ pagesState.scrollToPage(pagesState.defaultPageIndex) }) {
        // Child composables read the game colors through LocalGameColors, so the body must be
        // composed inside this provider.
        CompositionLocalProvider(LocalGameColors provides gameColors) {
            ManualCardBody(gamePackage, manualCardModel, manualCardState)
        }
    }
}

/**
 * Declared on BoxScope so the align modifiers below place each control inside the caller's Box.
 */
@Composable
internal fun BoxScope.CardContent(
    viewModel: ManualCardViewModel,
    cardState: ManualCardViewState,
    onEvent: (Any) -> Unit,
) {
    val config = koinInject<EloBuildConfig>()
    val gamePackage = cardState.matchContext.gamePackage

    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // Rebuilt only when the game package changes.
    val textColor = remember(gamePackage) { Color(gamePackage.textColor) }
    // The version label appears in every non-live build, and in live builds only for team members.
    if (!config.isLiveApp() || cardState.actorUser?.role == UserRole.TeamMember) {
        Text(
            "V ${gamePackage.version}",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 8.dp, top = 4.dp),
            style = EloTheme.typography.caption,
            color = Color.White,
        )
    }

    val pagesState = LocalCardContainerState.current
    // Remembered per pagesState so the button gets the same lambda on each recomposition.
    val resetPool = remember(pagesState) { { pagesState.scrollToPage(pagesState.defaultPageIndex) } }

    IconButton(
        onClick = resetPool,
        modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(end = 6.dp)
            .size(40.dp),
        content = {
            Icon(
                painterResource(AssetsR.drawable.icon_arrow_top),
                contentDescription = null,
                modifier = Modifier.background(Color.Black, CircleShape),
                tint = Color.White,
            )
        })
    // Sits 48dp from the top, below the version label and the top-right button.
    Row(
        Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(top = 48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Highscore calls the view model directly, while mute and quit go through onEvent.
        EloIconButton(
            onClick = { viewModel.onHighscoreClicked() },
            content = {
                Icon(
                    painterResource(AssetsR.drawable.ic_trophy),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = Color.Black
                )
            },
            backgroundColor = Color.White
        )
        QuitButton(
            viewModel.gameContext,
            cardState,
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .width(220.dp),
            onEvent
        )
        // The icon follows cardState.muted, so it changes only after the view model's state
        // reflects the toggle.
        EloIconButton(
            onClick = remember(onEvent) { { onEvent(ManualCardAction.ToggleMuted) } },
            backgroundColor = Color.White,
            content = {
                Icon(
                    painterResource(if (cardState.muted) AssetsR.drawable.icon_sound_off else AssetsR.drawable.icon_sound_max),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = Color.Black
                )
            }
        )
    }

    // listState is shared with the shadow logic below, which reads this list's scroll position.
    ManualContent(
        listState = listState,
        cardState = cardState,
        coroutineScope = coroutineScope,
        textColor = textColor,
        context = cardState.matchContext,
        modifier = Modifier.align(Alignment.BottomCenter),
    )

    // firstVisibleItemScrollOffset is measured within the first visible item. It reads 0 at any
    // item boundary, not just at the top, so the first visible index is checked as well.
    // derivedStateOf limits recomposition to changes of these values.
    val scrollOffset by remember { derivedStateOf { listState.firstVisibleItemScrollOffset } }
    val firstVisibleIndex by remember { derivedStateOf { listState.firstVisibleItemIndex } }
    // Elevation is 0dp only at the very top; for example, index 0 with offset 0 gives 0dp, while
    // index 2 with offset 0 gives 20dp, and changes between them are animated.
    val actionElevation by animateDpAsState(if (scrollOffset == 0 && firstVisibleIndex == 0) 0.dp else 20.dp, label = "ShadowElevation")
    // A 10dp strip at 119dp from the top that casts the shadow over the list when it is scrolled.
    Spacer(
        Modifier
            .padding(top = 119.dp)
            .fillMaxWidth()
            .height(10.dp)
            .shadow(actionElevation, object : Shape {
                // Only the lower half of the spacer casts the shadow
                override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
                    Outline.Rectangle(Rect(0f, size.height * 0.5f, size.width, size.height))
            })
    )
}

/**
 * Lists every move, then the respond-request, pass and feedback rows as single trailing items.
 */
@Composable
private fun ManualContent(
    listState: LazyListState,
    cardState: ManualCardViewState,
    coroutineScope: CoroutineScope,
    textColor: Color,
    context: MatchContext,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        // The height follows the available width; for example, a 360dp wide box gives a 390dp tall
        // list.
        LazyColumn(state = listState, modifier = Modifier.fillMaxWidth().height(maxWidth + 30.dp)) {
            items(cardState.moves) { move ->
                MoveView(
                    textColor,
                    move,
                    context = context,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
                )
            }
            // Receives the same list state and coroutine scope that CardContent uses.
            item {
                LastRespondRequestView(
                    coroutineScope,
                    listState,
                    textColor,
                    context = context,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item {
                LastPassView(
                    textColor,
                    context = context,
                    modifier = Modifier.fillMaxWidth()
                )
            }
            item { LastFeedbackView(context = context, modifier = Modifier.fillMaxWidth()) }
        }
    }
}

@Composable
private fun QuitButton(
    context: GameContext,
    cardState: ManualCardViewState,
    modifier: Modifier = Modifier,
    onEvent: (Any) -> Unit,
) {
    val match = cardState.match
    val loggedInUserId = cardState.actorUserId

    // Dimmed to half opacity once the actor has quit this Match; other match types always stay
    // fully opaque.
    val alpha =
        if (match is Match && match.isQuit(loggedInUserId)) 0.5f else 1f

    val matchOffer = match is MatchOffer

    // Pool status comes from the Match flag or from the PoolMatch and PlayablePoolMatch types.
    val isPoolMatch = match is Match && match.poolMatch || match is PoolMatch || match is PlayablePoolMatch
    // Branches are tried in order: a finished non-offer shows results first, then offers split on
    // creator. For example, a pool match where the actor is neither committed nor the creator
    // falls through to refuse; the same case outside a pool gives decline.
    val text = when {
        !matchOffer && match != null && match.finished -> stringResource(R.string.manual_card_quit_match_show_results)
        matchOffer && loggedInUserId == match?.creatorId -> stringResource(R.string.manual_card_cancel_invitation_label)
        matchOffer -> stringResource(R.string.manual_card_leave_match_offer)
        match?.isCommitted(loggedInUserId) == true || match?.creatorId == loggedInUserId || !isPoolMatch -> if (match?.isCommitted(
                loggedInUserId
            ) == true || match?.creatorId == loggedInUserId
        ) stringResource(
            R.string.manual_card_quit_match_label
        ) else stringResource(R.string.manual_card_button_label_decline)

        else -> stringResource(R.string.manual_card_button_label_refuse_match)
    }

    // These return visibility states that the click handler sets to true to open the sheet or
    // dialog.
    val showQuitMatchOverlay = showQuitMatchOverlay(context, cardState = cardState, onEvent = onEvent)
    val showResultsDialog = showResultsDialog(onEvent)
    // A finished match opens results. A match with a wildcard player, an offer, or an uncommitted
    // actor is quit at once with Surrender. Only a committed actor in a match without wildcards
    // gets the overlay to choose a reason.
    val onQuitClicked: () -> Unit = {
        val wildCard = match?.players?.any { player -> player.type == PlayerType.Wildcard }
        val isCommitted = match?.isCommitted(loggedInUserId) == true
        val showResultsOnQuit = !matchOffer && match?.finished == true
        if (showResultsOnQuit)
            showResultsDialog.value = true
        else if (wildCard == true || matchOffer || !isCommitted)
            onEvent(ManualCardAction.QuitMatch(RemoteMatchApi.QuitReason.Surrender))
        else
            showQuitMatchOverlay.value = true
    }
    // Disabled while there is no match; shows loading while the view model reports a quit in
    // progress.
    EloButton(
        text = text,
        onClick = onQuitClicked,
        loading = cardState.isQuittingMatch,
        modifier = modifier.alpha(alpha),
        colors = EloButtonDefaults.whiteButtonColors(),
        enabled = match != null
    )
}

/**
 * Returns the action sheet's visibility state; the sheet content reads the card state as it is
 * when the sheet is composed.
 */
@Composable
private fun showQuitMatchOverlay(
    context: GameContext,
    cardState: ManualCardViewState,
    onEvent: (Any) -> Unit,
): MutableState<Boolean> {
    // The sheet owns its own feedback, results and dismissed dialogs so its actions can open them.
    val matchFeedbackDialogVisible = showMatchFeedbackDialog(context, onEvent)
    val showResultsDialog = showResultsDialog(onEvent)
    val showMatchDismissedDialog = showMatchDismissedDialog()

    return showActionSheet { actionSheet ->
        val overlayVisible = actionSheet

        val user = cardState.actorUser
        val match = cardState.match
        // Picks the first player whose user id differs from the actor; it is null if there is no
        // such player or no match.
        val competitor = match?.players?.firstOrNull { player -> player.userId != cardState.actorUserId }
        QuitMatchOverlay(
            user = user,
            competitor = competitor,
            action = { action ->
                when (action) {
                    is QuitMatchOverlayAction.Close -> {
                        overlayVisible.value = false
                    }
                    is QuitMatchOverlayAction.QuitMatch -> {
                        onEvent(
                            ManualCardAction.QuitMatch(
                                action.quitReason,
                                action.message
                            )
                        )
                        // The quit event is sent first, and the sheet stays open unless the action
                        // asks to close it.
                        overlayVisible.value = !action.closeOverlay
                    }
                    is QuitMatchOverlayAction.ShowFeedbackDialog -> {
                        // The feedback dialog opens whether or not the sheet closes.
                        overlayVisible.value = !action.closeOverlay
                        matchFeedbackDialogVisible.value = true
                    }
                    is QuitMatchOverlayAction.ShowResultsDialog -> {
                        // The sheet is hidden before the results dialog is shown.
                        overlayVisible.value = false
                        showResultsDialog.value = true
                    }
                    is QuitMatchOverlayAction.ShowMatchDismissedDialog -> {
                        // The sheet is hidden before the dismissed dialog is shown.
                        overlayVisible.value = false
                        showMatchDismissedDialog.value = true
                    }
                }
            }
        )
    }
}

/**
 * Any feedback action hides the dialog before it is forwarded to onEvent.
 */
@Composable
private fun showMatchFeedbackDialog(
    gameContext: GameContext,
    onEvent: (Any) -> Unit,
) = showDialog { dialog ->
    val visible = dialog
    val closeDialog = remember(visible) { { visible.value = false } }
    val onFeedback = remember(visible, onEvent) { { action: Any -> visible.value = false; onEvent(action) } }

    MatchFeedbackDialog(
        gameContext,
        closeDialog,
        onFeedback
    )
}

@Composable
private fun showResultsDialog(
    onEvent: (Any) -> Unit,
) = showDialog { dialog ->
    val resultsViewVisible = dialog
    // Closing the results dialog also sends ManualCardAction.Close, so dismissing results closes
    // the card flow too.
    val closeDialog = remember(resultsViewVisible, onEvent) {
        { resultsViewVisible.value = false; onEvent(ManualCardAction.Close) }
    }
    // The results dialog starts frozen.
    QuitMatchDialog(
        startFreezed = true,
        onClose = closeDialog
    )
}

@Composable
private fun showMatchDismissedDialog() =
    showDialog { dialog ->
        val visible = dialog
        // Closing only hides the dialog and sends no event.
        MatchDismissedDialog(
            onClose = remember(visible) { { visible.value = false } }
        )
    }

/**
 * Hosts a web view whose vertical drags pass through Compose nested scrolling, so an enclosing
 * scrollable can take part before and after the page scrolls.
 */
@Composable
fun ScrollingWebView(
    url: String,
    modifier: Modifier = Modifier,
    onCreated: (WebView) -> Unit = {},
) {
    val context = LocalContext.current
    val logger = remember { "ScrollingWebView".EloLogger() }
    // Created once per context; onCreated runs on creation, before the full-size layout params are
    // set.
    val webView = remember(context) {
        ScrollingWebView(context).also {
            onCreated(it)
            it.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    // The web view is destroyed when it leaves composition or is replaced for a new context.
    DisposableEffect(webView) {
        onDispose { webView.destroy() }
    }

    // Reloads only when the url changes, not on every recomposition.
    LaunchedEffect(url) {
        logger.debug { "Loading $url" }
        webView.loadUrl(url)
    }

    val nestedScrollDispatcher = remember { NestedScrollDispatcher() }
    // An empty connection consumes nothing from children; only the dispatcher is used, to talk to
    // parents.
    val connection = remember { object : NestedScrollConnection {} }
    // Captured at drag start, so a page that grows during a drag is clamped to the old range until
    // the next drag.
    val verticalScrollRange = remember { mutableStateOf(0) }

    // Drag deltas go to the nested scroll parent first, the rest scrolls the web view
    val draggableState = rememberDraggableState { delta ->
        val available = Offset(0f, delta)
        // The parent gets the delta first, and only what it leaves scrolls the page.
        val preConsumed = nestedScrollDispatcher.dispatchPreScroll(available, NestedScrollSource.Drag)
        val left = available - preConsumed
        val scrollY = webView.scrollY
        // For example, scrollY 100 with a leftover delta of -30 targets 130; with a range of 120
        // it clamps to 120.
        val target = (scrollY - left.y).coerceIn(0f, verticalScrollRange.value.toFloat())
        webView.scrollTo(0, target.roundToInt())
        // Measured from the actual scrollY change, so in that example consumed is -20 and the
        // remaining -10 goes to the parent in post-scroll.
        val consumed = Offset(0f, (scrollY - webView.scrollY).toFloat())
        val remaining = left - consumed
        logger.debug {
            "drag scrollY=$scrollY available=$available preConsumed=$preConsumed remaining=$remaining"
        }
        nestedScrollDispatcher.dispatchPostScroll(consumed, remaining, NestedScrollSource.Drag)
    }

    AndroidView(
        factory = { webView },
        modifier = modifier
            .draggable(
                draggableState,
                Orientation.Vertical,
                onDragStarted = {
                    logger.debug { "drag started" }
                    verticalScrollRange.value = webView.verticalScrollRange
                },
                onDragStopped = { velocity ->
                    nestedScrollDispatcher.coroutineScope.launch {
                        val available = Velocity(0f, velocity)
                        // Whatever velocity the parent takes before the fling is subtracted, and
                        // the page flings with the rest.
                        val left = available - nestedScrollDispatcher.dispatchPreFling(available)
                        logger.debug { "drag stopped velocity=$velocity range=${verticalScrollRange.value}" }
                        // The sign is flipped because a downward drag velocity means scrolling the
                        // page up.
                        webView.flingScroll(0, -left.y.roundToInt())
                        // Reports zero consumed and passes the whole leftover velocity on, so the
                        // parent may fling with it too.
                        nestedScrollDispatcher.dispatchPostFling(Velocity.Zero, left)
                    }
                },
            )
            .nestedScroll(connection, nestedScrollDispatcher),
    )
}
