/*
 * Defines the contract for joining a given pool match, which yields a MatchContext or null.
 */
package com.obledex.app.feature.poolmatches.domain.usecases

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.feature.poolmatches.domain.models.PlayablePoolMatch

interface JoinPoolMatchUseCase {
    suspend operator fun invoke(poolMatch: PlayablePoolMatch): MatchContext?
}
