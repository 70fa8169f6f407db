/*
 * Builds the funding progress for the current support project from the remote support
 * configuration, the hearts count and the user's access status. It returns null early, before
 * querying either repository, when support is disabled or no project is set.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.FundingProgress
import com.obledex.app.billing.domain.repository.HeartsRepository
import com.obledex.app.billing.domain.repository.ProductRepository

class GetFundingProgressUseCase(
    private val getSupportSubscriptionConfiguration: GetSupportSubscriptionConfigurationUseCase,
    private val heartsRepository: HeartsRepository,
    private val productRepository: ProductRepository,
) {

    /**
     * Computes the funding progress of the current support project, or null when
     * support is disabled or there is no current project.
     */
    suspend operator fun invoke(): FundingProgress? {
        val configuration = getSupportSubscriptionConfiguration()

        if (!configuration.enabled) return null

        val currentProject = configuration.currentSupportProject ?: return null

        val heartsCount = heartsRepository.getCount()
        // The goal is the width of the project's counter window; for example, a window starting at
        // 1000 and ending at 5000 gives a goal of 4000.
        val heartsTotalGoal = currentProject.heartCounter.endsAtCents - currentProject.heartCounter.startsAtCents
        val accessStatus = productRepository.queryAccessStatus().takeIf { it.isActive }
        // An inactive or missing access status falls back to Premium.
        val accessLevel = accessStatus?.level ?: AccessLevel.Premium

        // Progress is the count past the window start, clamped to 0..goal: with the window above,
        // a count of 3000 gives 2000, 500 gives 0 and 6000 gives 4000. coerceIn throws if
        // endsAtCents is below startsAtCents.
        return FundingProgress(
            currentCents = (heartsCount - currentProject.heartCounter.startsAtCents)
                .coerceIn(0, heartsTotalGoal),
            targetCents = heartsTotalGoal,
            iconImageURL = currentProject.iconImageURL,
            detailsURL = currentProject.detailsURL?.takeIf { it.isNotBlank() },
            // Keyed by language; support subscriptions get a ":support" suffix
            localizations = currentProject.localizations.associateBy { localization ->
                if (localization.subscriptionType == "support") {
                    "${localization.language}:support"
                } else {
                    // associateBy keeps the last localization when two share a key.
                    localization.language
                }
            },
            accessLevel = accessLevel,
        )
    }
}
