/*
 * Turns the ad SDK's full-screen and reward callbacks into one result for a suspended caller. The
 * continuation ends with the earned RewardItem, or with null when the ad is dismissed after being
 * shown. It ends with an exception when showing fails or a dismissal comes without a show.
 * Dismissal, failure, reward and impression each release the shared mutex if it is locked. The
 * isCompleted checks let only the first completion count.
 */
package com.obledex.app.advertisement.impl

import com.obledex.app.core.logging.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.sync.Mutex

class RewardedAdCallbackAdapter(
    private val continuation: CancellableContinuation<RewardItem?>,
    private val mutex: Mutex,
    private val logger: Logger,
    private val onAdImpression: () -> Unit = {},
) : FullScreenContentCallback(), OnUserEarnedRewardListener {

    // Set by onAdShowedFullScreenContent; a later dismissal reads it to choose between resuming
    // with null and failing.
    private var showedFullScreenContent: Boolean = false
    private var impression = false

    override fun onAdDismissedFullScreenContent() {
        logger.info { "onAdDismissedFullScreenContent" }
        if (mutex.isLocked) {
            mutex.unlock()
        }
        if (!continuation.isCompleted) {
            if (showedFullScreenContent) {
                continuation.resume(null)
            } else {
                logger.warn { "onAdDismissedFullScreenContent: called without having shown full screen content" }
                continuation.resumeWithException(
                    Throwable("onAdDismissedFullScreenContent: called without having shown full screen content"),
                )
            }
        }
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        logger.warn { "onAdFailedToShowFullScreenContent: $error" }

        if (mutex.isLocked) {
            mutex.unlock()
        }
        if (!continuation.isCompleted) {
            continuation.resumeWithException(Throwable(error.message))
        }
    }

    override fun onAdShowedFullScreenContent() {
        logger.info { "onAdShowedFullScreenContent" }
        showedFullScreenContent = true
    }

    override fun onUserEarnedReward(item: RewardItem) {
        logger.info { "onUserEarnedReward: amount=${item.amount}" }
        if (mutex.isLocked) {
            mutex.unlock()
        }
        // Say a reward is earned and the ad is then dismissed: this resumes with the item, and the
        // later dismissal finds the continuation completed and leaves it alone.
        if (!continuation.isCompleted) {
            continuation.resume(item)
        }

        // Invokes the constructor callback, not the overridden onAdImpression()
        onAdImpression.invoke()
    }

    override fun onAdClicked() {
        logger.info { "onAdClicked" }
    }

    override fun onAdImpression() {
        logger.info { "onAdImpression" }
        impression = true
        if (mutex.isLocked) {
            mutex.unlock()
        }
    }
}
