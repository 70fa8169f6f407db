/*
 * Records the first revenue event once per stored preferences, sending it to Adjust, Firebase
 * Analytics and the Facebook app-events logger. invoke reads one snapshot of the data store,
 * returns early if the boolean flag is set, and otherwise sends the three events before it writes
 * the flag.
 */
package com.obledex.app.feature.tracking.domain

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.logging.Logger
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.first

class TrackFirstRevenueGenerated(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val facebookLogger: AppEventsLogger,
    private val preferencesDataStore: PreferencesDataStore,
    private val logger: Logger,
) {
    private val firstRevenueGeneratedKey = booleanPreferencesKey("first_revenue_generated")

    suspend operator fun invoke() {
        val preferences = preferencesDataStore.data.first()
        // A missing key counts as false, so the events are sent when the flag has never been
        // written.
        val firstRevenueGenerated = preferences[firstRevenueGeneratedKey] ?: false
        if (firstRevenueGenerated) {
            return
        }
        logger.debug { "tracking first revenue generated" }
        Adjust.trackEvent(AdjustEvent("p7ncp4"))
        firebaseAnalytics.logEvent("first_revenue_generated", null)
        facebookLogger.logEvent("fb_mobile_initiated_checkout")
        // The flag is written only after all three sends, so an exception or cancellation before
        // this point leaves it unset and the next call sends the events again.
        preferencesDataStore.edit {
            it[firstRevenueGeneratedKey] = true
        }
    }
}
