/*
 * Defines the fixed set of ranking kinds, each tied to a ScoringType except Match, and maps loose
 * ranking strings onto one of them.
 */
package com.obledex.app.core.business.ranking

import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.session.api.ScoringType
import java.util.Locale

sealed class RankingType(override val name: String, val scoringType: ScoringType?) : EnumClass {

    object Elo : RankingType("Elo", ScoringType.Elo)
    object HighscoreMin : RankingType("HighscoreMin", ScoringType.HighscoreMin)
    object HighscoreMax : RankingType("HighscoreMax", ScoringType.HighscoreMax)
    object Sum : RankingType("Sum", ScoringType.Sum)
    object Match : RankingType("Match", null)
    object Tournament : RankingType("Tournament", ScoringType.Tournament)

    override fun compareTo(ec: EnumClass): Int {
        return super<EnumClass>.compareTo(ec)
    }

    /**
     * Prints the object's class name, e.g. HighscoreMin, which here equals name.
     */
    override fun toString(): String = javaClass.simpleName

    companion object {
        /**
         * Exact, case-sensitive names are tried first. Otherwise the string is lowercased with the
         * default locale and matched against aliases, and null or unknown values fall back to Elo.
         */
        fun parse(ranking: String?, highscore: String?): RankingType {
          val locale = Locale.getDefault()
          // highscore is read only for the "sum" or "score" aliases: parse("score", "MAX") gives
          // HighscoreMax, but parse("Sum", "min") gives Sum because the exact match comes first.
          return when {
            ranking == Elo.name -> Elo
            ranking == HighscoreMax.name -> HighscoreMax
            ranking == HighscoreMin.name -> HighscoreMin
            ranking == Sum.name -> Sum
            ranking == Match.name -> Match
            ranking == Tournament.name -> Tournament
            else -> when (ranking?.lowercase(locale)) {
              "highscoremax" -> HighscoreMax
              "highscoremin" -> HighscoreMin
              "tournament" -> Tournament
              "highscore_max" -> HighscoreMax
              "highscore_min" -> HighscoreMin
              "highscore" -> HighscoreMax
              "elo" -> Elo
              "sum", "score" -> when (highscore?.lowercase(locale)) {
                "min" -> HighscoreMin
                "max" -> HighscoreMax
                else -> Sum
              }
              "match" -> Match
              else -> Elo
            }
          }
        }
    }
}
