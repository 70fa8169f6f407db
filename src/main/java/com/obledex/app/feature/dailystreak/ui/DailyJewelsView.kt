/*
 * Shows the daily jewel streak as a fullscreen popup: a grid of day tiles, then either a collect
 * button or a choice to rescue the streak or start a new one. DailyJewels resolves the view model,
 * collects its state and passes the Loaded state to Loaded. Loaded lays the days out five per row
 * and runs a fade-out and fade-in whenever the action changes. Each Day tile keeps its own
 * displayed state and moves from the old state to the new one through timed animations. A shared
 * DailyJewelsUiState carries the jewel values and today's tile position to the collect animation,
 * which closes the popup when it ends.
 */
package com.obledex.app.feature.dailystreak.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.ui.common.ButtonWithPrice
import com.obledex.app.billing.ui.common.rememberTextWithIcons
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloPlusBadge
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.OvershootEasing
import com.obledex.app.compose.ui.calculateDefaultWidthFraction
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.popup.FullscreenPopup
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.dailystreak.domain.model.JewelsStreakAction
import com.obledex.app.ui.assets.AssetUris
import com.obledex.app.ui.assets.R as UiR
import kotlinx.coroutines.delay
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun DailyJewels() {
    // Resolve the view model from the composition or from the current screen.
    val parameters = emptyArray<Any>()
    // Taken from the global Koin root scope on each recomposition; it is used only for the screen
    // fallback and the error message below.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    val model = remember(parameters) {
        // The composition-local view model wins; the current screen's view model is used only when
        // none is provided, and requireNotNull fails with the screen name if neither exists.
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Any object that is neither a DailyJewelsViewModel nor a NavigationViewModel makes the
        // cast throw, so the screen must be backed by one of these two.
        if (viewModel is DailyJewelsViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(DailyJewelsViewModel::class, *parameters)
        }
    }
    val state by model.state.collectAsState()
    // Outlives recompositions and is shared by the grid, the tile position callbacks and the
    // collect animation, so all of them read and write the same values.
    val localState = remember { DailyJewelsUiState() }
    val koinScope = currentKoinScope()
    val navigation2 = remember(koinScope) { koinScope.get<EloNavigation>() }
    FullscreenPopup {
        when (val screenState = state) {
            DailyJewelsViewModel.State.Loading -> Loading(
                Modifier.defaultMinSize(minWidth = 300.dp, minHeight = 300.dp).height(300.dp)
            )
            is DailyJewelsViewModel.State.Loaded -> {
                // Runs on every composition of a Loaded state, so the local jewel values follow
                // each new state the view model emits.
                localState.updateJewels(screenState.jewels)
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    // The close button is declared after Loaded so it is drawn on top, pinned near
                    // the top-end corner.
                    Loaded(model, screenState, localState)
                    val close = remember(navigation2, model) {
                        { navigation2.goBack(model.destination) }
                    }
                    EloIconButton(
                        onClick = close,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .offset(x = (-8).dp, y = 8.dp)
                    ) {
                        Icon(painterResource(UiR.drawable.icon_close), null)
                    }
                }
            }
        }
    }
    // The animation is drawn outside the popup and starts only after a today tile has reported its
    // position and the jewel count is positive. When it finishes, the count is set to 0, which
    // drops the animation on the next composition, and the popup navigates back to
    // model.destination.
    localState.jewelsOrigin.value?.let { jewelsOrigin ->
        if (localState.jewels.value > 0) {
            DailyJewelsCollectAnimation(
                currentJewels = localState.currentJewels.value,
                jewels = localState.jewels.value,
                jewelsOrigin = jewelsOrigin,
                onFinished = remember(navigation2, model) {
                    {
                        localState.jewels.value = 0
                        navigation2.goBack(model.destination)
                    }
                }
            )
        }
    }
}

