/*
 * Renders an emoji picker whose content follows SelectEmojiViewModel's state: a loading
 * placeholder, the loaded picker, or a centered error view. In the loaded case a row of category
 * icons sits above a lazy list of sections, and both share one LazyListState. Tapping an icon
 * scrolls the list to that category, and the list's first visible item decides which icon is
 * tinted as current. That link depends on rememberSectionIndexes predicting the list's item
 * positions, so it must match how EmojiSections emits one sticky header plus one item per chunk of
 * MaxEmojisPerRow emojis. Tapping an emoji sends an EmojiSelected event to the view model.
 */
package com.obledex.app.chat.emojis.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obledex.app.chat.R
import com.obledex.app.chat.emojis.domain.EmojiCategory
import com.obledex.app.chat.emojis.viewmodel.SelectEmojiViewModel
import com.obledex.app.compose.ui.DefaultErrorState
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel

import kotlinx.coroutines.launch

import org.koin.core.context.GlobalContext

/**
 * Used for row chunking, for padding short rows and for the section index arithmetic, so all three
 * stay in step when it changes.
 */
private const val MaxEmojisPerRow = 7

@Composable
fun SelectEmoji() {
    // Resolves the view model from the local provider, falling back to the current screen's owner.
    val parameters = arrayOf<Any?>()
    // Resolved from Koin's global context; it is needed only when no LocalViewModel is provided,
    // and for the failure message.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    val viewModel = remember(parameters) {
        val owner = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither the local
        // provider nor the screen supplies a view model.
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is itself the picker's view model is used directly; otherwise it must be a
        // NavigationViewModel, and the cast throws ClassCastException if it is neither.
        if (SelectEmojiViewModel::class.isInstance(owner)) {
            owner as SelectEmojiViewModel
        } else {
            (owner as NavigationViewModel).getViewModel(SelectEmojiViewModel::class, *parameters)
        }
    }
    // Remembered per view model so the callback keeps one identity, which keeps the remember calls
    // keyed on onEvent in EmojiSections from rerunning.
    val onEvent = remember(viewModel) { viewModel::add }
    // The view model is collected as a flow of State, with currentState shown until the first
    // emission.
    when (val state = viewModel.collectAsState(initial = viewModel.currentState).value) {
        SelectEmojiViewModel.State.Loading -> {
            // The minimum height keeps the picker from collapsing while content loads.
            Loading(modifier = Modifier.defaultMinSize(minHeight = 200.dp))
        }

        is SelectEmojiViewModel.State.Loaded -> {
            // Maps each category to the list index of its sticky header; EmojiQuickAccess uses it
            // both to scroll and to highlight.
            val sectionStartIndexes =
                rememberSectionIndexes(sections = state.sections)
            // Shared by the quick-access icons and the list, so scrolling either way is seen by
            // both.
            val listState = rememberLazyListState()
            Column {
                EmojiQuickAccess(
                    sections = state.sections,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 45.dp, bottom = 4.dp),
                    sectionIndexes = sectionStartIndexes,
                    listState = listState
                )
                EmojiSections(
                    state = state,
                    listState = listState,
                    onEvent = onEvent
                )
            }
        }

        // The error view fills the available space and is centered in it.
        SelectEmojiViewModel.State.Error -> {
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                DefaultErrorState()
            }
        }
    }
}

@Composable
private fun rememberSectionIndexes(sections: List<SelectEmojiViewModel.State.EmojiSection>): Map<EmojiCategory, Int> {
    return remember(sections) {
        // Each section takes one sticky header item followed by one item per row of emojis.
        val indexes = mutableMapOf<EmojiCategory, Int>()
        // Example: sections of 15 and 7 emojis give the first start 0, then header 1, two full
        // rows 3, one partial row 4; the second starts at 4, then 5, one full row 6, and no
        // partial row, so the map is {first: 0, second: 4}.
        var index = 0
        for (section in sections) {
            // A repeated category overwrites the earlier entry, so only its last section's start
            // is kept.
            indexes[section.category] = index
            index++
            val fullRows = section.emojis.size / MaxEmojisPerRow
            index += fullRows
            // Ceiling division: a remainder such as 15 mod 7 = 1 adds one more row item.
            if (fullRows * MaxEmojisPerRow != section.emojis.size) {
                index++
            }
        }
        indexes
    }
}

