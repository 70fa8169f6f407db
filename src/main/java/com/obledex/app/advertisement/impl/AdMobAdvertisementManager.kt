/*
 * Keeps at most one loaded rewarded ad in a slot that loadMutex guards, so preloading and showing
 * never load into it at the same time. Loading and showing each suspend in
 * suspendCancellableCoroutine until a callback adapter resumes them, and showRewardedVideo reports
 * whether a reward item came back.
 */
package com.obledex.app.advertisement.impl

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.obledex.app.advertisement.api.AdvertisementManager
import com.obledex.app.advertisement.domain.models.AdReason
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Loads and shows rewarded videos through Google Mobile Ads. The ad unit comes from the remote
 * config; one loaded ad is kept until it is shown.
 */
class AdMobAdvertisementManager(
    private val buildConfig: EloBuildConfig,
    private val context: Context,
    private val eloActivity: EloActivity,
    private val configManager: ConfigManager,
) : AdvertisementManager {

    private val logger = EloLogger()

    override val events: MutableSharedFlow<AdvertisementManager.Event> = EventChannel()

    /**
     * Held for a whole load, so a second caller waits and then sees the ad the first one stored.
     */
    private val loadMutex = Mutex()
    private var preloaded: RewardedAd? = null

    /**
     * Read from the remote config at each load, so a changed value applies to the next one; a
     * missing value gives an empty string.
     */
    private val adUnitId: String
        get() = configManager.getString("rewarded_video_ad_unit_id", "") ?: ""

    override suspend fun showDebugMenu() {
        logger.info { "showDebugMenu: flavor=${buildConfig.flavor}, adUnitId=$adUnitId" }
    }

    /**
     * One slot serves every type value.
     */
    override suspend fun isAdPreloaded(type: Int): Boolean = loadMutex.withLock { preloaded != null }

    override suspend fun preloadAd(type: Int) {
        loadMutex.withLock {
            if (preloaded == null) preloaded = load()
        }
    }

    override suspend fun showRewardedVideo(reason: AdReason, onAdLoaded: suspend () -> Unit): Boolean {
        // A failed load throws; a preloaded ad is used once and then dropped.
        val ad = loadMutex.withLock { (preloaded ?: load()).also { preloaded = null } } ?: return false
        // Runs only once an ad is in hand, before it is shown.
        onAdLoaded()
        val recorder = AdDurationRecorder()
        recorder.start()
        recorder.mark()
        val showMutex = Mutex(locked = true)
        // Suspends until the adapter resumes with the reward, or null when none was earned; the
        // same adapter gets both the full-screen events and the reward.
        val item = suspendCancellableCoroutine<RewardItem?> { continuation ->
            val callback = RewardedAdCallbackAdapter(continuation, showMutex, logger)
            ad.fullScreenContentCallback = callback
            ad.show(eloActivity.activity, callback)
        }
        recorder.stop()
        logger.info { "showRewardedVideo: reason=$reason, rewarded=${item != null}, duration=${recorder.duration}ms" }
        return item != null
    }

    private suspend fun load(): RewardedAd? = suspendCancellableCoroutine { continuation ->
        RewardedAd.load(
            context,
            adUnitId,
            AdRequest.Builder().build(),
            RewardedAdLoadCallbackAdapter(continuation, events, logger),
        )
    }
}
