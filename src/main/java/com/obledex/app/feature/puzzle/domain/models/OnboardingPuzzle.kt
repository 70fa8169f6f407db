package com.obledex.app.feature.puzzle.domain.models

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.core.business.ranking.RankingType
import com.obledex.app.feature.tournament.domain.models.PointsUnit
import com.squareup.moshi.JsonClass
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Parameters with defaults may be absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class OnboardingPuzzle(
    override val puzzleId: String,
    override val type: PuzzleType,
    override val startDate: ZonedDateTime,
    override val endDate: ZonedDateTime,
    override val gameId: String,
    override val participantCount: Int = 0,
    override val localizations: Map<String, PuzzleLocalization> = mapOf(),
    override val rankingType: RankingType = RankingType.Tournament,
    override val levels: List<Int>,
    override val levelRewards: List<Map<Asset, Long>>,
    override val retryPrice: Map<Asset, Long> = emptyAssets,
    override val lateRetryPrice: Map<Asset, Long> = emptyAssets,
    override val pointsUnit: PointsUnit = PointsUnit.Points,
    override val runCount: Int = 0,
    override val runType: PuzzleRunType? = null,
    override val tournamentId: String? = null
) : Puzzle() {

    /**
     * Starts null and only this class can assign it.
     */
    override var league: DailyPuzzleLeague? = null
        private set

    /**
     * Keeps the wall-clock time but swaps the zone, so the instant moves: 09:00 UTC becomes 09:00
     * device time, not its local equivalent.
     */
    override val localStartDate =
        this.startDate.withZoneSameLocal(ZoneId.systemDefault())

    /**
     * Shifted the same way as the start, so the window keeps its length.
     */
    override val localEndDate =
        this.endDate.withZoneSameLocal(ZoneId.systemDefault())
}
