/*
 * Turns trophies, prize images and star ratings into asset strings by passing paths under
 * tournament/ to AssetUris.create. Trophy lookups go through two lazily built maps, one for the
 * asset path and one for a bare name, and both throw if a trophy is absent. Star images come
 * either straight from an integer or from a DailyPuzzleStar mapped to a fixed file.
 */
package com.obledex.app.feature.tournament

import com.obledex.app.feature.puzzle.domain.models.DailyPuzzleStar
import com.obledex.app.feature.tournament.domain.models.Trophy
import com.obledex.app.ui.assets.AssetUris

object TournamentUris {
    /**
     * Built on first access; Puzzle and BluePuzzle both point at daily5.webp, so they show the
     * same image.
     */
    private val trophyPaths : Map<Trophy, String> by lazy {
        mapOf(
            Trophy.FirstPlace to "tournament/trophy1.webp",
            Trophy.SecondPlace to "tournament/trophy2.webp",
            Trophy.ThirdPlace to "tournament/trophy3.webp",
            Trophy.EnteredTopTen to "tournament/trophy4.webp",
            Trophy.Puzzle to "tournament/daily5.webp",
            Trophy.BluePuzzle to "tournament/daily5.webp",
            Trophy.SilverPuzzle to "tournament/daily2.webp",
            Trophy.GoldPuzzle to "tournament/daily1.webp",
            Trophy.RubyPuzzle to "tournament/daily0.webp",
            Trophy.EnteredTopTenPuzzle to "tournament/daily4.webp"
        )
    }

    /**
     * Each value is the file name from the matching trophyPaths entry without folder or extension,
     * so both maps need the same keys and matching entries.
     */
    private val trophyNames : Map<Trophy, String> by lazy {
        mapOf(
            Trophy.FirstPlace to "trophy1",
            Trophy.SecondPlace to "trophy2",
            Trophy.ThirdPlace to "trophy3",
            Trophy.EnteredTopTen to "trophy4",
            Trophy.Puzzle to "daily5",
            Trophy.BluePuzzle to "daily5",
            Trophy.SilverPuzzle to "daily2",
            Trophy.GoldPuzzle to "daily1",
            Trophy.RubyPuzzle to "daily0",
            Trophy.EnteredTopTenPuzzle to "daily4"
        )
    }

    /**
     * requireNotNull throws IllegalArgumentException for a trophy missing from trophyPaths.
     */
    fun trophy(trophy : Trophy) : String = AssetUris.create(requireNotNull(trophyPaths[trophy]))

    fun trophyName(trophy : Trophy) : String = requireNotNull(trophyNames[trophy])

    val price1 : String = AssetUris.create("tournament/price1.webp")

    val price2 : String = AssetUris.create("tournament/price2.webp")

    val price3 : String = AssetUris.create("tournament/price3.webp")

    /**
     * No range check: star(2) gives tournament/star2.webp, and any other int, even a negative one,
     * is put into the path as is.
     */
    fun star(star : Int) : String = AssetUris.create("tournament/star$star.webp")

    /**
     * Ruby maps to star0, Gold to star1 and Silver to star2, and every other value falls through
     * to star3.
     */
    fun star(star : DailyPuzzleStar) : String = AssetUris.create(
        when (star) {
            DailyPuzzleStar.Ruby -> "tournament/star0.webp"
            DailyPuzzleStar.Gold -> "tournament/star1.webp"
            DailyPuzzleStar.Silver -> "tournament/star2.webp"
            else -> "tournament/star3.webp"
        }
    )
}
