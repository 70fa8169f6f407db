/*
 * Turns the SDK's rewarded-ad load callback into a coroutine result. A loaded ad resumes the
 * continuation with that ad. A failed load cancels it with an IllegalStateException whose message
 * lists the error's message, domain, cause, code and response info.
 */
package com.obledex.app.advertisement.impl

import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.core.logging.Logger
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.flow.MutableSharedFlow

class RewardedAdLoadCallbackAdapter(
    private val continuation: CancellableContinuation<RewardedAd?>,
    private val events: MutableSharedFlow<AdvertisementManager.Event>,
    private val logger: Logger,
) : RewardedAdLoadCallback() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Skips a callback that arrives after the continuation has already finished or been
        // cancelled, such as after the caller gave up waiting.
        if (!continuation.isCompleted) {
            continuation.cancel(
                IllegalStateException(
                    "unable to load rewarded video: " +
                            "message=${error.message}, " +
                            "domain=${error.domain}, " +
                            "cause=${error.cause}, " +
                            "code=${error.code}, " +
                            "responseInfo=${error.responseInfo}",
                ),
            )
        }
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        logger.info { "onAdLoaded" }
        if (!continuation.isCompleted) {
            continuation.resume(rewardedAd)
        }
    }
}
