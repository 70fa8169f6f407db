/*
 * Connects the shared CardStack model to the Compose card stack UI, in both directions.
 * CardStackScreen starts one effect that watches the navigator backstack, the active screen, the
 * collapsed flag, the list of card items and the UI's top card. Item changes are matched against
 * the UI cards by CardModel reference through CardIdentityKey. Missing cards are removed, new ones
 * are added, and then the model's top card is moved to the front once focus mode is off. UI
 * changes to focus mode, top card and expanded flag go back to CardStack via onTopCardChanged, and
 * each card renders its screen through CardContent with its own NavigationViewModel.
 */
package com.obledex.app.feature.cardstack.adapter

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.obledex.app.compose.ui.navigation.NavigationHostContent
import com.obledex.app.core.CoreModule
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.CombiningLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.business.cardstack.CardContainerModel
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.cardstack.model.CardItem
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.cardstack.ui.CardData
import com.obledex.app.feature.cardstack.ui.CardStack
import com.obledex.app.feature.cardstack.ui.CardStackState
import com.obledex.app.feature.cardstack.ui.CardStackStateImpl
import com.obledex.app.feature.cardstack.ui.LocalCardState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

/**
 * Renders one card's screen inside the card stack. It uses a lifecycle tied to that card's UI
 * state and a screen controller built from the card's screenName.
 */
@Composable
private fun CardContent(card: CardModel, viewModel: NavigationViewModel, hostLifecycle: EloLifecycle) {
    val context = LocalContext.current
    val cardLifecycle = rememberCardLifecycle(hostLifecycle)

    val controllerFactory = koinInject<ViewControllerFactory>()

    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on card, so a container page that shows a different CardModel gets a new controller.
    // Changes to context or lifecycleOwner alone do not rebuild it.
    val screenNavigation = remember(card) {
        controllerFactory.create(
            card.screenName, context, lifecycleOwner
        )
    }

    CompositionLocalProvider(LocalLifecycleOwner provides lifecycleOwner) {
        NavigationHostContent(viewModel, screenNavigation, cardLifecycle)
    }
}

/**
 * Requires a CardStackStateImpl and throws IllegalArgumentException for any other CardStackState.
 * The effect below stays running while cardStack is the same instance, and all of its collectors
 * are cancelled together.
 */
