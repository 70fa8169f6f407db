/*
 * Renders the jewel shop screen and drives the jewel-gain animation. Shop resolves the
 * ShopViewModel, sends Start when it enters composition and Stop when it leaves, and collects its
 * state. It then renders ShopLayout, a toolbar plus one of three tabs; the first tab is a lazy
 * list of product cards built from the Loaded state. Each card click first stores the card image's
 * layout coordinates in the shared jewelsOrigin state and then sends its event. When the balance
 * later rises above the shown baseline, JewelsAnimation flies particles from that origin to the
 * toolbar's gem coordinates and lifts the baseline when it finishes.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.math.MathUtils

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetAction
import com.obledex.app.billing.domain.models.AssetProduct
import com.obledex.app.billing.domain.models.ProductTag
import com.obledex.app.billing.ui.common.JewelsAnimation
import com.obledex.app.billing.ui.common.rememberJewelsState
import com.obledex.app.billing.ui.common.rememberTextWithIcons
import com.obledex.app.compose.ui.ComposeViewController
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.LocalWindowSizeClass
import com.obledex.app.compose.ui.Notifications
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.GenericErrorDialog
import com.obledex.app.compose.ui.lazylist.ItemContent
import com.obledex.app.compose.ui.lazylist.LazyListSpanScope
import com.obledex.app.compose.ui.lazylist.lazyListSpanScope
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.mvvm.ViewControllerFactory
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.ShopArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.lerp
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ShopModule
import com.obledex.app.feature.shop.domain.models.JewelsAdCount
import com.obledex.app.feature.shop.domain.models.JewelsGift
import com.obledex.app.feature.shop.ui.common.JewelsOutlinedText
import com.obledex.app.feature.shop.ui.common.LocalShopColors
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel
import com.obledex.app.ui.foundation.R as FoundationR

import java.text.NumberFormat
import java.util.Currency

import kotlin.math.roundToInt

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Used for both the card surface and its border, so the border follows the same rounded outline as
 * the surface.
 */
private val ShopProductCardShape = RoundedCornerShape(12.dp)

/**
 * Reads the Jewel entry of the product's asset map as an Int, and falls back to 0 when the product
 * holds no jewels.
 */
val AssetProduct.jewels: Int get() = assets[Asset.Jewel]?.toInt() ?: 0