@Composable
private fun Loaded(
    model: DailyJewelsViewModel,
    state: DailyJewelsViewModel.State.Loaded,
    localState: DailyJewelsUiState,
    modifier: Modifier = Modifier
) {
    // action, daysState and seriesId lag behind the incoming state, so the old grid and buttons
    // stay on screen while they fade out and are replaced only while invisible.
    val action = remember { mutableStateOf(state.action) }
    val rowAlpha = remember { Animatable(1f) }
    val daysState = remember { mutableStateOf(state.days) }
    val seriesId = remember { mutableStateOf(state.seriesId) }
    // One alpha per day, sized from the first days list; the lookup at rowIndex * 5 + dayIndex
    // relies on the day count staying at that size.
    val dayRowAlphas = remember {
        state.days.indices.map { Animatable(1f) }
    }
    // Restarts whenever the action or the days change. If the action is unchanged, the new days
    // are swapped in at once with no animation.
    LaunchedEffect(state.action, state.days) {
        if (action.value == state.action) {
            daysState.value = state.days
        } else {
            // The action area fades out over 500 ms. Then the tiles fade out from last to first,
            // each 250 ms long and starting 50 ms after the one before: with 10 days, the first
            // tile begins at 450 ms and finishes at 700 ms.
            rowAlpha.animateTo(0f, tween(durationMillis = 500))
            dayRowAlphas.reversed().mapIndexed { index, alpha ->
                launch {
                    delay(index * 50L)
                    alpha.animateTo(0f, tween(durationMillis = 250))
                }
            }.joinAll()
            // All three values are swapped only while every tile is invisible, so the user never
            // sees the old action next to the new days.
            daysState.value = state.days
            seriesId.value = state.seriesId
            action.value = state.action
            // Tiles fade back in first-to-last with the same 50 ms stagger, and the action area
            // returns only after all of them finish.
            dayRowAlphas.mapIndexed { index, alpha ->
                launch {
                    delay(index * 50L)
                    alpha.animateTo(1f, tween(durationMillis = 250))
                }
            }.joinAll()
            rowAlpha.animateTo(1f, tween(durationMillis = 500))
        }
    }
    LazyColumn(
        horizontalAlignment = Alignment.CenterHorizontally,
        contentPadding = PaddingValues(vertical = 20.dp),
        modifier = modifier.defaultMinSize(minWidth = 300.dp)
    ) {
        item(content = ComposableSingletonsDailyJewelsViewKt.`lambda$531322417`)
        // Five days per row: 12 days become rows of 5, 5 and 2. Every tile has weight 1, so a
        // short last row shares the full row width between fewer tiles.
        val rows = daysState.value.chunked(5)
        rows.forEachIndexed { rowIndex, row ->
            item {
                Row(
                    modifier = Modifier.padding(
                        start = 15.dp,
                        top = if (rowIndex > 0) 7.dp else 20.dp,
                        end = 15.dp
                    ),
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    row.forEachIndexed { dayIndex, day ->
                        key("${seriesId.value}_$dayIndex") {
                            val modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .alpha(dayRowAlphas[rowIndex * 5 + dayIndex].value)
                            // Only a Today or TodayMissedContinue tile writes its coordinates.
                            // Each layout pass overwrites jewelsOrigin, which DailyJewels reads as
                            // the start point of the collect animation.
                            val onPositioned = remember(day, localState) {
                                { it: LayoutCoordinates ->
                                    if (day.state == DailyJewelsViewModel.Day.State.Today ||
                                        day.state == DailyJewelsViewModel.Day.State.TodayMissedContinue
                                    ) {
                                        localState.jewelsOrigin.value = it
                                    }
                                }
                            }
                            Day(
                                day,
                                Modifier.then(modifier).then(Modifier.onGloballyPositioned(onPositioned))
                            )
                        }
                    }
                }
            }
        }
        item {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(rowAlpha.value)
                    .animateContentSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Switches on the lagging action, so the old buttons stay visible until the
                // fade-out completes.
                when (val action2 = action.value) {
                    is JewelsStreakAction.Collect -> {
                        // rowFinished is true only at full alpha, so a collect tap during a
                        // transition is ignored.
                        Collect(model, state, action2, rowAlpha.value == 1f)
                    }
                    is JewelsStreakAction.Rescue -> {
                        Rescue(state, rowAlpha, model)
                    }
                }
            }
        }
    }
}