@Composable
fun CardStackScreen(
    cardStackState: CardStackState,
    modifier: Modifier = Modifier,
    bottomPadding: () -> Dp = { 0.dp }
) {
    val cardStack = koinInject< CardStack>()
    val navigation = koinInject<EloNavigation>()
    val applicationLifecycle = koinInject<ApplicationLifecycle>()
    // Created once per composition and passed as the host lifecycle of every card added below.
    // CardStackActiveEffect drives it from the active-screen flow.
    val lifecycle = remember { CombiningLifecycle(applicationLifecycle) }

    // Starts as false until the preference emits. It is read each time the card list changes, so a
    // later change only affects cards added afterwards.
    val addCardsLast by collectAddCardsLastAsState()

    require(cardStackState is CardStackStateImpl)

    LaunchedEffect(cardStack) {
        val logger = "CardStackScreen".EloLogger()

        // Navigator state
        BackstackContainsCardStackFlow(navigation.navigatorController.state)
            .distinctUntilChanged()
            .onEach { isCardStackHost ->
                logger.debug { "onNavigatorHostChanged: isCardStackHost=$isCardStackHost" }
                // Collapses the UI when the navigator backstack no longer holds the card stack
                // host. It runs in a child coroutine, so the suspending collapse does not hold up
                // this collector.
                if (!isCardStackHost) {
                    launch { cardStackState.collapse() }
                }
            }
            .launchIn(this)

        // Navigator lifecycle
        ActiveScreenIsCardStackFlow(navigation.navigatorController.state)
            .distinctUntilChanged()
            .onEach { isActive ->
                CardStackActiveEffect(logger, lifecycle)(isActive)
            }
            .launchIn(this)

        // Collapsed state
        snapshotFlow {
            // Reading the Compose state inside snapshotFlow turns its changes into flow emissions.
            cardStackState.isCollapsed.value
        }
            .distinctUntilChanged()
            .onEach { collapsed ->
                CardStackCollapseEffect(logger, navigation)(collapsed)
            }
            .launchIn(this)

        // Cards
        cardStack.state
            .distinctUntilChanged { old, new ->
                old.items === new.items
            }
            .onEachLatest { state ->
                val removed = cardStackState.cards.filter { data ->
                    state.items.none { it.cardModel === (data.id as? CardIdentityKey)?.card }
                }
                // The diff uses reference identity, and emissions are skipped unless the items
                // list reference changes. For example, if the UI holds A and B and the items are B
                // and C, then A is removed and C is added.
                val added = state.items.filter { item ->
                    cardStackState.cards.none { (it.id as? CardIdentityKey)?.card === item.cardModel }
                }
                logger.debug { "onCardStackChanged: removed=${removed.size}; added=${added.size}" }
                // Removals run before additions, so the insert positions used by addCards count
                // only the cards that were kept.
                removeCards(removed, cardStackState)
                addCards(added, cardStackState, cardStack, lifecycle, state.topCard, addCardsLast, logger)
                // This collects inside the card-change handler, so this block suspends for as long
                // as that flow keeps running.
                bringTopCardToFront(cardStack, cardStackState, logger).collect()
            }
            .launchIn(this)

        // Top card
        observeTopCard(cardStackState, logger, cardStack)
    }

    // Draws the stack from cardStackState, which the effect above keeps in sync.
    CardStack(
        state = cardStackState,
        modifier = modifier,
        bottomPadding = bottomPadding,
    )
}

/**
 * Moves each new top card of [cardStack] to the front of [cardStackState] once focus mode is off.
 */
internal fun bringTopCardToFront(
    cardStack: CardStack,
    cardStackState: CardStackStateImpl,
    logger: Logger,
): Flow<CardModel> = cardStack.state
    .map { it.topCard }
    .distinctUntilChanged { old, new ->
        old === new
    }
    .filterNotNull()
    .onEachLatest { card ->
        snapshotFlow {
            // Suspends until focus mode is off. first returns at once if it is already off.
            cardStackState.focusMode.value
        }.first { focusMode -> !focusMode }
        // The result is -1 when the card is not in the UI and 0 when it is already in front, and
        // only larger indices cause a move. For example, a top card at index 2 leads to
        // bringCardToFront(2).
        val pageIndex = cardStackState.cards.indexOfFirst { (it.id as? CardIdentityKey)?.card === card }
        if (pageIndex > 0) {
            logger.debug { "onTopCard: bringing $card to front" }
            cardStackState.bringCardToFront(pageIndex)
        }
    }

/**
 * Forwards changes of the focus mode, the top card and the expanded flag of [cardStackState] to [cardStack].
 */
private fun CoroutineScope.observeTopCard(
    cardStackState: CardStackStateImpl,
    logger: Logger,
    cardStack: CardStack
) {
    // Bundles the three UI values so that a change in any one of them causes a single
    // onTopCardChanged call.
    snapshotFlow {
        Triple(cardStackState.focusMode.value, cardStackState.topCard.value, cardStackState.isExpanded.value)
    }
        .distinctUntilChanged { old, new ->
            old.first == new.first && old.third == new.third && old.second == new.second
        }
        .onEach {
            logger.debug { "onCardStackTopCardChanged: expanded=${it.third}; focusMode=${it.first}; topCard=${it.second?.id}" }
            // The card is null when there is no top card or its id is not a CardIdentityKey.
            cardStack.onTopCardChanged(
                (it.second?.id as? CardIdentityKey)?.card,
                it.first,
                it.third
            )
        }
        .launchIn(this)
}

/**
 * Removes the given cards from [cardStackState].
 */
