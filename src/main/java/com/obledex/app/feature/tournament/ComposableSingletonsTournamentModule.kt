/*
 * Holds one stored lambda per tournament screen, and each lambda calls a single composable with no
 * arguments and draws nothing else. Because the lambdas are vals of an object, every read of a
 * property returns the same lambda instance rather than a new one per composition. The object is
 * internal, so only code in the same Kotlin module can reach it.
 */
package com.obledex.app.feature.tournament

import androidx.compose.runtime.Composable
import com.obledex.app.feature.tournament.ui.buyonfire.BuyOnFire
import com.obledex.app.feature.tournament.ui.finished.TournamentFinished
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatch
import com.obledex.app.feature.tournament.ui.match.ui.TournamentMatchTest
import com.obledex.app.feature.tournament.ui.noopponent.TournamentNoOpponent
import com.obledex.app.feature.tournament.ui.rankings.TournamentRankings
import com.obledex.app.feature.tournament.ui.share.ShareTournament
import com.obledex.app.feature.tournament.ui.startsreminder.TournamentStartsReminder
import com.obledex.app.feature.tournament.ui.tournament.ui.Tournament
import com.obledex.app.feature.tournament.ui.tournamentlist.TournamentList
import com.obledex.app.feature.tournament.ui.tournaments.ui.Tournaments
import com.obledex.app.feature.tournament.ui.trophies.TournamentTrophies

internal object ComposableSingletonsTournamentModule {

    /**
     * Every property has the same shape, a zero-argument composable lambda wrapping one call, so
     * adding a screen means adding one more val of this form.
     */
    val tournamentMatch : @Composable () -> Unit = {
        TournamentMatch()
    }

    val tournamentMatchTest : @Composable () -> Unit = {
        TournamentMatchTest()
    }

    val tournaments : @Composable () -> Unit = {
        Tournaments()
    }

    val tournament : @Composable () -> Unit = {
        Tournament()
    }

    val tournamentRankings : @Composable () -> Unit = {
        TournamentRankings()
    }

    val tournamentNoOpponent : @Composable () -> Unit = {
        TournamentNoOpponent()
    }

    val tournamentFinished : @Composable () -> Unit = {
        TournamentFinished()
    }

    val tournamentTrophies : @Composable () -> Unit = {
        TournamentTrophies()
    }

    val tournamentStartsReminder : @Composable () -> Unit = {
        TournamentStartsReminder()
    }

    val shareTournament : @Composable () -> Unit = {
        ShareTournament()
    }

    val buyOnFire : @Composable () -> Unit = {
        BuyOnFire()
    }

    val tournamentList : @Composable () -> Unit = {
        TournamentList()
    }
}
