// Stand-in for Google Mobile Ads (com.google.android.gms.ads): no ad server, so every ad request reports no fill.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

open class AdError(val code: Int, val message: String, val domain: String, val cause: AdError? = null) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

/**
 * The response info is nullable text here, whereas the SDK's LoadAdError gives a ResponseInfo
 * object.
 */
class LoadAdError(code: Int, message: String, domain: String, cause: AdError?, val responseInfo: String?) :
    AdError(code, message, domain, cause)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3
        internal const val ERROR_DOMAIN = "com.google.android.gms.ads"
    }
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() = Unit

    open fun onAdDismissedFullScreenContent() = Unit

    open fun onAdFailedToShowFullScreenContent(error: AdError) = Unit

    open fun onAdImpression() = Unit

    open fun onAdShowedFullScreenContent() = Unit
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: RewardItem)
}