internal fun removeCards(removed: List<CardData>, cardStackState: CardStackStateImpl) {
    // Each card is removed by its id, which is the CardIdentityKey set in addCards.
    for (card in removed) {
        cardStackState.removeCard(card.id)
    }
}

/**
 * Adds one UI card per item, each with its own NavigationViewModel for the card stack host and the
 * card's screenName. Its removal callback notifies cardStack and disposes that view model, and
 * both branches set up the same callback.
 */
internal fun addCards(
    added: List<CardItem>,
    cardStackState: CardStackStateImpl,
    cardStack: CardStack,
    hostLifecycle: EloLifecycle,
    topCard: CardModel?,
    addCardsLast: Boolean,
    logger: Logger
) {
    for (card in added) {
        val cardModel = card.cardModel
        val viewModel = NavigationViewModel(
            NavigationDestination(NavigationHost.CardStack, cardModel.screenName),
            hostLifecycle,
            null,
            cardModel,
        )
        // The model's top card goes to index 0. Other cards go to index 1, or get no index when
        // addCardsLast is on. For example, with A as top card, then B, and the flag off: A lands
        // at 0 and B at 1.
        val insertAt = when {
            cardModel === topCard -> 0
            !addCardsLast -> 1
            else -> null
        }
        // Wrapping the model lets later diffs and the top-card lookup find this card by reference.
        val cardId = CardIdentityKey(cardModel)
        // Only containers with two or more cards become multi-page. A container with zero or one
        // card falls through and is rendered as a single card using the container model itself.
        if (cardModel is CardContainerModel && cardModel.cards.size > 1) {
            // All pages share one view model and one removal callback. Each page composes the
            // CardModel at its index in cardModel.cards.
            cardStackState.addCardContainer(
                pageCount = cardModel.cards.size,
                defaultPageIndex = cardModel.defaultCard,
                index = insertAt,
                isRemovable = { cardModel.isRemovable(it) },
                onRemoved = {
                    logger.debug { "onCardRemoved: $cardModel" }
                    cardStack.onCardRemoved(cardModel)
                    viewModel.dispose()
                },
                cardId = cardId,
                content = { pageIndex ->

                    CardContent(
                        card = cardModel.cards[pageIndex],
                        viewModel = viewModel,
                        hostLifecycle = hostLifecycle,
                    )
                }
            )
        } else {
            // Plain cards and small containers get one page, whose content shows cardModel
            // directly.
            cardStackState.addCard(
                index = insertAt,
                isRemovable = { cardModel.isRemovable(it) },
                onRemoved = {
                    logger.debug { "onCardRemoved: $cardModel" }
                    cardStack.onCardRemoved(cardModel)
                    viewModel.dispose()
                },
                cardId = cardId,
                content = {
                    CardContent(
                        card = cardModel,
                        viewModel = viewModel,
                        hostLifecycle = hostLifecycle,
                    )
                }
            )
        }

    }
}

/**
 * Combines the host lifecycle with the lifecycle state from LocalCardState. It moves to that state
 * again whenever either the host or the card's state changes.
 */
@Composable
fun rememberCardLifecycle(hostLifecycle: EloLifecycle): EloLifecycle {
    val cardLifecycleState = LocalCardState.current.lifecycle
    return remember { CombiningLifecycle(hostLifecycle) }
        .also { lifecycle ->
            LaunchedEffect(hostLifecycle, cardLifecycleState) {
                // Runs inside LaunchedEffect, so the move happens after composition rather than
                // during it.
                lifecycle.moveToState(cardLifecycleState)
            }
        }
}

/**
 * Reads the add-cards-last preference as Compose state. It is false both before the first read and
 * when the key is absent.
 */
@Composable
fun collectAddCardsLastAsState(): State<Boolean> {
    val preferencesDataStore = koinInject<PreferencesDataStore>()
    val addCardsLast = remember {
        // The mapped flow is remembered, so recomposition keeps one collection instead of starting
        // a new one.
        preferencesDataStore.data.map { it[CoreModule.addCardsLastKey] ?: false }
    }.collectAsState(false)
    return addCardsLast
}
