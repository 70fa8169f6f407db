/*
 * Watches the jewel balance and treats each drop as spending, adding it to a total kept in the
 * preferences store. The in-memory last balance turns each emission into a change, while the
 * stored total survives restarts. That stored total decides both the milestone reports and when
 * observation ends. Collection starts on construction in the given scope.
 */
package com.obledex.app.feature.tracking.domain

import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.logging.Logger
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlin.math.abs

/**
 * Keeps a persisted running total of jewels spent, reports each first crossing of 100 and 400, and
 * sends every spend to Facebook until the total reaches 400.
 */
class JewelsTracking(
    private val observeAssets: ObserveAssetUseCase,
    private val preferencesDataStore: PreferencesDataStore,
    coroutineScope: CoroutineScope,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val facebookLogger: AppEventsLogger,
    private val logger: Logger,
) {
    private val consumedJewelsKey = intPreferencesKey(name = "consumed_jewels")

    /**
     * Last balance seen. Starting at 0 means a non-negative first balance gives a non-negative
     * change and only sets the baseline, so jewels held at startup are not counted as spent.
     */
    private var currentJewels = 0

    fun dispose() {
    }

    init {
        // The emission that carries the total to 400 or beyond is still handled in full. Only the
        // next emission ends the flow.
        observeAssets(Asset.Jewel)
            .filterNotNull()
            // stop observing once the last milestone has been reached
            .takeWhile {
                (preferencesDataStore.data.first()[consumedJewelsKey] ?: 0) < 400
            }
            .onEach { jewels ->
                val delta = jewels - currentJewels
                currentJewels = jewels

                // Rises and unchanged balances are skipped, but only after the baseline update
                // above.
                if (delta >= 0) return@onEach
                val (current, new) = preferencesDataStore.data.first().let {
                    val current = it[consumedJewelsKey] ?: 0
                    // The change is negative here, so subtracting it adds the amount spent.
                    // Example: stored 90 and balance 50 to 30 give a change of -20 and a new total
                    // of 110.
                    current to current - delta
                }
                logger.debug { "onJewelsConsumed: ${-delta} ($current -> $new)" }

                // Fires only when this spend crosses 100, so a total already past 100 never
                // repeats it. In the example, 90 to 110 fires here.
                if (current < 100 && new >= 100) {
                    logger.info { "tracking \"first_jewels_consumed_100\"" }
                    firebaseAnalytics.logEvent("first_jewels_consumed_100", null)

                    val event = AdjustEvent("ADJUST_EVENT_TOKEN_100")
                    Adjust.trackEvent(event)
                }

                // One spend can cross both thresholds; for example, 90 to 420 sends both events.
                if (current < 400 && new >= 400) {
                    logger.info { "tracking \"first_jewels_consumed_400\"" }
                    firebaseAnalytics.logEvent("first_jewels_consumed_400", null)

                    val event = AdjustEvent("ADJUST_EVENT_TOKEN_400")
                    Adjust.trackEvent(event)
                }

                val bundle = Bundle()
                bundle.putInt("valueToSum", abs(delta))
                facebookLogger.logEvent("fb_mobile_spent_credits", bundle)

                // Written after reporting, so the next takeWhile check sees the updated total.
                preferencesDataStore.edit {
                    it[consumedJewelsKey] = new
                }
            }
            .launchIn(coroutineScope)
    }
}
