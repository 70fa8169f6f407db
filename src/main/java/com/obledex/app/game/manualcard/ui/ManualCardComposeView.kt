/*
 * Renders the manual card for the current match, a card page with the game's colors, a header of
 * highscore, quit and sound controls, and a scrollable list holding an explain-video promo, a
 * how-to image and the game manual in a web view. ManualCard obtains the view model, collects its
 * state and passes it down to CardContent, which lays out the header and list; user taps become
 * ManualCardAction events sent to the view model through onEvent. QuitButton picks its label and
 * click result from the match type and the user's role in it, and opens dialogs and an action
 * sheet whose visibility is held in MutableState flags. ScrollingWebView wraps a web view so that
 * vertical drags and flings scroll its content and pass any leftover distance or velocity on to
 * parent nested-scroll containers.
 */
package com.obledex.app.game.manualcard.ui

import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.animateDecay
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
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
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.gamepackage.GamePackagePromo
import com.obledex.app.compose.ui.navigation.viewModel
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.application.asActionViewIntent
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
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.feature.cardstack.ui.LocalCardContainerState
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch
import com.obledex.app.game.R
import com.obledex.app.game.domain.models.GameCardModel
import com.obledex.app.game.gamecardv2.ui.GameCardBackground
import com.obledex.app.game.gamecardv2.ui.LocalGameColors
import com.obledex.app.game.gamecardv2.ui.rememberGameColors
import com.obledex.app.game.manualcard.viewmodel.ManualCardAction
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewModel
import com.obledex.app.game.manualcard.viewmodel.ManualCardViewState
import com.obledex.app.ui.assets.R as AssetsR
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.compose.koinInject

/**
 * Entry composable for the manual card: wires the view model to the surrounding card stack and
 * draws the themed background under the content.
 */
@Composable
fun ManualCard() {
    val gameCardModel = viewModel<GameCardModel>()
    // Remembered once, so the marker keeps the match id of the first composition even if the match
    // context changes later.
    val (logger, marker) = remember { Pair("ManualCard".EloLogger(), Marker(gameCardModel.gameContext.currentMatchContext.id)) }
    // The game context is passed as a construction argument, so the manual card view model works
    // on the same match as the game card model.
    val viewModel = viewModel<ManualCardViewModel>(arrayOf(gameCardModel.gameContext))
    // Collects the view model's state stream, starting from currentState so the first frame
    // already has a full state.
    val state = viewModel.collectAsState(viewModel.currentState)
    val gamePackage = state.value.matchContext.gamePackage
    val gameColors = rememberGameColors(gamePackage)
    val cardState = LocalCardState.current
    val cardContainerState = LocalCardContainerState.current

    // Keyed on gameColors, so the card's color is pushed again whenever the game package yields a
    // new palette.
    LaunchedEffect(gameColors) {
        cardState.color.value = gameColors.background
    }

    // Logs show and dispose once per view model instance, tagged with the match marker.
    DisposableEffect(viewModel) {
        logger.debug(marker = marker) { "Show" }
        onDispose { logger.debug(marker = marker) { "Dispose" } }
    }

    // Listens for one-off actions for as long as this view model is shown; launchIn(this) ties
    // collection to the effect scope, so it stops when the view model changes or the card leaves
    // composition. Only DismissCard is acted on here: it returns the container to its default
    // page, and other actions are ignored at this level.
    LaunchedEffect(viewModel) {
        viewModel.action
            .filterNotNull()
            .onEach { action ->
                when (action) {
                    is ManualCardAction.DismissCard -> cardContainerState.scrollToPage(cardContainerState.defaultPageIndex)
                    else -> {}
                }
            }
            .launchIn(this)
    }

    //TODO mutualise this with game card
    WithBackPressHandler(onBackPressed = {
        cardContainerState.scrollToPage(cardContainerState.defaultPageIndex)
    }) {
        // Provides the palette through LocalGameColors so nested game composables read the same
        // colors as the background.
        CompositionLocalProvider(LocalGameColors provides gameColors) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Drawn first so that CardContent, placed after it in the same box, sits on top.
                GameCardBackground(gamePackage, constraints, Modifier.fillMaxSize())

                // viewModel::add is the single event sink; every ManualCardAction from the content
                // reaches the view model through it.
                CardContent(viewModel = viewModel, state = state.value, onEvent = viewModel::add)
            }
        }
    }
}

