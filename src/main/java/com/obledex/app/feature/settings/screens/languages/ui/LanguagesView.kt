/*
 * Shows the settings screen that lists the user's languages and lets the user reorder, remove or
 * add them. ActorLanguages resolves a LanguagesViewModel, collects its state and renders a header
 * and a LazyColumn of rows, which Language builds on the shared AbstractItem layout. Every user
 * action goes back to the view model as an Event through its add method. Drag reordering uses
 * shared state: each Language row writes its language and pixel offset into a MutableState owned
 * by ActorLanguages. ActorLanguages turns that offset into a slot count, shifts the neighbouring
 * rows and sends a Reorder event when the drag stops.
 */
package com.obledex.app.feature.settings.screens.languages.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.zIndex
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.ListHeaderView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.languages.viewmodel.LanguagesViewModel

import kotlin.math.abs
import kotlin.math.roundToInt

import org.koin.core.context.GlobalContext

/**
 * Draws the Loading composable, at least 200dp tall, until the view model reports Loaded, and then
 * draws the header and the list.
 */
@Composable
fun ActorLanguages() {
    // Resolve the view model from the local provider, the current screen, or the navigation view model
    val params = emptyArray<Any>()
    // Fetched from Koin's root scope on every recomposition; only the view model derived from it
    // below is remembered.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Because params is empty, the spread passes no keys, so the lookup runs once. The same view
    // model stays in use while this composable is in the composition, even if LocalViewModel or
    // the current screen changes later.
    val vm = remember(*params) {
        val viewModel = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither the local
        // provider nor the screen supplies a view model.
        requireNotNull(viewModel) { "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}" }
        // Any view model that is not a LanguagesViewModel is cast to NavigationViewModel, so any
        // other type throws ClassCastException here.
        if (LanguagesViewModel::class.isInstance(viewModel)) viewModel as LanguagesViewModel
        else (viewModel as NavigationViewModel).getViewModel(LanguagesViewModel::class, *params) as LanguagesViewModel
    }
    // Seeding with currentState lets the first frame draw the view model's present state instead
    // of waiting for the first emission.
    val model = vm.collectAsState(initial = vm.currentState)
    val currentModel = model.value
    val onEvent = vm::add

    // States other than Loading and Loaded draw nothing.
    when (currentModel) {
        is LanguagesViewModel.State.Loading -> Loading(Modifier.defaultMinSize(minHeight = 200.dp))
        is LanguagesViewModel.State.Loaded -> {

            val heading = if (currentModel.isRemovalMode) R.string.remove_language_headline else R.string.languages_headline
            val subhead = if (currentModel.isRemovalMode) R.string.remove_language_subline else R.string.languages_subline

            CompositionLocalProvider(
                LocalTextStyle provides EloTheme.typography.body2,
                LocalContentColor provides EloTheme.colors.contentColor
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Takes up the same 36dp plus padding as the button or spacer on the
                        // right, so the headline sits between two equal gaps.
                        Spacer(Modifier.padding(start = 15.dp, top = 15.dp).size(36.dp))
                        ListHeaderView(headline = stringResource(heading), Modifier.weight(1.0f), subline = stringResource(subhead))
                        // The delete shortcut is hidden in removal mode and when only one language
                        // is listed. A spacer of the same size takes its place so the header
                        // layout does not change.
                        if (!currentModel.isRemovalMode && currentModel.languages.size > 1)
                            EloIconButton(
                                icon = painterResource(com.obledex.app.ui.assets.R.drawable.icon_delete),
                                tint = Color.Unspecified,
                                onClick = remember(onEvent) { { onEvent(LanguagesViewModel.Event.SwitchToRemovalMode) } },
                                modifier = Modifier.padding(top = 15.dp, end = 15.dp), size = 36.dp)
                        else Spacer(Modifier.padding(top = 15.dp, end = 15.dp).size(36.dp))
                    }

                    // Holds the dragged language and its accumulated pixel offset, both written by
                    // the rows. It is keyed on the model's key, so each new model starts with no
                    // drag.
                    val draggedLanguage = remember(currentModel.key) { mutableStateOf<Pair<Language, Float>?>(null) }
                    val density = LocalDensity.current
                    // The slot math treats every row as 48dp tall; Language repeats this value,
                    // and the two must stay equal.
                    val itemHeightDp = 48.dp
                    val itemHeight = with(density) { itemHeightDp.toPx() }

                    // Index of the dragged language in the current list, or -1 when nothing is
                    // dragged or that language is no longer listed.
                    val draggingIndex = remember(draggedLanguage.value?.first) { currentModel.languages.indexOf(draggedLanguage.value?.first) }
                    // Converts the pixel offset into the number of whole slots moved, rounded to
                    // the nearest slot. For example, with a 96px row, -150px gives -1.5625, which
                    // rounds to -2 (two slots up), while +40px gives 0 and no move.
                    val draggingOffset = remember(draggedLanguage.value?.second) { ((draggedLanguage.value?.second ?: 0.0f) / itemHeight).roundToInt() }

                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Each key embeds the language code in literal braces; LazyColumn requires
                        // unique keys, so two languages with the same code would throw.
                        currentModel.languages.forEachIndexed { idx, language ->
                            item(key = "language{${language.code}}") {
                                // Shift the items between the dragged item's origin and its current slot
                                val modifier =
                                    if (draggedLanguage.value?.first == null) Modifier
                                    else if (draggedLanguage.value?.first == language) Modifier
                                    else if (draggingOffset < 0 && idx >= draggingIndex + draggingOffset && idx <= draggingIndex) Modifier.offset(y = itemHeightDp)
                                    else if (draggingOffset > 0 && idx <= draggingIndex + draggingOffset && idx >= draggingIndex) Modifier.offset(y = -itemHeightDp)
                                    else Modifier

                                // For example, when the row at index 3 is dragged with
                                // draggingOffset -2, rows 1 and 2 move down one row height; with
                                // +1, row 4 moves up one. In removal mode the row whose code
                                // equals actorLanguage is disabled.
                                Language(
                                    language = language,
                                    removalMode = currentModel.isRemovalMode,
                                    enabled = !currentModel.isRemovalMode || currentModel.actorLanguage != language.code,
                                    modifier = modifier,
                                    onEvent = onEvent,
                                    onDragStopped = remember(onEvent, draggedLanguage, draggingIndex, draggingOffset) {
                                        { language ->
                                            if (draggedLanguage.value?.first === language && draggingIndex >= 0 && draggingOffset != 0)
                                                // Sent only when the stopped row is the tracked
                                                // instance, its index is valid and it moved at least
                                                // one slot. The callback is rebuilt whenever the
                                                // index or offset changes, so it always sees the
                                                // latest values.
                                                onEvent(LanguagesViewModel.Event.Reorder(draggingIndex, draggingOffset))
                                        }
                                    },
                                    draggedLanguage = draggedLanguage
                                )
                            }
                        }
                        // The add row is hidden in removal mode; tapping it sends SwitchToAddMode.
                        if (!currentModel.isRemovalMode) {
                            item(key = "add_language") {
                                AbstractItem(modifier = Modifier.clickable { onEvent(LanguagesViewModel.Event.SwitchToAddMode) }) {
                                    Icon(painterResource(com.obledex.app.ui.assets.R.drawable.icon_add),
                                        contentDescription = null,
                                        modifier = Modifier.padding(end = 15.dp))
                                    Text(
                                        text = stringResource(R.string.add_language_title),
                                        maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                        textAlign = TextAlign.Start
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        else -> Unit
    }
}

/**
 * Shared row layout for language rows and the add row. The caller's modifier is applied before
 * fillMaxWidth and padding, so a clickable passed in covers the whole padded row.
 */
@Composable
internal fun AbstractItem(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 30.dp, top = 12.dp, end = 15.dp, bottom = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

/**
 * One language row: its display name plus an icon that acts as a drag handle outside removal mode
 * and as a delete button inside it.
 */
@Composable
private fun Language(
    language: Language,
    removalMode: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onEvent: (LanguagesViewModel.Event) -> Unit,
    onDragStopped: (Language) -> Unit,
    draggedLanguage: MutableState<Pair<Language, Float>?>
) {
    // Pixel offset of this row while it is dragged or animating back; it starts at 0 and returns
    // to 0 after every drag.
    val yOffset = remember { mutableStateOf(0.0f) }
    val yOffsetDp = with (LocalDensity.current) { yOffset.value.toDp() }

    // Each drag delta adds to the row's own offset and is also published to draggedLanguage, which
    // recomposes ActorLanguages so the other rows shift in step.
    val reorderStable = rememberDraggableState { yDelta -> yOffset.value += yDelta; draggedLanguage.value = language to yOffset.value }
    val itemHeightDp = 48.dp
    // When the offset is below one row height, the stop handler animates it back to 0 from a new
    // Animatable inside the suspend stop lambda; otherwise it snaps to 0. The parent callback runs
    // before draggedLanguage is cleared because that callback checks the field.
    val itemHeight = with(LocalDensity.current) { itemHeightDp.toPx() }

    // While the row is off its slot, it draws above its neighbours on a 75% opaque base-colour
    // background; at offset 0 neither is applied.
    AbstractItem(modifier = modifier.offset(y = yOffsetDp).then(if (yOffset.value == 0.0f) Modifier else Modifier.zIndex(1.0f).background(EloTheme.colors.baseColor.copy(alpha = 0.75f)))) {
        Text(
            text = language.displayLanguage,
            modifier = Modifier.weight(1.0f)
        )
        // Clicking and dragging never overlap: clicking works only in removal mode on enabled
        // rows, and dragging only outside removal mode.
        Icon(
            painter = painterResource(if (removalMode) com.obledex.app.ui.assets.R.drawable.icon_delete else com.obledex.app.ui.assets.R.drawable.icon_drag),
            contentDescription = null,
            modifier = Modifier
                .clickable(enabled = removalMode && enabled) {
                    // The row whose code equals actorLanguage never reaches this line, because its
                    // click is disabled.
                    onEvent(LanguagesViewModel.Event.RemoveLanguage(language.code))
                }
                .draggable(
                    state = reorderStable,
                    orientation = Orientation.Vertical,
                    enabled = !removalMode,
                    onDragStarted = { draggedLanguage.value = language to 0f },
                    onDragStopped = {
                        onDragStopped(language)
                        draggedLanguage.value = null
                        // Animate back only when the item was not moved past a full slot
                        if (abs(yOffset.value) < itemHeight) Animatable(yOffset.value).animateTo(0.0f) { yOffset.value = value }
                        else yOffset.value = 0.0f
                    }
                )
                .size(24.dp)
                .alpha(if (enabled) 1.0f else 0.3f)
        )
    }
}
