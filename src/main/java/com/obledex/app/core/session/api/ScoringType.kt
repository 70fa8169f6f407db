package com.obledex.app.core.session.api

import com.obledex.app.core.json.EnumClass

/**
 * Models scoring types as a closed set of singletons plus Unknown, which keeps an unrecognised
 * name instead of failing. valueOf matches names exactly and case-sensitively, so "elo" yields
 * Unknown("elo").
 */
public sealed class ScoringType(public override val name: String) : EnumClass {
  public data object Elo : ScoringType("Elo")

  public data object HighscoreMax : ScoringType("HighscoreMax")

  public data object HighscoreMin : ScoringType("HighscoreMin")

  public data object Streak : ScoringType("Streak")

  public data object Sum : ScoringType("Sum")

  public data object Tournament : ScoringType("Tournament")

  /**
   * Unknown is a plain class rather than a data object, so two Unknown values with the same name
   * are not equal.
   */
  public class Unknown(name: String) : ScoringType(name)

  public override fun compareTo(other: EnumClass): Int = super.compareTo(other)

  public override fun toString(): String = name

  public companion object {
    public const val DEFAULT_ELO_SCORE: Int = 1200

    public fun valueOf(
      name: String
    ): ScoringType = when (name) {
        Elo.name -> Elo
        HighscoreMax.name -> HighscoreMax
        HighscoreMin.name -> HighscoreMin
        Sum.name -> Sum
        Tournament.name -> Tournament
        Streak.name -> Streak
        else -> Unknown(name)
    }
  }
}
