/*
 * Sends analytics for the signed-in user to Firebase, Facebook and Adjust by collecting several
 * flows in the injected scope from the moment the object is built. On each app resume it watches
 * login responses until one decides whether the next-day registration events apply. In parallel it
 * logs an event per newly unlocked lane and refreshes Firebase user properties on each user
 * emission. The collectors live as long as the coroutine scope, and nothing here cancels them.
 */
package com.obledex.app.feature.tracking.domain

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.User
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.Value
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.isToday
import com.obledex.app.core.utils.isYesterday
import com.obledex.app.core.utils.toZonedDateTime
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

class ActorTracking(
    private val coroutineScope: CoroutineScope,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val facebookLogger: AppEventsLogger,
    private val actorManager: ActorManager,
    private val sessionManager: SessionManager,
    private val applicationLifecycle: ApplicationLifecycle,
    private val productRepository: ProductRepository,
    private val preferencesDataStore: PreferencesDataStore,
    private val logger: Logger
) {

    /**
     * User-attribute tracking is launched first, then the login chain, then the lane watcher; each
     * is a separate collector, so none blocks the others.
     */
    init {
        trackUserAttributes()

        // Once takeWhile sees false, the whole chain completes, including the resume stream, so
        // later resumes start nothing and the registration events can fire at most once per
        // instance.
        applicationLifecycle
            .filterIsInstance<EloLifecycle.State.Resumed>()
            // flatMapLatest ensures we're only observing one loginState.
            .flatMapLatest {
                logger.debug { "onAppResumed" }
                // Each login response maps to whether login responses should still be observed.
                sessionManager.loginState.filterNotNull().map { response ->
                    logger.debug { "onLoginResponse: creationDate=${response.user.creationDate}; lastLoginDate=${response.user.lastLoginDate}" }
                    // Captured per response, so the day checks use the time the response arrived
                    // rather than the time of the resume.
                    val now = EloClock.currentTimeMillis().toZonedDateTime()

                    // Without a creation date there is nothing to track.
                    val creationDate = response.user.creationDate?.time?.toZonedDateTime() ?: return@map false
                    val lastLoginDate = response.user.lastLoginDate?.time?.toZonedDateTime()

                    // Without a last login date, keep observing.
                    if (lastLoginDate == null) {
                        return@map true
                    }

                    // Created today: keep observing.
                    if (creationDate.isToday(now)) {
                        logger.debug { "onLoginResponse: creationDate is today" }
                        return@map true
                    }

                    // Last login not on the creation day: stop this flow.
                    if (creationDate.epochDay != lastLoginDate.epochDay) {
                        logger.debug { "onLoginResponse: lastLoginDate.epochDay not creationDate.epochDay" }
                        return@map false
                    }

                    // Facebook registration
                    logger.debug { "onLoginResponse: tracking event" }
                    facebookLogger.logEvent("fb_mobile_achievement_unlocked")

                    // Adjust registration
                    Adjust.trackEvent(AdjustEvent("xc6xek"))

                    // Firebase registration
                    firebaseAnalytics.logEvent("login_after_reg_date", null)

                    // If it's the second day
                    if (creationDate.isYesterday(now)) {
                        logger.debug { "onLoginResponse: tracking D1 event" }
                        // Adjust D1
                        Adjust.trackEvent(AdjustEvent("sj8lo6"))
                        // Firebase D1
                        firebaseAnalytics.logEvent("d1_client", null)
                    }
                    // Stops after logging so the same registration events are not sent again on
                    // later login responses.
                    return@map false
                }
            }.takeWhile { shouldNotStop ->
                if (!shouldNotStop) {
                    logger.debug { "onLoginResponse: stopping" }
                }
                shouldNotStop
            }.launchIn(coroutineScope)

        coroutineScope.launch {
            // The baseline is read once before collecting, so lanes already unlocked at startup
            // produce no events; with no user or settings it starts empty.
            var unlockedLanes = actorManager.actorUser().settings?.unlockedLanes.orEmpty()
            actorManager.actorUser
                .filterNotNull()
                .map { actorUser -> actorUser.settings?.unlockedLanes.orEmpty() }
                .filter { it != unlockedLanes }
                .collect { newUnlockedLanes ->
                    val previousUnlocked = unlockedLanes
                    unlockedLanes = newUnlockedLanes
                    // Example: previous [A], new [A, B] gives [B], so one event is logged for B.
                    // Removed lanes log nothing, but they still replace the baseline.
                    val justUnlocked = newUnlockedLanes.filter { it !in previousUnlocked }
                    for (lane in justUnlocked) {
                        val bundle = Bundle()
                        bundle.putString("item_name", lane.name)
                        logger.debug { "onLaneUnlocked: $bundle" }
                        firebaseAnalytics.logEvent("unlock_lane", bundle)
                    }
                }
        }
    }

    /**
     * Logs invite discovery and pushes user properties on every non-null user emission, keeping
     * the previous invitedBy in a local captured by the collector.
     */
    private fun trackUserAttributes() {
        // Set on every emission, so each user is compared against the previous one's invitedBy.
        var previousInvitedBy: Value = Value.Uninitialized
        actorManager.actorUser.filterNotNull().onEach { actorUser ->
            if (previousInvitedBy.isInitialized()) {
                // Log only when a not-null invitedBy appears while the previous value was null.
                val isInviteDiscovery =
                    actorUser.invitedBy != null &&
                        ((previousInvitedBy as? Value.Data<*>)?.item as? String) == null

                if (isInviteDiscovery) {
                    logger.debug { "onInvitedByUser" }
                    firebaseAnalytics.logEvent("invited_by_user", null)
                }
            }
            previousInvitedBy = Value.Data(actorUser.invitedBy)

            // Called inside onEach, so the next user emission waits until the holdings lookup and
            // property updates finish.
            updateUserAttributes(actorUser)
        }.launchIn(coroutineScope)
    }

    /**
     * Recomputes the premium, ad-free and migration properties from the given user and the current
     * holdings.
     */
    private suspend fun updateUserAttributes(actorUser: User) {
        val holdings = productRepository.getHoldings()
        val adFreeTime = holdings.firstOrNull { holding -> holding.asset == Asset.AdFree }

        // The ad-free period is treated as the holding date plus count in milliseconds. Example:
        // date 1000, count 500: now 1200 gives true and now 1600 gives false. With no AdFree
        // holding or no date, the result is false.
        val adFree = adFreeTime?.date != null &&
          adFreeTime != null &&
          EloClock.currentTimeMillis() < adFreeTime.date!!.time + adFreeTime.count
        firebaseAnalytics.setUserProperty("premium", actorUser.premium.asString())
        firebaseAnalytics.setUserProperty("ad_free", adFree.asString())
        val elo1Migrated = actorUser.elo1MigrationDate != null
        firebaseAnalytics.setUserProperty("elo1_migrated", elo1Migrated.asString())
    }

    fun dispose() {
    }
}
