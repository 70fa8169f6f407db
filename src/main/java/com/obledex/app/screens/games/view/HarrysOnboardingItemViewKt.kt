/*
 * Maps an onboarding stage to the animation script names that `HarrysOnboardingItemView` plays.
 * The two bookmark stages get the plain Hello scripts, and introduction stages get a single random
 * clip. Unlock and finish stages get a random Happy variant, and any other stage gets no scripts.
 * Because of the random choices, repeated calls for the same stage can return different lists.
 */
package com.obledex.app.screens.games.view

import com.obledex.app.screens.games.model.OnboardingStage
import kotlin.random.Random

internal fun OnboardingStage.scripts(): List<String> {
    return if (this == OnboardingStage.SetFirstBookmark || this == OnboardingStage.SetSecondBookmark) {
        HarrysOnboardingAnimationScript.Hello.scripts(null)
    } else if (
        this is OnboardingStage.PoolpartyIntroduction ||
        this is OnboardingStage.PoolpartyIntroductionContainingOwn ||
        this is OnboardingStage.ThirdBookmarkIntroduction ||
        this == OnboardingStage.PremiumIntroduction ||
        this is OnboardingStage.InviteFriends ||
        this is OnboardingStage.FriendsIntroduction
    ) {
        // Picks one of three Talk variants. The Hello "waving" scripts and that variant are pooled
        // and one entry is drawn, so the result always has one element; with 2 plus 3 entries,
        // each has a 1 in 5 chance.
        val index = Random.nextInt(3)
        listOf(
            buildList {
                addAll(HarrysOnboardingAnimationScript.Hello.scripts(listOf("waving")))
                addAll(HarrysOnboardingAnimationScript.Talk.scripts(index))
            }.random(),
        )
    } else if (
        this is OnboardingStage.UnlockThirdBookmark ||
        this is OnboardingStage.UnlockPremium ||
        this is OnboardingStage.UnlockFriends ||
        this is OnboardingStage.UnlockGameOfTheWeek ||
        this == OnboardingStage.FinishedOnboarding
    ) {
        HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(3))
    } else {
        // Any other stage yields no scripts.
        emptyList()
    }
}