@Composable
fun Shop() {
    // Resolves the screen's view model either from the composition or from the current navigation entry.
    val parameters = emptyArray<Any?>()
    // The navigation component comes from Koin's global context, not from the composition.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        // The composition-provided view model wins; the current screen's view model is only used
        // when none is provided.
        val owner = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither source yields a
        // view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner is either the ShopViewModel itself or a NavigationViewModel that hands out
        // child view models by class; any other type fails the cast.
        if (ShopViewModel::class.isInstance(owner)) {
            owner as ShopViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(ShopViewModel::class, *parameters)
        }
    }
    // Subscribes to the view model's state flow, so each new state value recomposes this screen.
    val state = viewModel.state.collectAsState().value
    // Keeping one bound reference per view model keeps this lambda identical across
    // recompositions, so the remember calls keyed on handleEvent below are not invalidated.
    val handleEvent = remember(viewModel) { viewModel::handleEvent }

    // Start and Stop come in pairs. A new view model disposes the old effect, sending Stop to it,
    // before sending Start to the new one.
    DisposableEffect(viewModel) {
        handleEvent(ShopViewModel.Event.Start)
        onDispose { handleEvent(ShopViewModel.Event.Stop) }
    }

    // Each pending notification is shown through Notification, which receives onCleared to remove
    // it.
    Notifications(viewModel.notifications) { notification, onCleared ->
        Notification(notification, onCleared)
    }

    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor
    ) {
        // Null for the Loading, Empty and Error states, which makes every derived jewel value
        // below null as well.
        val loadedState = state as? ShopViewModel.State.Loaded
        // Keying on the state's class name resets the shown balance only when the kind of state
        // changes, such as Loading to Loaded. Updates within Loaded don't reset the baseline, so the
        // animation can compare against it.
        val stateKey = state::class.simpleName

        // Holds the balance the toolbar animation counts from, seeded with the loaded balance
        // whenever the kind of state changes.
        val showJewels = remember(stateKey) { mutableStateOf(loadedState?.jewels) }
        val jewels = loadedState?.jewels

        // Written by a product card's click handler just before its event is sent; it is the start
        // point of the particle animation.
        val jewelsOrigin = remember { mutableStateOf<LayoutCoordinates?>(null) }
        // Supplies the balance shown in the toolbar, derived from the current loaded balance.
        val jewelsState = rememberJewelsState(jewels)
        // Passed down to the toolbar and used as the end point of the particle animation.
        val actorGemsCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
        // Shared between JewelsAnimation and the promoted offer cards, which read its value while
        // the animation runs.
        val jewelsAnimationRunning = remember { mutableStateOf(false) }

        // A falling balance moves the baseline down at once, so later gains are measured from it.
        LaunchedEffect(jewels) {
            val shown = showJewels.value
            // For example, a baseline of 120 and a new balance of 100 sets the baseline to 100,
            // and no animation is drawn.
            if (jewels != null && shown != null && jewels < shown) {
                showJewels.value = jewels
            }
        }

        // The animation runs only when both end points have been measured, a baseline exists and
        // the balance exceeds it. A non-Loaded state gives a null balance, which counts as 0 and
        // never exceeds the baseline.
        if (
            jewelsOrigin.value != null &&
            actorGemsCoordinates.value != null &&
            showJewels.value != null &&
            (jewels ?: 0) > (showJewels.value ?: 0)
        ) {
            // The gain sets the particle count, kept within 5 to 15: a gain of 3 gives 5
            // particles, 10 gives 10 and 500 gives 15.
            val numberOfItems = MathUtils.clamp((jewels ?: 0) - (showJewels.value ?: 0), 5, 15)
            // onFinished sets the baseline to the balance this animation was started for. That
            // makes the condition above false, so the animation leaves the composition.
            JewelsAnimation(
                jewelsOrigin.value!!,
                actorGemsCoordinates.value!!,
                jewels,
                particleCount = numberOfItems,
                radius = 50.dp,
                jewelsAnimationRunning = jewelsAnimationRunning,
                onFinished = {
                    showJewels.value = jewels
                },
            )
        }

        // Only the presence of the streak reward and of the gift is passed to the layout, as
        // booleans derived from the nullable loaded fields.
        ShopLayout(
            user = state.actor,
            jewels = jewelsState,
            actorGemsCoordinates = actorGemsCoordinates,
            reason = viewModel.args?.reason,
            dailyStreakCollectable = loadedState?.dailyStreakCollectable != null,
            newDecorationAssets = loadedState?.newDecorationAssets == true,
            jewelsGift = loadedState?.jewelsGift != null,
        ) {
            // Runs inside the layout's ColumnScope, which is why weighted spacers can be used
            // here.
            when (state) {
                ShopViewModel.State.Loading -> Loading()
                ShopViewModel.State.Empty -> {
                    // Two equal-weight spacers around the empty view centre it vertically in the
                    // remaining height.
                    Spacer(Modifier.weight(1f))
                    EmptyStateView(
                        stringResource(R.string.tournament_shop_no_products_found),
                        null,
                        EloEmptyStateUris.search,
                    )
                    Spacer(Modifier.weight(1f))
                }

                is ShopViewModel.State.Error -> {
                    Spacer(Modifier.weight(1f))
                    DefaultErrorState()
                    // Retrying sends Start again, and the button spins while the error state
                    // reports a busy value.
                    EloButton(
                        text = stringResource(FoundationR.string.button_label_retry),
                        onClick = remember(handleEvent) { { handleEvent(ShopViewModel.Event.Start) } },
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        spinning = state.busy,
                    )
                    Spacer(Modifier.weight(1f))
                }

                is ShopViewModel.State.Loaded -> {
                    // The window size class is handed to lazyListSpanScope to decide how items are
                    // grouped into rows.
                    val columns = LocalWindowSizeClass.current
                    val context = LocalContext.current
                    // The list builder is remembered on its inputs, and the state is one of them,
                    // so every new Loaded value rebuilds the list items.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(top = 20.dp, bottom = 50.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        content = remember(viewModel, columns, state, handleEvent, context) {
                            {
                                val reason = viewModel.args?.reason
                                // The banner appears for any non-null reason except
                                // ShowDecorationAssets. That reason instead makes ShopLayout open
                                // tab 1.
                                if (reason != ShopArgs.Reason.ShowDecorationAssets && reason != null) {
                                    item(key = "reason") {
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(horizontal = 12.dp, vertical = 15.dp)
                                                .background(
                                                    EloTheme.colors.contentColor.copy(alpha = 0.05f),
                                                    EloShapes.badge
                                                )
                                                .padding(horizontal = 30.dp, vertical = 15.dp),
                                        ) {
                                            Text(
                                                text = when (reason) {
                                                    // Reasons without their own text fall back to the
                                                    // generic shop_reason_none string.
                                                    ShopArgs.Reason.PuzzleRetry ->
                                                        stringResource(R.string.shop_reason_puzzle_retry)

                                                    ShopArgs.Reason.TournamentBuyIn ->
                                                        stringResource(R.string.shop_reason_tournament_buy_in)

                                                    else -> stringResource(R.string.shop_reason_none)
                                                },
                                                modifier = Modifier.align(Alignment.Center),
                                                style = EloTheme.typography.body2,
                                            )
                                        }
                                    }
                                }

                                // Items added through the span scope are grouped into rows instead
                                // of being stacked one per line.
                                lazyListSpanScope(this, columns) {
                                    shopProducts(
                                        products = state.products,
                                        jewelsAd = state.jewelsAd,
                                        jewelsAdCount = state.jewelsAdCount,
                                        tryEloPlus = state.tryEloPlus,
                                        promotedProducts = state.promotedProducts,
                                        busy = state.busy,
                                        jewelsAdCollectable = state.jewelsAdCollectable,
                                        jewelsDailyStreakCollectable = state.dailyStreakCollectable,
                                        jewelsGift = state.jewelsGift,
                                        handleEvent = handleEvent,
                                        jewelsOrigin = jewelsOrigin,
                                        jewelsAnimationRunning = jewelsAnimationRunning,
                                    )
                                }

                                item(key = "jewels_transactions", content = ComposableSingletonsShopViewKt.`lambda$916930964`)

                                jewelsReasons(context.resources)
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Only failed purchases and failed ad collections open the generic error dialog, which gets
 * onCleared; any other event renders nothing.
 */
@Composable
internal fun Notification(notification: ShopViewModel.Event, onCleared: () -> Unit) {
    when (notification) {
        is ShopViewModel.Event.BuyProductFailed,
        is ShopViewModel.Event.CollectJewelsAdFailed -> GenericErrorDialog(onCleared)

        else -> Unit
    }
}

/**
 * Shows the toolbar above the tab picked by tabState, which the toolbar receives and can change.
 * Tab 0 is the caller's content, 1 the decoration assets and 2 the subscription screen; any other
 * index leaves the area below the toolbar empty.
 */
@Composable
private fun ShopLayout(
    user: User?,
    jewels: State<Int?>,
    actorGemsCoordinates: MutableState<LayoutCoordinates?>,
    reason: ShopArgs.Reason?,
    dailyStreakCollectable: Boolean,
    newDecorationAssets: Boolean,
    jewelsGift: Boolean,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Not keyed on reason, so the starting tab is chosen only on the first composition; a later
    // change of reason doesn't switch tabs.
    val tabState = remember { mutableIntStateOf(if (reason == ShopArgs.Reason.ShowDecorationAssets) 1 else 0) }
    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ShopToolbar(user, jewels, actorGemsCoordinates, tabState, dailyStreakCollectable, newDecorationAssets, jewelsGift)
        when (tabState.intValue) {
            0 -> content()
            1 -> ShopDecorationAssets()
            2 -> {
                // The subscription screen is created through the injected factory with the current
                // context and lifecycle owner.
                val viewControllerFactory: ViewControllerFactory = koinInject()
                val context = LocalContext.current
                val lifecycleOwner = LocalLifecycleOwner.current
                // Remembered inside this branch only, so leaving tab 2 drops the controller and
                // returning to it creates a new one.
                val viewController = remember {
                    viewControllerFactory.create(
                        ScreenName.Subscription,
                        context,
                        lifecycleOwner,
                    ) as? ComposeViewController
                }
                // Nothing is drawn when the factory's result is not a ComposeViewController.
                viewController?.content?.invoke()
            }
        }
    }
}


/**
 * Adds the product items in a fixed order: the gift card, promoted offers, a headline, the
 * free-jewel cards, a second headline and the paid products. Each click handler stores the clicked
 * card's coordinates in jewelsOrigin before sending its event, so the animation starts at that
 * card. The busy value is compared against product ids and against the fixed keys of the free
 * cards to mark which card shows its spinner.
 */
private fun LazyListSpanScope.shopProducts(
    products: List<AssetProduct>,
    jewelsAd: AssetAction?,
    jewelsAdCount: JewelsAdCount,
    tryEloPlus: AssetAction?,
    promotedProducts: List<ShopViewModel.PromotedProduct>,
    busy: String?,
    jewelsAdCollectable: Boolean,
    jewelsDailyStreakCollectable: DailyJewelsStreak.Jewels?,
    jewelsGift: JewelsGift?,
    handleEvent: (ShopViewModel.Event) -> Unit,
    jewelsOrigin: MutableState<LayoutCoordinates?>,
    jewelsAnimationRunning: MutableState<Boolean>,
) {
    if (jewelsGift != null) {
        item(key = "jewels_gift") {
            JewelsGift(jewelsGift, Modifier.padding(top = 12.dp).width(312.dp))
        }
    }

    // Offer names serve as lazy list keys, so they must be unique among themselves and among every
    // other item key; duplicate keys are rejected by the lazy list.
    if (promotedProducts.isNotEmpty()) {
        promotedProducts.forEach {
            item(key = it.offerName) {
                JewelsOfferProduct(
                    offerName = it.offerName,
                    product = it.product,
                    modifier = Modifier.padding(top = 12.dp).width(312.dp),
                    enabled = !it.bought,
                    busy = busy == it.product.id,
                    jewelsAnimationRunning = jewelsAnimationRunning.value,
                    validTill = it.validTill,
                    onClick = remember(jewelsOrigin, handleEvent, it) {
                        { coordinates ->
                            jewelsOrigin.value = coordinates
                            // A promoted offer is bought through the same BuyProduct event as a
                            // regular product. Bought offers have their card disabled.
                            handleEvent(ShopViewModel.Event.BuyProduct(it.product))
                        }
                    },
                    moreContent = it.moreContent,
                )
            }
        }
    }

    item(key = "headline1", content = ComposableSingletonsShopViewKt.`lambda$_1947896143`)

    // The free-jewel cards are laid out side by side by rowProvider.
    rows(rowProvider(), 2) {
        if (jewelsAd != null) {
            item(key = "jewels_ad") {
                JewelsAd(jewelsAd, busy == "jewels_ad", jewelsAdCount, Modifier.padding(bottom = 6.dp).size(150.dp, 136.dp), jewelsAdCollectable, remember(jewelsOrigin, handleEvent) {
                    { coordinates ->
                        jewelsOrigin.value = coordinates
                        // The card also receives jewelsAdCollectable and the ad count, and this
                        // handler is passed to it whether or not the ad can be collected.
                        handleEvent(ShopViewModel.Event.CollectJewelsAd)
                    }
                })
            }
        }

        if (tryEloPlus != null) {
            item(key = "try_elo_plus") {
                TryEloPlus(tryEloPlus, busy == "try_elo_plus", Modifier.padding(bottom = 6.dp).size(150.dp, 136.dp), onClick = remember(jewelsOrigin, handleEvent) {
                    { coordinates ->
                        jewelsOrigin.value = coordinates
                        handleEvent(ShopViewModel.Event.TryEloPlus)
                    }
                })
            }
        }

        // Unlike the ad and the trial cards, the daily streak card is always added, even when no
        // streak reward is collectable.
        item(key = "jewels_daily_streak") {
            JewelsDailyStreak(jewelsDailyStreakCollectable, busy == "jewels_daily_streak", modifier = Modifier.padding(bottom = 6.dp).size(150.dp, 136.dp), onClick = remember(jewelsOrigin, handleEvent) {
                { coordinates ->
                    jewelsOrigin.value = coordinates
                    handleEvent(ShopViewModel.Event.CollectDailyJewels)
                }
            })
        }
    }

    item(key = "headline2", content = ComposableSingletonsShopViewKt.`lambda$_23202584`)

    rows(rowProvider(), 2) {
        products.forEachIndexed { index, product ->
            val amount = if (products.size > 1) {
                lerp(3f, 8f, index.toFloat() / (products.size - 1)).roundToInt()
            } else {
                // A single product uses 2, which also avoids dividing by zero in the interpolation
                // above.
                2
            }

            // The shared content type lets the lazy list reuse compositions between product cards.
            item(key = product.id, contentType = "asset_product") {
                // The computed amount selects which product image URI the card shows.
                val productUri = ShopModule.shopProductUri(amount)
                ShopProduct(product, productUri, busy == product.id, Modifier.padding(bottom = 6.dp).size(150.dp, 136.dp), remember(jewelsOrigin, handleEvent, product) {
                    { coordinates ->
                        jewelsOrigin.value = coordinates
                        handleEvent(ShopViewModel.Event.BuyProduct(product))
                    }
                })
            }
        }
    }
}


/**
 * Draws a rounded, elevated surface with a 2 dp border, and optional outer content drawn after it
 * in the same box. The outer content therefore sits on top of the surface and is not clipped to
 * its shape.
 */
@Composable
fun ProductCard(
    background: Brush,
    modifier: Modifier = Modifier,
    borderColor: Color = EloTheme.colors.baseColor,
    contentColor: Color = LocalShopColors.current.contentColor,
    outerContent: @Composable (BoxScope.() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    Box(modifier = modifier) {
        EloSurface(
            background = background,
            modifier = Modifier.fillMaxSize()
                .border(2.dp, borderColor, ShopProductCardShape),
            shape = ShopProductCardShape,
            contentColor = contentColor,
            elevation = 2.dp,
            content = content,
        )
        outerContent?.invoke(this)
    }
}

/**
 * A translucent overlay with a loading indicator that fades in and out with busy. It fills its
 * parent, so it is meant to be placed last in a Box to cover the card.
 */
@Composable
fun Busy(
    busy: Boolean,
    backgroundColor: Color = LocalShopColors.current.contentColor.copy(alpha = 0.3f),
    contentColor: Color = LocalShopColors.current.baseColor,
) {
    AnimatedVisibility(
        busy,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Box(
            Modifier.fillMaxSize().background(backgroundColor),
            contentAlignment = Alignment.Center,
        ) {
            LoadingIndicator(color = contentColor)
        }
    }
}

/**
 * Wraps a plain price string in the standard price bar and forwards everything else to the general
 * overload, leaving triggerClick at false.
 */
@Composable
private fun ProductContent(
    onClick: (LayoutCoordinates?) -> Unit,
    jewels: Int?,
    productUrl: String,
    price: String,
    priceColor: Color,
    priceBackground: Color,
    jewelsColor: Color,
    enabled: Boolean = true,
    additionalJewels: Int? = null,
    promotion: @Composable (() -> Unit)? = null,
) {
    ProductContent(
        onClick = onClick,
        jewels = jewels,
        productUrl = productUrl,
        price = {
            ProductPrice(priceBackground) {
                Text(price, color = priceColor, textAlign = TextAlign.Center, style = EloTheme.typography.subtitle2)
            }
        },
        jewelsColor = jewelsColor,
        enabled = enabled,
        additionalJewels = additionalJewels,
        promotion = promotion,
    )
}

@Composable
fun ProductPrice(
    priceBackground: Color,
    content: @Composable RowScope.() -> Unit,
) {
    // A full-width bar 30 dp tall with the price centred; the bottom padding lifts the text
    // slightly within the bar.
    Row(
        Modifier
            .fillMaxWidth()
            .height(30.dp)
            .background(priceBackground)
            .padding(bottom = 2.dp),
        Arrangement.Center,
        Alignment.CenterVertically,
        content = content,
    )
}

/**
 * Lays out a product image with the promotion slot at the top and the jewel amount and price at
 * the bottom. The whole area is clickable, and a click passes along the image's coordinates as
 * last recorded on layout; a click before the first layout passes null. With triggerClick set,
 * onClick fires once by itself on the first positioning, with fresh coordinates.
 */
@Composable
fun ProductContent(
    onClick: (LayoutCoordinates?) -> Unit,
    jewels: Int?,
    productUrl: String,
    price: @Composable () -> Unit,
    jewelsColor: Color,
    enabled: Boolean = true,
    additionalJewels: Int? = null,
    triggerClick: Boolean = false,
    promotion: @Composable (() -> Unit)? = null,
) {
    val layoutCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Read only on the first composition, so changing triggerClick later has no effect.
    val injectClick = remember { mutableStateOf(triggerClick) }
    Box(
        modifier = Modifier.fillMaxSize().clickableNoIndication(enabled = enabled, onClick = remember(onClick) { { onClick(layoutCoordinates.value) } }),
    ) {
        EloImage(
            data = productUrl,
            modifier = Modifier.fillMaxSize().padding(bottom = 20.dp)
                .onGloballyPositioned(remember(onClick) {
                    {
                        // Coordinates are refreshed on every positioning, so a click always
                        // reports where the image was last placed.
                        layoutCoordinates.value = it
                        if (injectClick.value) {
                            // Cleared before calling onClick, so the injected click fires only
                            // once even though positioning repeats.
                            injectClick.value = false
                            onClick(layoutCoordinates.value)
                        }
                    }
                }),
        )
        Column(
            Modifier.fillMaxWidth(),
            Arrangement.Top,
            Alignment.Start,
        ) {
            promotion?.invoke()
            // The weighted spacer pushes the jewel amount and price to the bottom of the card.
            Spacer(Modifier.weight(1f))
            // A null amount hides the jewel text. With additional jewels it reads as base plus
            // extra, for example "100 + 20".
            if (jewels != null) {
                JewelsOutlinedText(
                    if (additionalJewels == null) "${
                        stringResource(
                            FoundationR.string.integer_label,
                            jewels
                        )
                    }"
                    else "${
                        stringResource(
                            FoundationR.string.integer_label,
                            jewels
                        )
                    } + ${stringResource(FoundationR.string.integer_label, additionalJewels)}",
                    Modifier.fillMaxWidth(),
                    EloTheme.typography.h5,
                    textColor = jewelsColor,
                )
            }
            Box(Modifier.align(Alignment.CenterHorizontally), Alignment.TopStart) {
                price()
            }
        }
    }
}

/**
 * Adapts an AssetProduct to the general card. When the product includes hearts, it adds a caption
 * built from the heart amount shown as euros.
 */
@Composable
private fun ShopProduct(
    product: AssetProduct,
    productUrl: String,
    busy: Boolean,
    modifier: Modifier = Modifier,
    onClick: (LayoutCoordinates?) -> Unit,
) {
    ShopProduct(
        product.jewels,
        product.price,
        productUrl,
        busy,
        modifier,
        badge = product.tag,
        onClick = onClick,
        additionalContent = {
            val hearts = product.assets[Asset.Heart]
            if (hearts != null) {
                // Remembered without keys, so the text is computed once per card composition and
                // does not follow later changes of the heart amount.
                val min = remember {
                    val format = NumberFormat.getCurrencyInstance()
                    format.maximumFractionDigits = 0
                    format.currency = Currency.getInstance("EUR")

                    // The heart amount is divided by 100 and formatted as a euro amount in the
                    // default locale, with fraction digits limited to none.
                    format.format(hearts / 100.0)
                }

                // The resulting text comes with inline content for icons embedded in the string,
                // which the Text below renders.
                val (text, inlineContent) = rememberTextWithIcons(stringResource(R.string.jewels_support_product_headline, min))
                Text(
                    text = text,
                    modifier = Modifier.fillMaxWidth()
                        .padding(top = 4.dp)
                        .padding(horizontal = 20.dp)
                        .background(EloTheme.colors.baseColor, EloShapes.badge)
                        .padding(vertical = 4.dp, horizontal = 8.dp),
                    style = EloTheme.typography.caption,
                    color = EloTheme.colors.contentColor,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    inlineContent = inlineContent,
                )
            }
        },
    )
}

/**
 * Fills a product card with the image, jewel amount and price, then any additional content, then
 * the busy overlay. Because the overlay is added last, it covers everything else while busy.
 */
@Composable
private fun ShopProduct(
    jewels: Int,
    price: String,
    productUrl: String,
    busy: Boolean,
    modifier: Modifier = Modifier,
    background: Brush = Brush.verticalGradient(listOf(LocalShopColors.current.jewelsGradient1, LocalShopColors.current.jewelsGradient2)),
    priceColor: Color = LocalShopColors.current.baseColor,
    priceBackground: Color = Color.Black.copy(alpha = 0.3f),
    jewelsColor: Color = Color(0xB36738B2),
    badge: ProductTag? = null,
    additionalContent: @Composable (BoxScope.() -> Unit)? = null,
    onClick: (LayoutCoordinates?) -> Unit,
) {
    ProductCard(background, modifier = modifier) {
        ProductContent(
            onClick,
            jewels,
            productUrl,
            price,
            priceColor,
            priceBackground,
            jewelsColor,
            promotion = badge?.let {
                // A null badge gives no promotion slot, so nothing is drawn at the top of the
                // card.
                @Composable {
                    ProductPromotion(it, Modifier.fillMaxWidth())
                }
            },
        )
        additionalContent?.invoke(this)
        Busy(busy)
    }
}

@Composable
private fun ProductPromotion(tag: ProductTag, modifier: Modifier = Modifier) {
    // Sale and BestOffer share the same label. Any other tag returns before drawing, so the card
    // shows no badge.
    val text = when (tag) {
        ProductTag.Popular -> stringResource(R.string.tournament_shop_badge_very_popular)
        ProductTag.Sale, ProductTag.BestOffer -> stringResource(R.string.tournament_shop_badge_best_offer)
        else -> return
    }
    Text(
        text = text,
        modifier = modifier.background(LocalShopColors.current.warningColor2)
            .padding(top = 2.dp)
            .padding(vertical = 2.dp),
        style = EloTheme.typography.caption,
        color = LocalShopColors.current.baseColor,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

// Lays out the items of one span row next to each other.
private fun rowProvider(): @Composable (List<ItemContent>, Int) -> Unit = { items, _ ->
    Row(horizontalArrangement = Arrangement.Center) {
        // Each item receives its index within this row; the second lambda argument is not used.
        items.forEachIndexed { index, item -> item.content(index) }
    }
}
