/*
 * Pairs a ladder id with a ranking type; equality compares both fields.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.ranking.RankingType

data class LadderArgs(
    val ladderId: String,
    val rankingType: RankingType,
)