/**
 * Lays out everything drawn over the card background; it needs BoxScope because each child is
 * placed with align inside the parent box.
 */
@Composable
private fun BoxScope.CardContent(
    viewModel: ManualCardViewModel,
    state: ManualCardViewState,
    onEvent: (ManualCardAction) -> Unit,
) {
    // The injected build config decides below whether the version tag is shown.
    val config = koinInject<EloBuildConfig>()
    val gamePackage = state.matchContext.gamePackage
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    // Recomputed only when the game package changes; the package's textColor is wrapped as a
    // Compose Color for the "to manual" link.
    val primaryTextColor = remember(gamePackage) { Color(gamePackage.textColor) }

    //Version tag (not in the live app, unless the user is a team member)
    if (!config.isLiveApp || state.actorUser?.role == UserRole.TeamMember) {
        // Shown in any build that is not the live app, and in the live app only when the acting
        // user has the TeamMember role; a null actor user hides it in live builds.
        Text(
            text = "V ${gamePackage.version}",
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = 8.dp, top = 4.dp),
            color = Color.White,
            style = EloTheme.typography.caption,
        )
    }

    // The same container state the back handler uses, so the close button and back press both
    // return to the default page.
    val cardContainerState = LocalCardContainerState.current

    //Close Button
    IconButton(
        onClick = { cardContainerState.scrollToPage(cardContainerState.defaultPageIndex) },
        modifier = Modifier
            .align(alignment = Alignment.TopEnd)
            .padding(end = 6.dp)
            .size(40.dp),
    ) {
    }

    //Header: Highscores | Quit | Sound
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .align(Alignment.TopCenter)
            .padding(top = 48.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        //Highscore
        EloIconButton(background = Color.White, onClick = { viewModel.onHighscoreClicked() }) {
            Icon(
                painter = painterResource(id = AssetsR.drawable.icon_highscores),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Black,
            )
        }

        // Takes the full state because its label and click result depend on the match, the actor
        // user and the quitting flag.
        QuitButton(
            gameContext = viewModel.gameContext,
            state = state,
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .width(220.dp),
            onEvent = onEvent)

        //Sound
        EloIconButton(background = Color.White, onClick = { onEvent(ManualCardAction.ToggleMuted) }) {
            // The icon follows state.muted, and the tap only sends ToggleMuted; the icon changes
            // once the view model publishes a new state.
            Icon(
                painter = painterResource(id = if (state.muted) AssetsR.drawable.icon_sound_off else AssetsR.drawable.icon_sound_max),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Black,
            )
        }
    }

    //Explain video, how-to image and manual
    ManualContent(
        listState = listState,
        state = state,
        coroutineScope = coroutineScope,
        primaryTextColor = primaryTextColor,
        context = state.matchContext,
        modifier = Modifier.align(alignment = Alignment.BottomCenter),
    )

    // Elevation animates between 0 and 20dp depending on whether the list is at its very top: the
    // offset within the first visible item reads 0 at any item boundary, so the index is checked too.
    val shadow = remember { derivedStateOf { listState.firstVisibleItemIndex == 0 && listState.firstVisibleItemScrollOffset == 0 } }
    // Animated so the shadow fades in once the list scrolls away from its top instead of jumping.
    val dp = animateDpAsState(if (shadow.value) 0.dp else 20.dp, label = "ShadowElevation")

    //Shadow
    Spacer(
        Modifier
            .padding(top = 119.dp)
            .fillMaxWidth()
            .height(10.dp)
            .shadow(
                elevation = dp.value,
                shape = object : Shape {
                    // Outline covers only the lower half of the spacer, so the shadow is cast
                    // below the header line rather than around the whole strip.
                    override fun createOutline(
                        size: Size,
                        layoutDirection: LayoutDirection,
                        density: Density,
                    ) = Outline.Rectangle(Rect(0f, size.height * 0.5f, size.width, size.height))
                }
            )
    )
}

