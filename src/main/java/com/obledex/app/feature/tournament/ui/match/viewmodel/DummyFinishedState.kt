/*
 * Supplies a state transformer that swaps any match state for a fixed finished result. It is built
 * from a test match context, an actor and a tournament. It never reads the incoming state, so it
 * can be applied at any point to show a finished screen with canned scores.
 */
package com.obledex.app.feature.tournament.ui.match.viewmodel

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.AssetPrice
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.Range
import com.obledex.app.feature.puzzle.domain.models.TestMatchContext
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores
import com.obledex.app.feature.tournament.domain.models.TournamentMatchScores.MatchResult
import com.obledex.app.feature.tournament.ui.match.viewmodel.TournamentMatchViewModel.State

internal class DummyFinishedState(
    private val tournament: Tournament,
    private val matchContext: TestMatchContext,
    private val actor: User,
    private val theTournament: Tournament,
) : suspend (State) -> State {

    /**
     * The incoming state is ignored, so every call yields an equal Finished value: the
     * constructor's context, actor and theTournament plus fixed regular scores, a false flag and a
     * price of one Asset.Unavailable.
     */
    override suspend fun invoke(state: State): State = State.Finished(
        matchContext,
        actor,
        theTournament,
        null,
        null,
        TournamentMatchScores.Regular(
            MatchResult.Won,
            1,
            -4,
            Range(100, 200),
            100,
            100,
            100,
            true,
            2,
        ),
        false,
        AssetPrice(
            asset = Asset.Unavailable,
            amount = 1,
        ),
    )

}
