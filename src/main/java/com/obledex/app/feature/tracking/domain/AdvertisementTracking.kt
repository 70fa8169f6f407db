/*
 * Sends ad activity to analytics and attribution services. On construction it starts two
 * collectors in the supplied coroutine scope. The first watches the advertisement state stream and
 * logs a Facebook AdImpression when an accounting trigger switches off. The second handles AdMob
 * revenue events by reporting them to Adjust, Facebook and the backend, and by counting them in
 * the preferences store. That stored count drives one-off Firebase milestone events and the
 * TrackFirstRevenueGenerated call, and the work runs until the scope is cancelled.
 */
package com.obledex.app.feature.tracking.domain

import android.os.Bundle

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.intPreferencesKey
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.feature.tracking.data.RemoteReportingDataSource
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Currency

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AdvertisementTracking(
    coroutineScope: CoroutineScope,
    private val advertisementBloc: Advertisement,
    private val facebookLogger: AppEventsLogger,
    private val advertisementManager: AdvertisementManager,
    private val remoteReportingDataSource: RemoteReportingDataSource,
    private val preferencesDataStore: PreferencesDataStore,
    private val firebaseAnalytics: FirebaseAnalytics,
    private val trackFirstRevenueGenerated: TrackFirstRevenueGenerated,
) {
    private val logger: Logger = EloLogger()
    /**
     * Stored count of AdMob revenue events handled so far; it stops growing at 10 because the
     * handler returns before incrementing once that value is reached.
     */
    private val adImpressionCountKey = intPreferencesKey("ad_impression_count")

    init {
        coroutineScope.launch {
            var prevState: AdvertisementState? = null
            advertisementBloc.collect { state ->
                // An accounting state whose trigger goes from true to false counts as an impression
                if ((prevState as? AdvertisementState.Accounting)?.trigger == true) {
                    if ((state as? AdvertisementState.Accounting)?.trigger == false) {
                        facebookLogger.logEvent("AdImpression")
                    }
                }
                // Keeps only Accounting states; any other state resets this to null, so a true
                // trigger followed by a non-Accounting state and then a false trigger logs
                // nothing.
                prevState = state as? AdvertisementState.Accounting
            }
        }
        // Revenue events from sources other than AdMob are dropped before any reporting or
        // counting.
        advertisementManager
            .events
            .filterIsInstance<AdvertisementManager.Event.Revenue>()
            .onEach { event ->
                if (event.source != AdvertisementManager.Source.AdMob) return@onEach
                // Converts micros to whole currency units, e.g. 2_500_000 becomes 2.5.
                val value = event.valueMicros / 1_000_000.0
                logger.info { "onAdRevenue: valueMicros=${event.valueMicros} ($value); currencyCode=${event.currencyCode}" }

                AdjustAdRevenue("admob_sdk")
                    .apply {
                        setRevenue(value, event.currencyCode)
                    }
                    .let { Adjust.trackAdRevenue(it) }
                facebookLogger.logEvent("AdImpression")
                val params = Bundle().apply {
                    putString("fb_currency", event.currencyCode)
                    putString("fb_content_type", "rewardedAd")
                    putString("fb_content_id", "video")
                }
                // Currency.getInstance throws IllegalArgumentException for a code it does not
                // recognise, and that exception is not caught here.
                facebookLogger.logPurchase(value.toBigDecimal(), Currency.getInstance(event.currencyCode), params)

                // A failing backend report is only logged, so the counter and Firebase steps below
                // still run.
                runCatching {
                    remoteReportingDataSource.reportAdRevenue(event.valueMicros, event.currencyCode, event.reason)
                }.onFailure {
                    logger.error(it) { "unable to report Ad revenue to backend" }
                }

                // Takes a single snapshot of the preferences; a missing key counts as zero.
                val impressionCount = preferencesDataStore.data.first().let {
                    it[adImpressionCountKey] ?: 0
                }
                if (impressionCount >= 10) return@onEach
                // The count is read before this event is added, so 0, 2 and 9 mark the 1st, 3rd
                // and 10th revenue event.
                val eventName = when (impressionCount) {
                    0 -> "first_ads_consumed_1"
                    2 -> "first_ads_consumed_3"
                    9 -> "first_ads_consumed_10"
                    else -> null
                }
                if (eventName != null) {
                    val bundle = Bundle().apply {
                        // Rounds the ad duration up to the next bucket, with exclusive bounds: 75
                        // s gives 90, exactly 60 s gives 60, and anything over 120 s gives 999.
                        val toTrack = when {
                            event.duration > 120.seconds -> 999
                            event.duration > 90.seconds -> 120
                            event.duration > 60.seconds -> 90
                            event.duration > 30.seconds -> 60
                            else -> 30
                        }
                        putInt("duration", toTrack)
                    }
                    firebaseAnalytics.logEvent(eventName, bundle)
                }

                // Runs on the third revenue event, after first_ads_consumed_3 has been logged.
                if (impressionCount == 2) {
                    trackFirstRevenueGenerated()
                }

                // Written after the milestone checks, so each event is matched against the count
                // of the events before it.
                preferencesDataStore.edit {
                    it[adImpressionCountKey] = impressionCount + 1
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Has no body; the collectors started in init stop only when coroutineScope is cancelled.
     */
    fun dispose() {
    }
}
