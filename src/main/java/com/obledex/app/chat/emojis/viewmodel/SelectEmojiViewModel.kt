/*
 * Backs an emoji picker screen: it loads the emoji sections to show and records which emoji the
 * user picks. onStart reads a stored frequently used list from Settings under
 * FrequentlyUsedEmojis, puts it before the fixed Emojis categories and posts OnLoaded.
 * mapEventToState turns that into Loaded, and errors into Error. EmojiSelected updates the stored
 * usage counts, writes the pick to the destination's result and navigates back.
 */
package com.obledex.app.chat.emojis.viewmodel

import com.obledex.app.chat.domain.models.UsedEmoji
import com.obledex.app.chat.emojis.domain.EmojiCategory
import com.obledex.app.chat.emojis.domain.Emojis
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.SelectEmojiResult
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.json.serialize
import com.obledex.app.core.utils.limit

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class SelectEmojiViewModel(
    private val destination: NavigationDestination,
    private val navigator: EloNavigation,
    private val settings: Settings,
    private val jsonUtils: JsonUtils,
    private val applicationScope: ApplicationScope,
): Bloc<SelectEmojiViewModel.State, SelectEmojiViewModel.Event>(
    initialState = SelectEmojiViewModel.State.Loading
), ScreenViewModel {

    init {
        start()
    }

    override fun onError(error: Throwable) {
        // Errors are posted as an event, so they reach the UI through the same mapEventToState
        // path as loaded data.
        add(Event.OnError)
    }

    override fun onStart() {
        coroutineScope.launch {
            // Only the emoji strings are kept and the counts are dropped. The order is the stored
            // one, which the save path has already sorted by count. If nothing is stored yet, four
            // default emojis are shown.
            val frequentlyUsed = settings.getString(FrequentlyUsedEmojis)?.let {
                jsonUtils.deserialize<List<UsedEmoji>>(it)
            }?.map { emoji -> emoji.emoji } ?: listOf("👍", "❤", "😄", "😥")
            // Frequently used comes first, and the remaining categories follow in a fixed order.
            add(Event.OnLoaded(listOf(
                State.EmojiSection(EmojiCategory.FrequentlyUsed, frequentlyUsed),
                State.EmojiSection(EmojiCategory.SmileysAndPeople, Emojis.smileys),
                State.EmojiSection(EmojiCategory.AnimalsAndNature, Emojis.animalAndNature),
                State.EmojiSection(EmojiCategory.FoodAndDrink, Emojis.foodAndDrink),
                State.EmojiSection(EmojiCategory.Activity, Emojis.activity),
                State.EmojiSection(EmojiCategory.TravelAndPlaces, Emojis.places),
                State.EmojiSection(EmojiCategory.Objects, Emojis.objects),
                State.EmojiSection(EmojiCategory.Symbols, Emojis.symbols),
                State.EmojiSection(EmojiCategory.Flags, Emojis.flags),
            )))
        }
    }

    override fun mapEventToState(event: Event): Flow<State> {
        return when(event) {
            is Event.EmojiSelected -> flow {
                // Bumps the usage count of the selected emoji and keeps the 14 most used ones
                applicationScope.launch {
                    val allEmojis = settings.getString(FrequentlyUsedEmojis)?.let {
                        // Without a stored value, the same four defaults are wrapped as UsedEmoji,
                        // so a first pick is ranked against them.
                        jsonUtils.deserialize<List<UsedEmoji>?>(it)
                    } ?: listOf("👍", "❤", "😄", "😥").map { emoji -> UsedEmoji(emoji) }
                    // A new emoji starts at count 1. A known one uses incCount's result. For
                    // example, picking an emoji not in the list gives UsedEmoji(emoji, 1).
                    val usedEmoji = allEmojis.firstOrNull { emoji -> emoji.emoji == event.emoji }?.incCount()
                        ?: UsedEmoji(event.emoji, 1)
                    // The old entry is filtered out and the updated one is put in front, so each
                    // emoji is stored once. The sort is stable, so the selected emoji comes before
                    // others with an equal count, and limit(14) keeps it.
                    val frequentlyUsed = (listOf(usedEmoji) + allEmojis.filter { emoji -> emoji.emoji != event.emoji })
                        .sortedByDescending { it.count }
                        .limit(14)
                    // The update is launched and not awaited, so the result and goBack below do
                    // not wait for this write.
                    settings.putString(FrequentlyUsedEmojis, jsonUtils.serialize(frequentlyUsed))
                }
                // If the destination has no result holder, the safe call skips setting it and
                // navigation still happens.
                destination.result?.value = SelectEmojiResult(event.emoji)
                navigator.goBack(destination)
            }
            is Event.OnError -> flow {
                emit(State.Error)
            }
            is Event.OnLoaded -> flow {
                emit(State.Loaded(event.sections))
            }
            else -> emptyFlow()
        }
    }

    sealed class State {
        /**
         * EmojiSection does not extend State. It only carries one category's emojis inside Loaded
         * and OnLoaded.
         */
        data class EmojiSection(val category: EmojiCategory, val emojis: List<String>)

        object Loading : State()
        object Error : State()
        data class Loaded(val sections: List<EmojiSection>) : State()
    }

    sealed class Event {
        data class OnLoaded(val sections: List<State.EmojiSection>) : Event()
        object OnError : Event()
        data class EmojiSelected(val emoji: String) : Event()
    }

    companion object {
        /**
         * The same key is used for reading in onStart and for reading and writing on selection.
         */
        const val FrequentlyUsedEmojis = "frequently_used_emojis"
    }
}
