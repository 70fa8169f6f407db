/*
 * Turns remote tournament records into domain Tournament values for a given user. Only regular
 * tournaments convert. Nullable prices and the first three rewards fall back to emptyAssets, while
 * rewardTop10Percent and the other fields copy as they are. Localizations and schedule config are
 * rebuilt by two private helpers that keep a null input as null.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.billing.domain.models.emptyAssets
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.obledex.app.feature.tournament.domain.models.Tournament

/**
 * Holds no state, so one instance can convert any number of tournaments for different actors.
 */
class TournamentConverter {
    /**
     * Only the exact, case-sensitive type "Regular" maps; any other type yields null. actorJoined is
     * true only when actorUserId appears in participantUserIds.
     */
    fun fromRemoteToLocal(tournament: RemoteTournament, actorUserId: String): Tournament? = when (tournament.type) {
        "Regular" -> Tournament.Regular(
            tournamentId = tournament.tournamentId,
            startDate = tournament.startDate,
            endDate = tournament.endDate,
            gameId = tournament.gameId,
            region = tournament.region,
            language = tournament.language,
            entrancePrice = tournament.entrancePrice ?: emptyAssets,
            participantCount = tournament.participantCount,
            participantUserIds = tournament.participantUserIds,
            finished = tournament.finished,
            winPoints = tournament.winPoints,
            tiePoints = tournament.tiePoints,
            losePoints = tournament.losePoints,
            localizations = mapRemoteLocalizations(tournament.localizations),
            playerCount = tournament.playerCount,
            scheduleConfig = mapRemoteScheduleConfig(tournament.scheduleConfig),
            matchStartsPerRun = tournament.matchStartsPerRun,
            rankingType = tournament.rankingType,
            actorJoined = tournament.participantUserIds.contains(actorUserId),
            minPoints = tournament.minPoints,
            buyInPrice = tournament.buyInPrice ?: emptyAssets,
            onFirePrice = tournament.onFirePrice ?: emptyAssets,
            rewardFirst = tournament.rewardFirst ?: emptyAssets,
            rewardSecond = tournament.rewardSecond ?: emptyAssets,
            rewardThird = tournament.rewardThird ?: emptyAssets,
            rewardTop10Percent = tournament.rewardTop10Percent,
            topPointsLimit = tournament.topPointsLimit
        )
        else -> null
    }

    /** Maps remote localization map to domain map. */
    private fun mapRemoteLocalizations(remote: Map<String, RemoteTournament.Localization>?): Map<String, Tournament.Localization>? {
        // mapValues keeps every locale key and copies promotion and description into the domain
        // type; an empty map gives an empty map and a null map gives null.
        return remote?.mapValues { (_, loc) ->
            Tournament.Localization(promotion = loc.promotion, description = loc.description)
        }
    }

    private fun mapRemoteScheduleConfig(remote: RemoteTournament.ScheduleConfig?): Tournament.ScheduleConfig? {
        // A null schedule config stays null; otherwise both times, which may themselves be null,
        // copy across.
        return remote?.let {
            Tournament.ScheduleConfig(startTime = it.startTime, endTime = it.endTime)
        }
    }
}