@Composable
private fun EmojiSections(
    state: SelectEmojiViewModel.State.Loaded,
    listState: LazyListState,
    onEvent: (SelectEmojiViewModel.Event) -> Unit
) {
    LazyColumn(
        state = listState,
        contentPadding = PaddingValues(bottom = 20.dp),
        content = remember<LazyListScope.() -> Unit>(state, onEvent) {
            {
                state.sections.forEach { section ->
                    stickyHeader(
                        key = section.category::class.java.simpleName
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(EloTheme.colors.baseColor)
                                .padding(start = 12.dp, top = 20.dp, bottom = 4.dp)
                        ) {
                            Text(
                                text = emojiCategoryLabel(category = section.category),
                                color = EloTheme.colors.contentColor,
                                style = EloTheme.typography.button
                            )
                        }
                    }
                    // Rows are unkeyed items, so each row's position is exactly what
                    // rememberSectionIndexes counts; for example, 15 emojis become rows of 7, 7
                    // and 1.
                    section.emojis.chunked(MaxEmojisPerRow).forEach { emojisToAdd ->
                        item {
                            FlowRow(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp),
                                horizontalArrangement = Arrangement.spacedBy(
                                    space = 15.dp,
                                    alignment = Alignment.CenterHorizontally
                                ),
                            ) {
                                emojisToAdd.forEach { emoji ->
                                    val emojiSelected = remember(onEvent, emoji) {
                                        {
                                            onEvent(
                                                SelectEmojiViewModel.Event.EmojiSelected(
                                                    emoji
                                                )
                                            )
                                        }
                                    }
                                    Emoji(
                                        emoji,
                                        Modifier
                                            .size(35.dp)
                                            .clickable(onClick = emojiSelected)
                                    )
                                }

                                // A short last row is padded with spacers the size of an emoji, so
                                // centered spacing keeps its emojis in the same columns as full
                                // rows; a row of 1 gets 6 spacers.
                                repeat(times = MaxEmojisPerRow - emojisToAdd.size) {
                                    Spacer(Modifier.size(35.dp))
                                }
                            }
                        }
                    }
                }
            }
        }
    )
}

@Composable
private fun emojiCategoryLabel(category: EmojiCategory): String {
    // Any category not listed falls to the else branch and gets the smileys-and-people label.
    return stringResource(
        id = when (category) {
            EmojiCategory.FrequentlyUsed -> R.string.emoji_category_frequently_used
            EmojiCategory.AnimalsAndNature -> R.string.emoji_category_animals_and_nature
            EmojiCategory.FoodAndDrink -> R.string.emoji_category_food_and_drink
            EmojiCategory.Activity -> R.string.emoji_category_activity
            EmojiCategory.TravelAndPlaces -> R.string.emoji_category_travel_and_places
            EmojiCategory.Objects -> R.string.emoji_category_objects
            EmojiCategory.Symbols -> R.string.emoji_category_symbols
            EmojiCategory.Flags -> R.string.emoji_category_flags
            else -> R.string.emoji_category_smileys_and_people
        }
    )
}

@Composable
private fun EmojiQuickAccess(
    sections: List<SelectEmojiViewModel.State.EmojiSection>,
    modifier: Modifier = Modifier,
    sectionIndexes: Map<EmojiCategory, Int>,
    listState: LazyListState
) {
    val coroutineScope = rememberCoroutineScope()
    FlowRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(
            space = 13.dp,
            alignment = Alignment.CenterHorizontally
        ),
    ) {
        // The index is needed to look up the next section, whose start bounds this one.
        sections.forEachIndexed { index, section ->
            val iconRes = when (section.category) {
                EmojiCategory.FrequentlyUsed -> R.drawable.icon_emoji_used
                EmojiCategory.AnimalsAndNature -> R.drawable.icon_emoji_nature
                EmojiCategory.FoodAndDrink -> R.drawable.icon_emoji_food
                EmojiCategory.Activity -> R.drawable.icon_emoji_activity
                EmojiCategory.TravelAndPlaces -> R.drawable.icon_emoji_travel
                EmojiCategory.Objects -> R.drawable.icon_emoji_objects
                EmojiCategory.Symbols -> R.drawable.icon_emoji_symbols
                EmojiCategory.Flags -> R.drawable.icon_emoji_flags
                else -> R.drawable.icon_emoji
            }

            // A section is current while the first visible item lies between its start and the next section's start.
            val isCurrentSection = remember(
                sectionIndexes,
                listState.firstVisibleItemIndex
            ) {
                val firstVisibleItemIndex = listState.firstVisibleItemIndex
                // A category missing from the map falls back to 100000, treating it as starting
                // beyond the list so its icon is not highlighted; a missing next section likewise
                // leaves the current one open-ended.
                val startsAt = sectionIndexes[section.category] ?: 100000
                if (firstVisibleItemIndex >= startsAt) {
                    // Example with starts {first: 0, second: 4} and first visible item 5: the
                    // first icon fails 5 < 4, while the second, being last, is current.
                    if (index < sections.size - 1) {
                        val endsAt =
                            sectionIndexes[sections[index + 1].category]
                                ?: 100000
                        firstVisibleItemIndex < endsAt
                    } else {
                        true
                    }
                } else false
            }

            val selectCategory: () -> Unit = remember(coroutineScope, sectionIndexes, section, listState) {
                {
                    coroutineScope.launch {
                        // scrollToItem jumps without animation to the header; a category absent
                        // from the map does nothing.
                        sectionIndexes[section.category]?.let { listState.scrollToItem(it) }
                    }
                }
            }

            // The icon carries no content description, and its tint switches to the primary color
            // for the current section.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .clickable(onClick = selectCategory),
                tint = if (isCurrentSection) EloTheme.colors.primaryColor
                else EloTheme.colors.contentColor
            )
        }
    }
}

/**
 * Draws one emoji centered in the box sized by the caller. The explicit 24sp size and line height
 * take precedence over the matching values in the h6 style.
 */
@Composable
private fun Emoji(
    emoji: String,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Text(
            text = emoji,
            fontSize = 24.sp,
            lineHeight = 24.sp,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.h6
        )
    }
}
