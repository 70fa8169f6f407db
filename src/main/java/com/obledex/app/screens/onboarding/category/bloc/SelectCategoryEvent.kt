/*
 * Lists the inputs of category onboarding: a picked social category or game genre, plus the
 * data-free suggestions-created and finished steps.
 */
package com.obledex.app.screens.onboarding.category.bloc

import com.obledex.app.core.business.gamepackage.GameGenre

sealed class SelectCategoryEvent {
    data class SocialCategorySelected(val category: SocialCategory) : SelectCategoryEvent()

    data class GameGenreSelected(val genre: GameGenre) : SelectCategoryEvent()

    object SuggestionsCreated : SelectCategoryEvent()

    object Finished : SelectCategoryEvent()
}
