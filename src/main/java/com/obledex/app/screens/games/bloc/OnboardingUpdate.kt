/*
 * Builds an update that replaces any prior state, including null, with onboarding for the given
 * stage and user.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.user.User
import com.obledex.app.screens.games.model.OnboardingStage

private fun onboardingUpdate(
    stage: OnboardingStage,
    user: User,
): suspend (GamesState?) -> (GamesState) = {
    GamesState.Onboarding(
        stage = stage,
        user = user,
    )
}