@Composable
private fun Rescue(
    state: DailyJewelsViewModel.State.Loaded,
    rowAlpha: Animatable<Float, AnimationVector1D>,
    model: DailyJewelsViewModel
) {
    val koinScope = currentKoinScope()
    val navigation = remember(koinScope) { koinScope.get<EloNavigation>() }

    // Tells the user how many jewels remain collectable after the broken streak.
    Text(
        stringResource(R.string.daily_jewels_reward_broken_streak, state.remainingCollectableJewels),
        modifier = Modifier
            .padding(top = 10.dp)
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.caption
    )
    // Priced at 1 EloPlus. The click closes the popup first and then opens the Subscription
    // screen.
    ButtonWithPrice(
        stringResource(R.string.daily_jewels_reward_save_streak),
        AssetPrice(Asset.EloPlus, 1),
        modifier = Modifier
            .fillMaxWidth(calculateDefaultWidthFraction(35.dp))
            .padding(top = 12.dp),
        onClick = remember(navigation, model) {
            {
                navigation.goBack(model.destination)
                navigation.navigate(ScreenName.Subscription)
            }
        }
    )
    // Reads rowAlpha.value at tap time rather than at composition time, so StartNewSeries is sent
    // only when the action area is fully visible, not mid-fade.
    val close = remember(model, rowAlpha) {
        {
            if (rowAlpha.value == 1f) {
                model.handleEvent(DailyJewelsViewModel.Event.StartNewSeries)
            }
        }
    }
    // Shows as busy while the view model reports a collection in progress.
    EloTextButton(
        close,
        text = stringResource(R.string.daily_jewels_reward_start_new_streak),
        color = EloTheme.colors.secondaryColor,
        modifier = Modifier.padding(top = 6.dp),
        busy = state.collecting
    )
}

@Composable
private fun Collect(
    model: DailyJewelsViewModel,
    state: DailyJewelsViewModel.State.Loaded,
    action: JewelsStreakAction.Collect,
    rowFinished: Boolean
) {
    // The hint appears for a rescued EloPlus streak or a non-premium actor. Its text is chosen in
    // this order: the rescued message first, then the extra-day hint when today's streak day is
    // extra, then the plain hint.
    if (state.isRescuedEloPlusStreak || !state.actor.premium) {
        val body = if (state.isRescuedEloPlusStreak) {
            stringResource(R.string.daily_jewels_reward_elo_plus_missed_a_day)
        } else if (state.streakDay?.extra == true) {
            stringResource(R.string.daily_jewels_reward_streak_hint_extra)
        } else {
            stringResource(R.string.daily_jewels_reward_streak_hint)
        }
        Text(
            body,
            modifier = Modifier
                .padding(top = 10.dp)
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.caption
        )
    }
    Box(Modifier.padding(top = 12.dp), Alignment.Center) {
        // The lambda is rebuilt when rowFinished changes, so a tap sends Collect only once the
        // fade-in has ended. The button is disabled once collected and spins while collecting.
        EloButton(
            onClick = remember(model, rowFinished) {
                {
                    if (rowFinished) model.handleEvent(DailyJewelsViewModel.Event.Collect)
                }
            },
            enabled = !state.collected,
            spinning = state.collecting
        ) {
            // The label uses the Jewel amount of the collect action and shows 0 when that asset is
            // absent.
            val jewels = action.action.assets[Asset.Jewel] ?: 0L
            val content = rememberTextWithIcons(stringResource(R.string.daily_jewels_reward_collect_jewels, jewels))
            Text(text = content.first, inlineContent = content.second)
        }
        // Premium actors get the EloPlus badge overlapping the button's top-end corner.
        if (state.actor.premium) {
            EloPlusBadge(Modifier.align(Alignment.TopEnd).offset(5.dp, (-5).dp))
        }
    }
}

