package com.obledex.app.feature.settings.ui.languages.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.languages.viewmodel.LanguagesViewModel
import com.obledex.app.ui.assets.R as AssetsR

import kotlin.math.abs
import kotlin.math.roundToInt

import org.koin.core.context.GlobalContext

/**
 * Resolves a LanguagesViewModel and shows a spinner while loading, otherwise the language list.
 * Rows share one draggedLanguage state: each row writes its own drag offset into it, and this
 * function reads it back to slide the neighbouring rows aside and to send a Reorder event when the
 * drag ends.
 */
@Composable
fun ActorLanguages() {
    // resolve the view model of the current screen
    val parameters = emptyArray<Any?>()
    // Navigation is taken from the Koin root scope, so a definition for EloNavigation must be
    // registered there before this composes.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // The view model from LocalViewModel is preferred, and the current screen's view model is the
    // fallback. If that one is itself a LanguagesViewModel it is used as is; otherwise it is cast
    // to NavigationViewModel, which throws ClassCastException if it is neither.
    val viewModel: LanguagesViewModel = remember(parameters) {
        val screenViewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither source provides a
        // view model.
        requireNotNull(screenViewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (screenViewModel is LanguagesViewModel) screenViewModel
        else (screenViewModel as NavigationViewModel).getViewModel(LanguagesViewModel::class, *parameters)
    }
    // currentState serves as the initial value, so the first frame already renders the real state
    // rather than an empty placeholder.
    val state = viewModel.collectAsState(viewModel.currentState).value
    // Remembered per view model so rows receive a stable function reference across recompositions.
    val onEvent = remember(viewModel) { viewModel::add }
    when (state) {
        is LanguagesViewModel.State.Loading -> Loading(Modifier.defaultMinSize(minHeight = 200.dp))
        is LanguagesViewModel.State.Loaded -> CompositionLocalProvider(
            LocalTextStyle provides EloTheme.typography.body2,
            LocalContentColor provides EloTheme.colors.contentColor
        ) {
            Column(Modifier.fillMaxSize()) {
                Row {
                    Spacer(
                        Modifier
                            .padding(start = 15.dp, top = 15.dp)
                            .size(36.dp)
                    )
                    // Headline and subline both switch to the removal texts while removal mode is
                    // on.
                    ListHeaderView(
                        headline = stringResource(if (state.isRemovalMode) R.string.remove_language_headline else R.string.languages_headline),
                        modifier = Modifier.weight(1f),
                        subline = stringResource(if (state.isRemovalMode) R.string.remove_language_subline else R.string.languages_subline)
                    )
                    // The delete button is hidden in removal mode and when fewer than two
                    // languages exist, for example a single language. The 36dp spacer keeps the
                    // header's right side the same width as the button.
                    if (state.isRemovalMode || state.languages.size < 2) {
                        Spacer(Modifier.padding(top = 15.dp, end = 15.dp).size(36.dp))
                    } else {
                        EloIconButton(
                            painterResource(AssetsR.drawable.icon_delete),
                            Color.Unspecified,
                            { onEvent(LanguagesViewModel.Event.SwitchToRemovalMode) },
                            Modifier.padding(top = 15.dp, end = 15.dp),
                            36.dp
                        )
                    }
                }
                // dragging
                val draggedLanguage = remember(state.key) { mutableStateOf<Pair<Language, Float>?>(null) }
                // 48dp matches a row's height: 12dp top padding, a 24dp icon and 12dp bottom
                // padding. At density 2 this is 96px.
                val itemHeightPx = with(LocalDensity.current) { 48.dp.toPx() }
                // Position of the dragged language, or -1 when no drag is active. It is only
                // recomputed when a different language starts being dragged.
                val index = remember(draggedLanguage.value?.first) {
                    state.languages.indexOf(draggedLanguage.value?.first)
                }
                // Whole rows the drag has passed, rounded to the nearest. At 96px per row, +100px
                // gives 1 and -150px gives -2.
                val addedItems = remember(draggedLanguage.value?.second) {
                    ((draggedLanguage.value?.second ?: 0f) / itemHeightPx).roundToInt()
                }

                // Items are keyed by language code, so each row keeps its remembered offset when
                // the list is reordered.
                LazyColumn(Modifier.fillMaxSize()) {
                    for ((indexOfLanguage, language) in state.languages.withIndex()) {
                        item(key = "language{${language.code}}") {
                            // shift the items passed by the dragged one by a row
                            val animationModifier = if (draggedLanguage.value?.first != null &&
                                draggedLanguage.value?.first != language
                            ) {
                                // Dragging up by n rows moves rows index-n through index-1 down
                                // one slot. For example, index 3 with addedItems -2 shifts rows 1
                                // and 2. The dragged row itself is excluded by the check above.
                                if (addedItems < 0 && indexOfLanguage >= index + addedItems && indexOfLanguage <= index) {
                                    Modifier.offset(y = 48.dp)
                                } else if (addedItems > 0 && indexOfLanguage <= index + addedItems && indexOfLanguage >= index) {
                                    Modifier.offset(y = (-48).dp)
                                } else Modifier
                            } else Modifier
                            // Only the actor language is locked in removal mode. Reorder is sent
                            // only if this row is the dragged one (reference identity), its index
                            // was found, and it moved at least one row.
                            Language(
                                language, state.isRemovalMode, !state.isRemovalMode || state.actorLanguage != language.code,
                                animationModifier, onEvent, { if (draggedLanguage.value?.first === it && index >= 0 && addedItems != 0) onEvent(LanguagesViewModel.Event.Reorder(index, addedItems)) }, draggedLanguage
                            )
                        }
                    }
                    // The add-language row appears only outside removal mode.
                    if (!state.isRemovalMode) item(key = "add_language", content = ComposableSingletonsLanguagesViewKt.`lambda$1561491966`)
                }
            }
        }
    }
}

/**
 * Shared row layout for the language rows: full width, 30dp start and 15dp end padding, 12dp
 * vertical padding, with children centred vertically.
 */
@Composable
internal fun AbstractItem(
    modifier: Modifier = Modifier,
    content: @Composable RowScope.() -> Unit
) = Row(
    modifier
        .fillMaxWidth()
        .padding(start = 30.dp, top = 12.dp, end = 15.dp, bottom = 12.dp),
    verticalAlignment = Alignment.CenterVertically,
    content = content
)

/**
 * One language row. Its offsetY accumulates vertical drag deltas in pixels and mirrors them into
 * the shared draggedLanguage so the list can react.
 */
@Composable
private fun Language(
    language: Language,
    isRemovalMode: Boolean,
    isRemovalAllowed: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (LanguagesViewModel.Event) -> Unit,
    onDragStopped: (Language) -> Unit,
    draggedLanguage: MutableState<Pair<Language, Float>?>
) {
    // Remembered without a key, so the offset lives as long as this keyed list item.
    val offsetY = remember { mutableStateOf(0f) }
    val offsetYDp = with(LocalDensity.current) { offsetY.value.toDp() }
    // Each drag delta is added to the offset and published together with this row's language.
    val animationState = rememberDraggableState {
        offsetY.value = offsetY.value + it
        draggedLanguage.value = language to offsetY.value
    }
    val itemHeightPx = with(LocalDensity.current) { 48.dp.toPx() }
    // While displaced, the row is drawn above its neighbours with a 75% opaque background so it
    // stays readable over them.
    AbstractItem(
        modifier
            .offset(y = offsetYDp)
            .then(
                if (offsetY.value == 0f) Modifier else Modifier.zIndex(1f).background(EloTheme.colors.baseColor.copy(alpha = 0.75f))
            )
    ) {
        Text(language.displayLanguage, Modifier.weight(1f))
        // The icon serves as the delete button in removal mode and as the drag handle otherwise.
        // Clicking is enabled only when removal is allowed, and dragging only outside removal
        // mode.
        Icon(
            painterResource(if (isRemovalMode) AssetsR.drawable.icon_delete else AssetsR.drawable.icon_drag),
            null,
            Modifier
                .clickable(
                    isRemovalMode && isRemovalAllowed
                ) { onEvent(LanguagesViewModel.Event.RemoveLanguage(language.code)) }
                .draggable(
                    animationState,
                    Orientation.Vertical,
                    !isRemovalMode,
                    onDragStarted = {
                        draggedLanguage.value = language to 0f
                    },
                    onDragStopped = {
                        onDragStopped(language)
                        draggedLanguage.value = null
                        if (abs(offsetY.value) < itemHeightPx) {
                            // The parent callback runs before draggedLanguage is cleared, because
                            // it checks that the stopping row is still the dragged one. Moves
                            // under one row animate back frame by frame through Animatable inside
                            // the suspending drag-stop handler.
                            Animatable(offsetY.value).animateTo(0f) {
                                offsetY.value = value
                            }
                        } else {
                            // Moves of a full row or more snap back at once, since the reordered
                            // list now places the row at its new slot.
                            offsetY.value = 0f
                        }
                    }
                )
                .size(24.dp)
                .alpha(if (isRemovalAllowed) 1f else 0.3f)
        )
    }
}