/**
 * Builds the scrollable list aligned to the card bottom; it is given the list state and coroutine
 * scope from CardContent so the "to manual" link can scroll it.
 */
@Composable
private fun ManualContent(
    listState: LazyListState,
    state: ManualCardViewState,
    coroutineScope: CoroutineScope,
    primaryTextColor: Color,
    context: MatchContext,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints supplies maxWidth, which sets the list height to the available width plus
    // 30dp.
    BoxWithConstraints(modifier = modifier) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(this.maxWidth + 30.dp),
            state = listState
        ) {
            //TODO extract all Composables here into functions
            //TODO put button to yout in another place
            val gamePackage = state.matchContext?.gamePackage
            // The explain video exists only when the package has a localized explain video URL;
            // with a null package the safe-call chain gives null and the item is skipped.
            val youtUrl = gamePackage?.localization?.explainVideo
            // Item keys keep each entry's identity stable when the video item appears or
            // disappears.
            if (youtUrl != null && gamePackage != null) {
                item(key = "explain_video") {
                    // Read inside the item because the context is needed to launch the external
                    // view intent on tap.
                    val activityContext = LocalContext.current
                    Box(
                        modifier = Modifier.padding(
                            start = 40.dp,
                            end = 40.dp,
                            bottom = 40.dp,
                            top = 20.dp,
                        )
                    ) {
                        // Fixed 16:9 frame with rounded corners, and the whole promo area is the
                        // tap target.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(16f / 9f)
                                .clip(RoundedCornerShape(12.dp))
                                .clickable {
                                    // Turns the video URL into a view intent and starts it,
                                    // handing playback to whatever app handles the URL.
                                    activityContext.startActivity(youtUrl.asActionViewIntent())
                                }
                                .drawWithContent {
                                    // Content is drawn first and then covered with 40% black,
                                    // darkening the promo so the play icon stands out.
                                    drawContent()

                                    drawRect(
                                        color = Color.Black,
                                        alpha = 0.4f
                                    )
                                }
                        ) {
                            // Promo artwork for the package fills the dimmed frame.
                            GamePackagePromo(
                                gamePackage = gamePackage,
                                modifier = Modifier.fillMaxSize()
                            )
                        }

                        // Tint Unspecified keeps the icon's own colors instead of tinting it.
                        Icon(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .size(60.dp),
                            painter = painterResource(id = AssetsR.drawable.icon_youtube_color),
                            contentDescription = null,
                            tint = Color.Unspecified
                        )
                    }
                }
            }

            // Both the how-to image and the manual web view are added only when the state has a
            // how-to URL.
            val manualUrl = state.howtoUrl
            if (manualUrl != null) {
                // When the video item is present the list is video at 0, how-to at 1 and web view
                // at 2; without it, how-to is 0 and web view is 1.
                item(key = "howto") {
                    // Square image followed by a tappable row that jumps down to the manual.
                    Column {
                        EloImage(
                            data = manualUrl,
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f)
                        )

                        Row(
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .fillMaxWidth()
                                .clickable {
                                    // Scroll target follows the item order: with a video URL the
                                    // web view is item 2, otherwise item 1.
                                    coroutineScope.launch {
                                        // Scroll down to the manual web view
                                        listState.animateScrollToItem(if (youtUrl != null) 2 else 1)
                                    }
                                },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                painter = painterResource(id = AssetsR.drawable.icon_expand_more),
                                modifier = Modifier.size(20.dp),
                                contentDescription = null,
                                tint = primaryTextColor
                            )

                            // Text and arrow both use the package text color so they read against
                            // the card background.
                            Text(
                                text = stringResource(id = R.string.manual_card_to_manual_label),
                                color = primaryTextColor,
                                style = EloTheme.typography.overlineBold
                            )
                        }
                    }
                }

                // Square web view that loads the manual URL from the match context's package, not
                // the how-to URL.
                item(key = "webview") {
                    // A transparent web view background lets the card background show through the
                    // manual page.
                    ScrollingWebView(
                        url = context.gamePackage.manualUrl(),
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(1f),
                        onCreated = { webView ->
                            webView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        },
                    )
                }
            }
        }
    }
}

/**
 * Chooses the quit button label and click result from the match type and the acting user's part in
 * it.
 */
