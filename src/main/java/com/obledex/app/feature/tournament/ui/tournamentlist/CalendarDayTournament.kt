package com.obledex.app.feature.tournament.ui.tournamentlist

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.tournament.domain.models.Tournament

/**
 * A tournament of a calendar day together with its game package.
 */
data class CalendarDayTournament(val tournament: Tournament.Regular, val gamePackage: GamePackage)
