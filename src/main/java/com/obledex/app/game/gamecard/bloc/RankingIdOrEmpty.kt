/*
 * Gives a rankings result's id, or an empty string when the id is null.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.business.ranking.RankingsResult

private data object RankingIdOrEmpty : (RankingsResult) -> String {
    override fun invoke(result: RankingsResult): String = result.id ?: ""
}
