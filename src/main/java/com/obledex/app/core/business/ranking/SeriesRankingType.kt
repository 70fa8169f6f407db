/*
 * Defines a closed set of ranking kinds, each a singleton whose name is its own spelling, and a
 * parse function that maps a string back to the matching object.
 */
package com.obledex.app.core.business.ranking

import com.obledex.app.core.json.EnumClass

sealed class SeriesRankingType constructor(override val name: String) : EnumClass {
    public object ScoreMax : SeriesRankingType("ScoreMax")
    public object ScoreMin : SeriesRankingType("ScoreMin")
    public object HighscoreMax : SeriesRankingType("HighscoreMax")
    public object HighscoreMin : SeriesRankingType("HighscoreMin")
    public object Win : SeriesRankingType("Win")

    companion object {
        /**
         * Matching is exact and case-sensitive; null or any other string returns null instead of
         * throwing.
         */
        public fun parse(ranking: String?): SeriesRankingType? {
            return when (ranking) {
                ScoreMax.name -> ScoreMax
                ScoreMin.name -> ScoreMin
                HighscoreMax.name -> HighscoreMax
                HighscoreMin.name -> HighscoreMin
                Win.name -> Win
                else -> null
            }
        }
    }
}