@Composable
private fun QuitButton(
    gameContext: GameContext,
    state: ManualCardViewState,
    modifier: Modifier = Modifier,
    onEvent: (ManualCardAction) -> Unit,
) {
    // match may be null, which keeps the button disabled.
    val match = state.match
    val userId = state.actorUserId
    val isMatchOffer = match is MatchOffer
    // Non-null only when the match is a Match, so the half-transparent look applies just to
    // matches this user has quit.
    val isQuitMatch = match as? Match
    val alpha = if (isQuitMatch != null && isQuitMatch.isQuit(userId)) .5f else 1f
    // A pool match is recognised in any of three ways: a Match with the poolMatch flag, a
    // PoolMatch, or a PlayablePoolMatch.
    val isPoolMatch = (match as? Match)?.poolMatch == true || match is PoolMatch || match is PlayablePoolMatch
    // Label order: a finished non-offer shows results; an offer created by this user cancels the
    // invitation; any other offer leaves it; a match the user is committed to or created gives
    // quit; other non-pool matches give decline; the rest give refuse. For instance, a pool match
    // the user neither created nor committed to falls through to refuse.
    val textId = if (!isMatchOffer && match?.finished == true) {
        stringResource(id = R.string.manual_card_quit_match_show_results)
    } else if (isMatchOffer && userId == (match as? MatchOffer)?.creatorId) {
        stringResource(id = R.string.manual_card_cancel_invitation_label)
    } else if (isMatchOffer) {
        stringResource(id = R.string.manual_card_leave_match_offer)
    } else if (match?.isCommitted(userId) == true || match?.creatorId == userId || isPoolMatch.not()) {
        if (match?.isCommitted(userId) == true || match?.creatorId == userId) {
            stringResource(id = R.string.manual_card_quit_match_label)
        } else {
            stringResource(id = R.string.manual_card_button_label_decline)
        }
    } else {
        stringResource(id = R.string.manual_card_button_label_refuse_match)
    }

    // Dialog states are created during composition, since composables cannot be called from the
    // click callback; the callback only flips these flags.
    val showQuitMatchOverlay = showQuitMatchOverlay(gameContext, state, onEvent)
    val showResults = showResultsDialog(onEvent)
    // Click result: a finished non-offer opens the results dialog; a committed non-offer without
    // Wildcard players opens the quit overlay; anything else, including every match offer, sends
    // QuitMatch with Surrender directly.
    EloButton(
        onClick = {
            val hasWildcardPlayers = match?.players?.any { it.type == PlayerType.Wildcard } == true
            val isMatchCommitedOrCreated = match?.isCommitted(userId) == true

            when {
                isMatchOffer.not() && match?.finished == true -> showResults.value = true
                hasWildcardPlayers.not() && isMatchOffer.not() && isMatchCommitedOrCreated -> {
                    showQuitMatchOverlay.value = true
                }

                else -> onEvent(ManualCardAction.QuitMatch(RemoteMatchApi.QuitReason.Surrender))
            }
        },
        text = textId,
        modifier = modifier.alpha(alpha),
        enabled = match != null,
        spinning = state.isQuittingMatch,
        colors = EloButtonDefaults.whiteButtonColors(),
    )
}

/**
 * Returns the visibility flag of the quit action sheet; its own dialogs are set up first so each
 * action in the sheet can hand over to one of them.
 */
