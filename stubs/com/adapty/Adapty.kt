// Stand-in for the Adapty SDK (com.adapty): no Adapty server, so no paywalls, no access levels and nothing paid; only a test may set the profile.
package com.adapty

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.adapty.errors.AdaptyError
import com.adapty.errors.AdaptyErrorCode
import com.adapty.models.AdaptyConfig
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfile
import com.adapty.models.AdaptyProfileParameters
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ErrorCallback
import com.adapty.utils.ResultCallback

object Adapty {
    /** The user's profile: nothing bought, unless a test sets another one. */
    @VisibleForTesting
    @JvmStatic
    var profile: AdaptyProfile = AdaptyProfile.empty()
        set(value) {
            field = value
            profileListener?.onProfileReceived(value)
        }

    private var profileListener: OnProfileUpdatedListener? = null

    @JvmStatic
    fun activate(context: Context, config: AdaptyConfig) = Unit

    @JvmStatic
    fun setOnProfileUpdatedListener(listener: OnProfileUpdatedListener?) {
        profileListener = listener
    }

    @JvmStatic
    fun identify(customerUserId: String, callback: ErrorCallback) = callback.onResult(null)

    @JvmStatic
    fun updateProfile(params: AdaptyProfileParameters, callback: ErrorCallback) = callback.onResult(null)

    @JvmStatic
    fun logout(callback: ErrorCallback) {
        profile = AdaptyProfile.empty()
        callback.onResult(null)
    }

    @JvmStatic
    fun getProfile(callback: ResultCallback<AdaptyProfile>) = callback.onResult(AdaptyResult.Success(profile))

    @JvmStatic
    fun restorePurchases(callback: ResultCallback<AdaptyProfile>) = callback.onResult(AdaptyResult.Success(profile))

    /** No paywall is configured anywhere: every id is unknown. */
    @JvmStatic
    fun getPaywall(id: String, callback: ResultCallback<AdaptyPaywall>) =
        callback.onResult(AdaptyResult.Error(AdaptyError(AdaptyErrorCode.NO_PRODUCT_IDS_FOUND, "paywall \"$id\" not found")))

    @JvmStatic
    fun getPaywallProducts(paywall: AdaptyPaywall, callback: ResultCallback<List<AdaptyPaywallProduct>>) =
        callback.onResult(AdaptyResult.Error(AdaptyError(AdaptyErrorCode.NO_PRODUCT_IDS_FOUND, "no products for \"${paywall.name}\"")))

    @JvmStatic
    fun makePurchase(activity: Activity, product: AdaptyPaywallProduct, callback: ResultCallback<AdaptyPurchaseResult>) =
        callback.onResult(AdaptyResult.Error(AdaptyError(AdaptyErrorCode.BILLING_UNAVAILABLE, "billing unavailable")))

    @JvmStatic
    fun logShowPaywall(paywall: AdaptyPaywall) = Unit

    fun interface OnProfileUpdatedListener {
        fun onProfileReceived(profile: AdaptyProfile)
    }
}
