/*
 * A card-stack view model for a single blog post, whose initial state wraps that blog with
 * consumed set to false. Card events map to state flows: Consume marks the card once and reports
 * it through onConsumed. Dismiss and GotoNews hand the card back through the dismiss callback, and
 * GotoNews also opens the news screen.
 */
package com.obledex.app.feature.news.customcard.viewmodel

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.news.domain.models.Blog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

class NewsCustomCardViewModel(
    private val blog: Blog,
    private val navigator: EloNavigation,
    private val applicationScope: ApplicationScope,
    val onConsumed: () -> Unit,
    val dismiss: (NewsCustomCardViewModel) -> Unit
) : Bloc<NewsCustomCardViewModel.State, NewsCustomCardViewModel.Event>(State(blog)), CardModel {
    override val screenName: ScreenName = ScreenName.NewsCustomCard

    init {
        start()
    }

    sealed class Event {
        object Dismiss : Event()
        object GotoNews : Event()
        object Consume : Event()
    }

    data class State(
        val blog: Blog,
        val consumed: Boolean = false
    )

    /**
     * Each branch builds a cold flow, so its callbacks run only when the returned flow is
     * collected; Dismiss and GotoNews emit no new state.
     */
    override fun mapEventToState(event: NewsCustomCardViewModel.Event): Flow<State> = when (event) {
        is Event.Dismiss -> flow { dismiss(this@NewsCustomCardViewModel) }
        is Event.Consume -> flow {
            // A repeated Consume emits nothing, so onConsumed runs at most once per card.
            if (!currentState.consumed) {
                onConsumed()
                emit(currentState.copy(consumed = true))
            }
        }

        is Event.GotoNews -> flow {
            // Navigate in the application scope so it outlives this dismissed card
            applicationScope.launch {
                navigator.navigate(ScreenName.News, NewsArgs(blog.id))
            }
            // Dismissal does not wait for the launched navigation to finish.
            dismiss(this@NewsCustomCardViewModel)
        }

        else -> emptyFlow()
    }

    /**
     * Removal depends only on the flag passed in.
     */
    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        return onTopCardDown
    }
}
