/*
 * Decides when the app-rating card may be offered. `listen` first rejects campaign data that is
 * already consumed or was shown within 14 days. It then launches a coroutine in the application
 * scope that stops for users whose account is 30 or more days old. Otherwise it waits for the
 * first match event that `isTrigger` accepts, and then invokes the callback with `false` and
 * `null`. `isTrigger` reduces an event to its matches and passes each one to `testMatch` together
 * with the stored user id.
 */
package com.obledex.app.customcard.domain.campaigns

import android.content.Context

import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.business.scoring.absScoring
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.application.actorUser

import kotlin.time.Duration.Companion.days

import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

internal class AppRatingCampaign(
    private val applicationScope: ApplicationScope,
    private val okHttpClient: OkHttpClient,
    private val settings: Settings,
    private val context: Context,
    private val jsonUtils: JsonUtils,
    private val dataDao: DataDao,
    private val actorManager: ActorManager,
    private val matchManager: MatchManager,
    private val scoringManager: ScoringManager,
    deepLinkHandler: DeepLinkHandler,
    eloActivity: EloActivity,
    cardStack: CardStack,
) : AbstractSdkBridgeCampaign(
    applicationScope = applicationScope,
    okHttpClient = okHttpClient,
    context = context,
    jsonUtils = jsonUtils,
    dataDao = dataDao,
    actorManager = actorManager,
    deepLinkHandler = deepLinkHandler,
    eloActivity = eloActivity,
    cardStack = cardStack,
) {
    private val logger: Logger = EloLogger()

    override val url = "https://config-files.example/master/custom_cards/apprating-cc.zip"

    /**
     * A null `data` skips both checks, so a campaign with no record always starts listening.
     */
    override fun listen(data: CampaignData?, callback: (isPublishable: Boolean, variant: Any?) -> Unit) {
        // For example, if `lastShown` was 10 days ago, 10 < 14 and listening is skipped. At 15
        // days, it proceeds.
        if (data != null) {
            // Once you've opened it, we don't re-open
            if (data.lastConsumed) {
                logger.debug { "skip listen; already consumed" }
                return
            }

            // If you've seen it in the last 2 weeks - we don't re-open
            if (EloClock.currentTimeMillis() - data.lastShown.time < 14.days.inWholeMilliseconds) {
                logger.debug { "skip listen; last shown less than 14 days ago" }
                return
            }
        }

        logger.debug { "start listening" }

        // `launch` returns at once, so `listen` never waits for the trigger. The callback runs
        // later, in the coroutine.
        applicationScope.launch {
            val user = actorManager.actorUser()

            // Trigger for New Users
            val creationDate = user.creationDate
            // A null `creationDate` is not filtered, so such users still listen. An account
            // created 29 days ago continues, while one created 30 days ago stops here.
            if (creationDate != null) {
                if (EloClock.currentTimeMillis() - creationDate.time >= 30.days.inWholeMilliseconds) return@launch
            }

            // Listen to any games
            val matchEvent = matchManager.events.firstOrNull { event ->
                isTrigger(event)
            } ?: return@launch

            // Execute Callback
            callback(false, null)
        }
    }

    /**
     * Returns false for a null event, for any event other than `MatchUpdated`, and whenever
     * `settings.userId` is null.
     */
    internal suspend fun isTrigger(event: MatchEvent?): Boolean {
        val matches = when (event) {
            is MatchEvent.MatchUpdated -> listOf(event.match)
            else -> emptyList()
        }

        val actorUserId = settings.userId ?: return false
        if (matches.isEmpty()) return false

        // True as soon as any match passes, so later matches are not tested.
        for (match in matches) {
            if (testMatch(actorUserId, match)) return true
        }
        return false
    }

    private suspend fun testMatch(
        actorUserId: String,
        match: Match,
    ): Boolean {
        if (match.round < 3) return false // minimum 3 rounds
        if (match.finished) return false // not for finished games
        if (match.isActive(actorUserId)) return false // not for active games

        val scoring = scoringManager.absScoring(actorUserId)
        // A missing scoring or statistic counts as 0, which fails the threshold. A total of 29 is
        // rejected and 30 is accepted.
        val statistic = scoring?.statistic?.total ?: 0
        if (statistic < 30) return false // minimum statistic total of 30

        return true
    }
}
