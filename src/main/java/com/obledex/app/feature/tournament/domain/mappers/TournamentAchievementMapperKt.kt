/*
 * Maps achievement names to trophy kinds.
 */
@file:JvmName("TournamentAchievementMapperKt")

package com.obledex.app.feature.tournament.domain.mappers

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.feature.tournament.domain.models.Trophy

/**
 * Both top-points and top-10-percent names become EnteredTopTen; any other name gives null.
 */
val Achievement.trophy
    get() = when (name) {
        "tournament_leaderboard_topPoints" -> Trophy.EnteredTopTen
        "tournament_leaderboard_top10percent" -> Trophy.EnteredTopTen
        "tournament_leaderboard_1" -> Trophy.FirstPlace
        "tournament_leaderboard_2" -> Trophy.SecondPlace
        "tournament_leaderboard_3" -> Trophy.ThirdPlace
        else -> null
    }
