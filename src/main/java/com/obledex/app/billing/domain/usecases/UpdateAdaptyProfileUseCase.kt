/*
 * Keeps the Adapty profile in step with the signed-in user's play count and jewel balance. invoke
 * merges four flows into a (user, played count, jewels) triple and drops repeats. It waits for ten
 * quiet seconds, then pushes the latest triple through actorUpdated. It suspends while the sources
 * keep emitting, so it needs a long-lived coroutine.
 */
package com.obledex.app.billing.domain.usecases

import com.adapty.Adapty
import com.adapty.models.AdaptyProfileParameters
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlin.time.Duration.Companion.seconds

class UpdateAdaptyProfileUseCase(
    private val actorManager: ActorManager,
    private val matchManager: MatchManager,
    private val scoringManager: ScoringManager,
    private val observeAsset: ObserveAssetUseCase,
    private val buildConfig: EloBuildConfig,
) {

    private val logger: Logger = EloLogger()

    /**
     * combine emits only after every source has emitted once. The user flow skips nulls and any
     * change that keeps the same userId. The played count adds score entries to running matches,
     * so 12 entries and 2 active matches give 14.
     */
    suspend operator fun invoke() = combine(
        actorManager.actorUser.filterNotNull().distinctUntilChangedBy { it.userId },
        scoringManager.totalPlayedCount.filterNotNull(),
        matchManager.activeMatches,
        observeAsset(Asset.Jewel),
    ) { user, numScoreEntries, activeMatches, jewels ->
        Triple(user, numScoreEntries + activeMatches.size, jewels)
    }.distinctUntilChanged().debounce(10.seconds).onEach { (actor, totalPlayedCount, jewels) ->
        actorUpdated(actor, totalPlayedCount, jewels)
    }.collect()

    /**
     * Both Adapty calls report through callbacks that are not awaited, and an identify error is
     * only logged, so the profile update below is still sent.
     */
    private fun actorUpdated(actor: User, totalPlayedCount: Int, jewels: Int?) {
        logger.debug { "updating customer user ID; totalPlayedCount=$totalPlayedCount; jewels=$jewels" }

        Adapty.identify(actor.userId) { error ->
            error?.let { logger.error(it) { "unable to update customer user ID" } }
        }

        // Optional fields are set only when present: a missing first name, creation date or jewel
        // count leaves that attribute out, while the nickname is always written.
        val profileParameters = AdaptyProfileParameters.Builder().apply {
            actor.firstName?.let { withFirstName(it) }
            // the nickname is stored as "@nickname" in the last name field
            withLastName("@${actor.nickname}")

            // registration date in seconds since the epoch
            actor.creationDate?.let { creationDate ->
                withCustomAttribute("registrationDate", creationDate.time / 1000.0)
            }

            withCustomAttribute("totalPlayedCount", totalPlayedCount)
            jewels?.let { withCustomAttribute("jewels", it) }
        }.build()

        Adapty.updateProfile(profileParameters) { error ->
            error?.let { logger.error(it) { "unable to update profile" } }
        }
    }
}
