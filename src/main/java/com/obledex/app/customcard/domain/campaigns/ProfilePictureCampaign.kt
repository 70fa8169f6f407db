/*
 * Decides when to offer a profile-picture prompt card. listen returns at once if the card was
 * shown less than 10 days ago. Otherwise it launches a coroutine in the application scope. That
 * coroutine stops if the user's avatar is already custom, and otherwise waits on match events
 * until isTrigger accepts one. isTrigger requires a finished match update, at least 6 played games
 * and a still-default avatar. When an event passes, callback(false, null) is invoked once; if the
 * event flow ends first, it is never invoked.
 */
package com.obledex.app.customcard.domain.campaigns

import android.content.Context
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient

class ProfilePictureCampaign(
  private val applicationScope: ApplicationScope,
  private val okHttpClient: OkHttpClient,
  private val context: Context,
  private val jsonUtils: JsonUtils,
  private val dataDao: DataDao,
  private val actorManager: ActorManager,
  private val matchManager: MatchManager,
  private val scoringManager: ScoringManager,
  deepLinkHandler: DeepLinkHandler,
  eloActivity: EloActivity,
  cardStack: CardStack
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

  override val url: String = "https://configuration-files.example/master/custom_cards/uploadProfilePicture-cc.zip"

  override fun listen(data: CampaignData?, callback: (Boolean, Any?) -> Unit) {
    // The limit is 10 * 24 * 3600 * 1000 = 864,000,000 ms, so a card shown 9 days ago (777,600,000
    // ms) skips listening; null data starts listening.
    if (data != null && EloClock.currentTimeMillis() - data.lastShown.time < 10 * 24 * 3600L * 1000L) {
      logger.debug { "skip listen; last shown less than 10 days ago" }
      return
    }
    logger.debug { "start listening" }
    applicationScope.launch {
      val u = actorManager.actorUser()
      if (!DefaultAvatarUrls.isDefaultAvatarUrl(u.avatarURL)) {
        // User already has a custom profile picture
        logger.debug { "skip listen; already custom profile picture" }
        return@launch
      }
      // Collection suspends until an event passes isTrigger and then stops; null appears only if
      // the flow completes without one.
      val matchEvent = matchManager.events.firstOrNull { e -> isTrigger(e) }
      if (matchEvent == null) {
        return@launch
      }
      callback(false, null)
    }
  }

  private suspend fun isTrigger(e: MatchEvent): Boolean {
    val matchUpdated = e as? MatchEvent.MatchUpdated
    // Any event other than MatchUpdated yields an empty list, so the any() check below is false.
    val finished = matchUpdated?.let { listOf(it.match) } ?: emptyList()
    if (!finished.any { match -> match.finished }) {
      // No match is finished
      return false
    }
    // Suspends the trigger check until the scoring manager emits a non-null count.
    val totalPlayedCount = scoringManager.totalPlayedCount.filterNotNull().first()
    // For example, 5 played games rejects the event and 6 lets the check continue.
    if (totalPlayedCount < 6) {
      // Not many games played
      return false
    }
    val avatarURL = actorManager.actorUser().avatarURL
    // The avatar is checked again here because it may have changed while events were awaited; a
    // null URL counts as default.
    if (avatarURL != null && !DefaultAvatarUrls.isDefaultAvatarUrl(avatarURL)) {
      // User isn't using default avatar
      return false
    }
    return true
  }
}
