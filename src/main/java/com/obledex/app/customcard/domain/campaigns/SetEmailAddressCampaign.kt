/*
 * Decides whether to show an email-entry card, as a one-shot check each time listen is called. It
 * launches a coroutine in the application scope and runs its checks in order, returning at the
 * first that fails. The checks are: mail address already verified, card already shown today, last
 * login missing or more than 14 days back, and fewer than 5 played games. A final random draw
 * passes about one call in five. Only when every check passes is callback(false, null) invoked.
 */
package com.obledex.app.customcard.domain.campaigns

import android.content.Context
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.customcard.CampaignData
import com.obledex.app.core.business.scoring.ScoringManager
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.datastore.DataDao
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.settings.domain.repository.MailAddressRepository
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.random.Random
import okhttp3.OkHttpClient

class SetEmailAddressCampaign(
  private val applicationScope: ApplicationScope,
  okHttpClient: OkHttpClient,
  private val settings: Settings,
  private val context: Context,
  private val jsonUtils: JsonUtils,
  private val dataDao: DataDao,
  private val actorManager: ActorManager,
  private val scoringManager: ScoringManager,
  private val mailAddressRepository: MailAddressRepository,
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
  override val url: String = "https://configuration-files.example/master/custom_cards/enterMail-cc.zip"

  override fun listen(data: CampaignData?, callback: (Boolean, Any?) -> Unit) {
    applicationScope.launch {
      val u = actorManager.actorUser()
      // A missing address or an unverified one lets the checks continue.
      if (mailAddressRepository.getMailAddress()?.verified == true) {
        // Email is verified
        return@launch
      }
      val now = EloClock.now()
      // If lastShown cannot be converted, isToday yields null, the comparison with true fails, and
      // the card stays eligible.
      if (data?.lastShown?.let { lastShown ->
          lastShown.toZonedDateTime()?.isToday(now)
        } == true) {
        // Already shown today
        return@launch
      }
      // This compares calendar days, not 24-hour spans: with now on epoch day 20000, a last login
      // on day 19985 (15 days) returns, while day 19986 (14 days) continues.
      if (u.lastLoginDate.let { lastLoginDate ->
          lastLoginDate == null || now.epochDay - lastLoginDate.toZonedDateTime().epochDay > 14
        }) {
        // Last login date is missing or more than 14 days ago
        return@launch
      }
      // Suspends until the scoring manager emits a non-null played count.
      val totalPlayedCount = scoringManager.totalPlayedCount.filterNotNull().first()
      if (totalPlayedCount < 5) {
        // Not many games played
        return@launch
      }
      // Show the campaign only in one of five cases
      if (Random.nextInt(5) != 1) {
        return@launch
      }
      // The callback runs at most once per listen call.
      callback(false, null)
    }
  }
}