@Composable
private fun Day(
    day: DailyJewelsViewModel.Day,
    modifier: Modifier = Modifier
) {
    val colors = EloTheme.colors
    // The displayed state starts from day.state, except that TodayMissedContinue first shows as
    // Missed so the rescue animation can play from the missed look. It is not keyed on day, so it
    // changes only through the effect below or when Loaded's key recreates the tile.
    val state = remember {
        mutableStateOf(
            if (day.state == DailyJewelsViewModel.Day.State.TodayMissedContinue) {
                DailyJewelsViewModel.Day.State.Missed
            } else {
                day.state
            }
        )
    }
    val collected = state.value == DailyJewelsViewModel.Day.State.Collected
    // The shield starts at 3.5x size so that it shrinks into place as it appears.
    val iconScale = remember { Animatable(3.5f) }
    val shieldAlpha = remember { Animatable(0f) }
    val backgroundAlpha = remember { Animatable(1f) }

    // Reruns on each change of day.state and does nothing when the displayed state already
    // matches.
    LaunchedEffect(day.state) {
        if (state.value != day.state) {
            // The rescue sequence takes about 5.5 s plus two spring bounces: a 500 ms wait, two 1
            // s blinks, a 500 ms shield entry, then Today shows, and the shield fades after a 1 s
            // pause over 1 s.
            if (day.state == DailyJewelsViewModel.Day.State.TodayMissedContinue) {
                // Blink the missed background, then bring in the rescue shield before turning the day into today.
                delay(500.milliseconds)
                repeat(2) {
                    backgroundAlpha.animateTo(0f, tween(500))
                    backgroundAlpha.animateTo(1f, tween(500))
                }

                listOf(
                    launch { iconScale.animateTo(1f, tween(500)) },
                    launch { shieldAlpha.animateTo(1f, tween(500)) }
                ).joinAll()

                repeat(2) {
                    iconScale.animateTo(1.2f)
                    iconScale.animateTo(1f)
                }

                state.value = DailyJewelsViewModel.Day.State.Today

                delay(1000.milliseconds)

                shieldAlpha.animateTo(0f, tween(1000))
            } else {
                // Any other change first restores the background and hides the shield in parallel
                // over 500 ms.
                listOf(
                    launch { backgroundAlpha.animateTo(1f, tween(500)) },
                    launch { shieldAlpha.animateTo(0f, tween(500)) }
                ).joinAll()

                // Missed to Collected goes through Today for 1 s, so the tile first lights up as
                // today and only then is marked collected.
                if (state.value == DailyJewelsViewModel.Day.State.Missed &&
                    day.state == DailyJewelsViewModel.Day.State.Collected
                ) {
                    state.value = DailyJewelsViewModel.Day.State.Today
                    delay(1000.milliseconds)
                }

                // Holds back the Collected look for 1.5 s. For example, Missed to Collected
                // reaches Collected about 3 s after the change: 500 ms, then 1000 ms, then 1500
                // ms.
                if (day.state == DailyJewelsViewModel.Day.State.Collected) {
                    delay(1500.milliseconds)
                }

                // In this branch day.state is never TodayMissedContinue, so the displayed state
                // ends on one of the states drawn below.
                state.value = day.state
            }
        }
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Crossfades the background between displayed states. Collected falls to the else branch
        // and draws no background.
        Crossfade(state.value, animationSpec = tween(durationMillis = 1000)) {
            when (it) {
                DailyJewelsViewModel.Day.State.Today -> {
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                brush = Brush.horizontalGradient(listOf(colors.primaryColor, colors.secondaryColor)),
                                shape = BackgroundShape
                            )
                    )
                }
                DailyJewelsViewModel.Day.State.Collectable -> {
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                color = if (day.extra) {
                                    colors.warningColor.copy(alpha = 0.3f)
                                } else {
                                    colors.neutralLightColor
                                },
                                shape = BackgroundShape
                            )
                    )
                }
                DailyJewelsViewModel.Day.State.Missed -> {
                    Spacer(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                color = colors.warningColor2.copy(alpha = backgroundAlpha.value * 0.3f),
                                shape = BackgroundShape
                            )
                    )
                }
                else -> Unit
            }
        }
        // The overshoot easing makes the check mark pop past full size before settling when the
        // day becomes collected.
        val collectionScale = animateFloatAsState(
            if (collected) 1f else 0f,
            tween(durationMillis = 1000, easing = OvershootEasing(6f))
        )
        val collectionAlpha = animateFloatAsState(
            if (collected) 1f else 0f,
            tween(durationMillis = 1000)
        )
        // Extra days pick an icon by integer division: day 10 uses daily2.webp and day 14 also
        // uses daily2.webp. All other days use daily0.webp.
        val dailyRewardIcon = if (day.extra) {
            day.day / 5
        } else {
            0
        }
        // A missed day's image is drawn at half alpha, and the image fades to nothing as the
        // collected check mark fades in.
        val backgroundAnimation = animateFloatAsState(
            if (state.value == DailyJewelsViewModel.Day.State.Missed) 0.5f else 1f
        )
        EloImage(
            AssetUris.create("dailyjewels/daily$dailyRewardIcon.webp"),
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.12f)
                .align(Alignment.TopCenter)
                .alpha(backgroundAnimation.value * (1f - collectionAlpha.value))
        )
        // The day number sits in the top-left triangle drawn by DayShape.
        Text(
            text = stringResource(com.obledex.app.ui.foundation.R.string.integer_label, day.day),
            modifier = Modifier
                .align(Alignment.TopStart)
                .size(28.dp)
                .then(
                    Modifier
                        .background(color = colors.baseColor, shape = DayShape)
                        .padding(start = 2.dp, top = 2.dp)
                ),
            style = EloTheme.typography.overlineBold,
            color = colors.neutralColor
        )
        Crossfade(
            state.value,
            modifier = Modifier.align(Alignment.BottomCenter),
            animationSpec = tween(durationMillis = 1000)
        ) {
            // Shows the unmultiplied jewel amount, colored by the crossfaded displayed state.
            // Today uses the base color over its gradient background.
            Text(
                text = stringResource(R.string.daily_jewels_reward_jewels, day.unmultipliedJewels),
                style = if (day.extra) EloTheme.typography.button else EloTheme.typography.overlineBold,
                color = when (it) {
                    DailyJewelsViewModel.Day.State.Collectable -> {
                        if (day.extra) colors.premiumContentColor else colors.contentColor
                    }
                    DailyJewelsViewModel.Day.State.Collected -> {
                        colors.contentColor.copy(alpha = 0.2f)
                    }
                    DailyJewelsViewModel.Day.State.Missed, DailyJewelsViewModel.Day.State.TodayMissedContinue -> {
                        colors.contentColor.copy(alpha = 0.5f)
                    }
                    DailyJewelsViewModel.Day.State.Today -> {
                        colors.baseColor
                    }
                }
            )
        }
        // The double badge hides once the displayed state reaches Collected.
        AnimatedVisibility(
            state.value != DailyJewelsViewModel.Day.State.Collected && day.double,
            modifier = Modifier.align(Alignment.TopEnd).offset(x = 5.dp, y = (-5).dp),
            enter = fadeIn(),
            exit = fadeOut(),
            content = ComposableSingletonsDailyJewelsViewKt.`lambda$1615826397`
        )
        // Scale and alpha come from the collection animations, so the check mark is invisible
        // until the tile shows as Collected.
        Icon(
            painterResource(UiR.drawable.icon_check_circle_filled),
            null,
            modifier = Modifier
                .size(36.dp)
                .align(Alignment.Center)
                .graphicsLayer(
                    scaleX = collectionScale.value,
                    scaleY = collectionScale.value,
                    alpha = collectionAlpha.value
                ),
            tint = colors.onlineColor
        )
        // The shield is composed only for a TodayMissedContinue day while it is visible, so it
        // drops out after its final fade to 0.
        if (day.state == DailyJewelsViewModel.Day.State.TodayMissedContinue && shieldAlpha.value > 0f) {
            Icon(
                painterResource(UiR.drawable.icon_shield_filled),
                null,
                Modifier
                    .size(34.dp)
                    .align(Alignment.Center)
                    .graphicsLayer(
                        scaleX = iconScale.value,
                        scaleY = iconScale.value,
                        alpha = shieldAlpha.value
                    ),
                tint = colors.premiumColor1
            )
        }
    }
}

private val BackgroundShape = RoundedCornerShape(6.dp)
/**
 * A right triangle with its right angle at the top-left, covering the upper-left half of the label
 * box.
 */
private val DayShape = GenericShape { size, _ ->
    moveTo(0f, 0f)
    lineTo(size.width, 0f)
    lineTo(0f, size.height)
    close()
}
