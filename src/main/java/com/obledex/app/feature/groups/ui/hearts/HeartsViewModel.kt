/*
 * Loads news for the default locale, keeps only blogs with a charity tag, maps them to NewsItem
 * values and publishes them in a Loaded state. State starts as Loading. Changes go through
 * mapUpdateStateEvent, which wraps a state callback in an UpdateState event. mapEventToState adds
 * no states of its own.
 */
package com.obledex.app.feature.groups.ui.hearts

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.news.domain.models.NewsItem
import com.obledex.app.feature.news.domain.repository.NewsManager
import com.obledex.app.feature.news.mappers.NewsItemMapper
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

class HeartsViewModel(
    private val newsManager: NewsManager,
    private val mapNewsItems: NewsItemMapper,
) : Bloc<HeartsViewModel.State, HeartsViewModel.Event>(
    initialState = HeartsViewModel.State.Loading,
), ScreenViewModel {
    /**
     * Calls start during construction; both constructor properties are already set at this point.
     */
    init {
        start()
    }

    override fun onStart() {
        coroutineScope.launch {
            // Only blogs tagged as charity are shown
            val blogs = newsManager.listNews(Locale.getDefault())
                .filter { blog -> blog.tags.any { tag -> tag.equals("charity", ignoreCase = true) } }
            // If no blog matches, the mapper gets an empty list and Loaded is still published.
            val news = mapNewsItems(blogs)

            // The callback ignores the previous state, with heartCount fixed at 0 and
            // dailyVideoConsumed at false, so it replaces whatever state is current.
            updateState { State.Loaded(0, false, news) }
        }
    }

    override fun mapUpdateStateEvent(callback: suspend (State) -> State?): Event =
        Event.UpdateState(callback)

    /**
     * Returns an empty flow, so no event produces a new state here.
     */
    override fun mapEventToState(event: Event): Flow<State> {
        return emptyFlow()
    }

    sealed class State {
        object Loading : State()

        data class Loaded(
            val heartCount: Int,
            val dailyVideoConsumed: Boolean,
            val news: List<NewsItem> = emptyList(),
        ) : State()
    }

    sealed class Event {
        data class UpdateState(override val callback: suspend (State) -> State?) : Event(), UpdateStateEvent<State>
    }
}
