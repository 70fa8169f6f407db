/*
 * Logs attribution deeplinks to Firebase. Only handled deeplinks whose host is "actions" and whose
 * path is "/set_attribution" get through. For each one, the optional packageid and campaign query
 * values are copied into a parameter map and sent as a "deeplink_attribution" event.
 */
package com.obledex.app.feature.tracking.domain

import android.net.Uri
import com.obledex.app.core.application.DeepLinkHandler
import com.obledex.app.core.business.tracking.TrackingParam
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class DeeplinkTracking(
    private val coroutineScope: CoroutineScope,
    private val deepLinkHandler: DeepLinkHandler,
    private val firebaseAnalytics: FirebaseAnalytics
) {

    init {
        deepLinkHandler.handledDeeplinks
            .filter { it.host == "actions" }
            .filter { it.path == "/set_attribution" }
            .onEach { deeplink: Uri ->

                val params: MutableMap<TrackingParam.Name, String> = mutableMapOf()

                // A missing query parameter simply leaves its key out. For example,
                // ".../set_attribution?campaign=spring" logs only campaign=spring. With neither
                // parameter, the event is still logged with no entries. The query key "packageid"
                // is recorded under the name "packageId".
                deeplink.getQueryParameter("packageid")?.let { packageId ->
                    params[TrackingParam.Name("packageId")] = packageId
                }

                deeplink.getQueryParameter("campaign")?.let { campaign ->
                    params[TrackingParam.Name("campaign")] = campaign
                }

                firebaseAnalytics.logEvent("deeplink_attribution", params.toBundle())
            }
            .launchIn(coroutineScope)

    }
}
