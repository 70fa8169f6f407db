package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.MatchOffer

/**
 * Only the creator can start it, and only when at least minPlayerCount players have joined and it
 * hasn't started yet.
 */
fun MatchOffer.isStartableByActor(actorUserId: String?): Boolean = actorUserId == creatorId && ((players.size) >= minPlayerCount) && !started