@Composable
private fun showQuitMatchOverlay(
    gameContext: GameContext,
    state: ManualCardViewState,
    onEvent: (ManualCardAction) -> Unit,
): MutableState<Boolean> {
    // Three dialog flags the sheet can open after it closes itself.
    val showFeedbackDialog = showMatchFeedbackDialog(gameContext, onEvent)
    val showResults = showResultsDialog(onEvent)
    val showMatchDismissedDialog = showMatchDismissedDialog()

    return showActionSheet { visible ->
        val actorUser = state.actorUser
        val match = state.match
        // The opponent shown in the overlay is the first player whose userId differs from the
        // acting user; it is null when there is no such player.
        val otherPlayer = match?.players?.firstOrNull { it.userId != state.actorUserId }

        // Each branch except ChangePlayer hides the sheet before acting, so the sheet never stays
        // open behind the next dialog.
        QuitMatchOverlay(actorUser, otherPlayer) { action ->
            when (action) {
                is QuitMatchOverlayAction.Quit -> {
                    when(action.quitReason) {
                        // Runs only when both the actor user and the match are non-null; otherwise
                        // nothing happens and the sheet stays open.
                        RemoteMatchApi.QuitReason.ChangePlayer -> actorUser?.let { user ->
                            match?.let {
                                // The sheet stays open while player info is shown; the completion
                                // callback closes it, dismisses the card and shows the dismissed
                                // dialog, in that order.
                                PlayerInfoView.show(user, it) {
                                    visible.value = false

                                    onEvent(ManualCardAction.DismissCard)
                                    showMatchDismissedDialog.value = true
                                }
                            }
                        }

                        // A broken match is not quit here; the feedback dialog is opened instead,
                        // and its OK sends ReportGameError with the entered description.
                        RemoteMatchApi.QuitReason.BrokenMatch -> {
                            visible.value = false
                            showFeedbackDialog.value = true
                        }

                        else -> {
                            visible.value = false
                            // Any other reason goes straight to the view model as a quit with that
                            // reason.
                            onEvent(ManualCardAction.QuitMatch(action.quitReason))
                        }
                    }
                }

                // Closes the sheet and opens the results dialog, which then sends ShowResults when
                // confirmed.
                QuitMatchOverlayAction.ShowResults -> {
                    visible.value = false
                    showResults.value = true
                }
                // Closes the sheet and asks the view model to reload.
                QuitMatchOverlayAction.Reload -> {
                    visible.value = false
                    onEvent(ManualCardAction.Reload)
                }
            }
        }
    }
}

/**
 * Feedback dialog state: cancel just closes it, and OK closes it and sends the description as a
 * ReportGameError.
 */
@Composable
private fun showMatchFeedbackDialog(
    gameContext: GameContext,
    onEvent: (ManualCardAction) -> Unit,
): MutableState<Boolean> {
    return showDialog { dialog ->
        MatchFeedbackDialog(
            gameContext = gameContext,
            onCancel = { dialog.value = false },
            onOk = { description ->
                dialog.value = false
                onEvent(ManualCardAction.ReportGameError(description))
            })
    }
}

/**
 * Results dialog state; tapping show results closes the dialog and sends ShowResults. QuitButton
 * and the quit overlay each hold their own instance.
 */
@Composable
private fun showResultsDialog(onEvent: (ManualCardAction) -> Unit): MutableState<Boolean> {
    return showDialog { dialog ->
        QuitMatchDialog(
            showResults = true,
            onShowResults = {
                dialog.value = false
                onEvent(ManualCardAction.ShowResults)
            },
        )
    }
}

/**
 * State for the dialog shown after a player change dismisses the card; its content is the shared
 * manualCardDismissedDialog.
 */
@Composable
private fun showMatchDismissedDialog(): MutableState<Boolean> {
    return showDialog(content = manualCardDismissedDialog)
}

/**
 * Hosts a web view that takes part in Compose nested scrolling: drags and flings scroll the page
 * first, then hand leftover movement to parents.
 */
