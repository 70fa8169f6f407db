/*
 * Models the replace-bookmark screen as a sealed set of states: Loading and Error carry no data,
 * Replace holds the entries a user can pick from, and Replaced records the resulting game and
 * bookmark.
 */
package com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc

import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.GameBookmark
import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.Scoring

internal sealed class ReplaceGameBookmarkState {

    object Loading : ReplaceGameBookmarkState()

    object Error : ReplaceGameBookmarkState()

    /**
     * replacing defaults to null, so a newly built Replace has no entry marked as in progress.
     */
    data class Replace(
        val actor: User,
        val bookmarks: List<Bookmark>,
        val unusedBookmark: Bookmark?,
        val favoredGame: GamePackage,
        val gameOfTheWeek: GameOfTheWeek?,
        val replacing: Int? = null
    ) : ReplaceGameBookmarkState()

    data class Replaced(
        val actor: User,
        val game: GamePackage,
        val bookmark: GameBookmark
    ) : ReplaceGameBookmarkState()

    /**
     * When no price is passed, a Cost.Price supplies its own price, while any other cost or a null
     * cost leaves price null.
     */
    data class Bookmark(
        val index: Int,
        val gamePackage: GamePackage,
        val cost: Cost?,
        val scoring: Scoring?,
        // Defaults to the price of a priced cost
        val price: AssetPrice? = (cost as? Cost.Price)?.price
    ) {
        /**
         * Computed once at construction: a null scoring or statistic gives 0, and a statistic
         * total of 12 gives 12.
         */
        val playCount: Int = scoring?.statistic?.total ?: 0
    }

}