@Composable
fun ScrollingWebView(
    url: String,
    modifier: Modifier = Modifier,
    onCreated: (WebView) -> Unit = {},
) {
    // The view is remembered per context, so onCreated and the layout params are applied once for
    // each view created.
    val context = LocalContext.current
    val logger = remember { "ScrollingWebView".EloLogger() }
    val view = remember(context) {
        ScrollingWebView(context).apply {
            onCreated(this)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    // Destroys the web view when it leaves composition or is replaced by a new instance.
    DisposableEffect(view) {
        onDispose { view.destroy() }
    }

    // Loads again only when the URL changes, not on every recomposition.
    LaunchedEffect(url) {
        logger.debug { "url: $url" }
        view.loadUrl(url)
    }

    // The dispatcher sends scroll deltas to parent nested-scroll nodes; the empty connection
    // consumes nothing from children and only lets this node join the chain.
    val nestedScrollDispatcher = remember { NestedScrollDispatcher() }
    val nestedScrollConnection = remember { object : NestedScrollConnection {} }
    // Content scroll range read from the view at each drag start, so clamping during the drag and
    // the following fling uses the current page height.
    val verticalScrollRange = remember { mutableStateOf(0) }
    // Example: a 30px downward drag where the parent pre-consumes 10 leaves 20; with scrollY 100
    // the view scrolls to 80, consumed is 20 and nothing is left for post-scroll. At scrollY 0 the
    // target clamps to 0, consumed is 0 and all 20 go to the parents.
    val draggableState = rememberDraggableState { delta ->
        val available1 = Offset(0f, delta)
        // Parents get first claim on the delta; only what they leave is applied to the page.
        val available2 = nestedScrollDispatcher.dispatchPreScroll(available1, NestedScrollSource.Drag)
        var available = available1 - available2

        val scrollY = view.scrollY
        // A positive drag (finger moving down) lowers scrollY; the target is clamped to 0..range
        // and rounded to whole pixels.
        view.scrollTo(0, (scrollY - available.y).coerceIn(0f, verticalScrollRange.value.toFloat()).roundToInt())
        // Consumed is measured from the actual change in scrollY, so clamping at an edge shows up
        // as less consumption.
        val consumed = Offset(0f, (scrollY - view.scrollY).toFloat())
        available -= consumed

        logger.debug { "onDrag: scrollY=$scrollY; available1=$available1; available2=$available2; available=$available" }
        // Reports what the page used and what is left, letting parents use the remainder, e.g. to
        // move the card when the page is at its top.
        nestedScrollDispatcher.dispatchPostScroll(consumed, available, NestedScrollSource.Drag)
    }

    // Drag handling sits on the Compose wrapper, so vertical gestures are routed through the
    // draggable state.
    AndroidView(
        factory = { view },
        modifier = modifier
            .draggable(
                state = draggableState,
                orientation = Orientation.Vertical,
                onDragStarted = {
                    logger.debug { "onDragStarted" }
                    verticalScrollRange.value = view.verticalScrollRange
                },
                onDragStopped = { velocity ->
                    nestedScrollDispatcher.coroutineScope.launch {
                        // Fling starts as a vertical velocity in the drag's sign; parents may
                        // pre-consume part of it.
                        var availableVelocity = Velocity(0f, velocity)

                        // Parents consume first; only the rest drives the page's fling.
                        availableVelocity -= nestedScrollDispatcher.dispatchPreFling(availableVelocity)

                        // Fling the web view content with a decay animation, stopping at its edges
                        val animatable = AnimationState(
                            initialValue = view.scrollY.toFloat(),
                            initialVelocity = -availableVelocity.y,
                        )
                        // Initial velocity is negated because a downward fling must decrease
                        // scrollY.
                        logger.debug { "onDragStopped: before animatable.animateDecay()" }
                        // Each frame scrolls to the decayed value, clamped to the content range.
                        animatable.animateDecay(
                            animationSpec = exponentialDecay(),
                        ) {
                            val scrollY = view.scrollY
                            val target = value.coerceIn(0f, verticalScrollRange.value.toFloat())
                            view.scrollTo(0, target.roundToInt())
                            val newScrollY = view.scrollY
                            logger.debug { "onDragStopped: in animatable.animateDecay(); scrollY=$scrollY; newScrollY=$newScrollY" }
                            // If the scroll position did not change, the page is at an edge or the
                            // step rounds to nothing, so the animation is cancelled to free the
                            // remaining velocity.
                            if (newScrollY == scrollY) cancelAnimation()
                        }

                        // Leftover velocity is negated back to the drag's sign. For instance, a
                        // 1000 fling that stops at the top while the animation is still at -400
                        // gives remaining 400 and consumed 600.
                        val remaining = Velocity(0f, -animatable.velocity)
                        val consumed = availableVelocity - remaining
                        // Parents receive the leftover velocity and may continue the fling
                        // themselves.
                        nestedScrollDispatcher.dispatchPostFling(consumed, remaining)
                        logger.debug { "onDragStopped: at end; consumed=$consumed; remaining=$remaining" }
                    }
                },
            )
            .nestedScroll(connection = nestedScrollConnection, dispatcher = nestedScrollDispatcher)
    )
}
