// Stand-in for the Adapty SDK (com.adapty): no Adapty server. The paywalls and their products are those of the tester's data
// ("paywalls": the app's ShopPaywall JSON with the Adapty paywall "id", read through the game server stand-in, which loads the
// file that gameserver.data names); no access levels, and every purchase fails as billing unavailable. Only a test may set the
// profile or let the next purchase be paid (nextPurchasePaid); a paid purchase is then recorded in the profile and told to the
// game server stand-in (elo.server) as the store tells the live server, which credits the product.
package com.adapty

import android.app.Activity
import android.content.Context
import androidx.annotation.VisibleForTesting
import com.adapty.models.AdaptyEligibility
import com.adapty.models.AdaptyPeriodUnit
import com.adapty.models.AdaptyProductSubscriptionDetails
import com.adapty.models.AdaptyProductSubscriptionPeriod
import com.adapty.utils.ImmutableMap
import com.squareup.moshi.Moshi
import gameserver.GameServer
import java.math.BigDecimal
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

    /** Whether the next purchase is paid; only a test sets it, and each purchase clears it. */
    @VisibleForTesting
    @JvmStatic
    var nextPurchasePaid = false

    private var profileListener: OnProfileUpdatedListener? = null
    private var customerUserId: String? = null

    @JvmStatic
    fun activate(context: Context, config: AdaptyConfig) = Unit

    @JvmStatic
    fun setOnProfileUpdatedListener(listener: OnProfileUpdatedListener?) {
        profileListener = listener
    }

    @JvmStatic
    fun identify(customerUserId: String, callback: ErrorCallback) {
        this.customerUserId = customerUserId
        callback.onResult(null)
    }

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

    /** The tester's paywall [id], or null. */
    private fun testerPaywall(id: String): Map<*, *>? = GameServer.testerData("paywalls").map { it as Map<*, *> }.firstOrNull { it["id"] == id }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun getPaywall(id: String, callback: ResultCallback<AdaptyPaywall>) = callback.onResult(
        testerPaywall(id)?.let { paywall ->
            AdaptyResult.Success(AdaptyPaywall(id, (paywall["remoteConfig"] as? Map<String, Any>)?.let { AdaptyPaywall.RemoteConfig(ImmutableMap(it)) }))
        } ?: AdaptyResult.Error(AdaptyError(AdaptyErrorCode.NO_PRODUCT_IDS_FOUND, "paywall \"$id\" not found")),
    )

    /** The products of the tester's paywall, from the app's ShopProduct JSON: identifier, price, currency, priceAmountMicros, subscriptionPeriod. */
    @JvmStatic
    fun getPaywallProducts(paywall: AdaptyPaywall, callback: ResultCallback<List<AdaptyPaywallProduct>>) {
        val products = (testerPaywall(paywall.name)?.get("products") as? List<*>)?.map { it as Map<*, *> }
            ?: return callback.onResult(AdaptyResult.Error(AdaptyError(AdaptyErrorCode.NO_PRODUCT_IDS_FOUND, "no products for \"${paywall.name}\"")))
        callback.onResult(AdaptyResult.Success(products.map { product ->
            val identifier = product["identifier"] as Map<*, *>
            val currency = product["currency"] as String
            AdaptyPaywallProduct(
                identifier["id"] as String,
                AdaptyPaywallProduct.Price(BigDecimal((product["priceAmountMicros"] as Number).toLong()).movePointLeft(6), product["price"] as String, currency),
                period(product["subscriptionPeriod"])?.takeIf { identifier["type"] == "Subscription" }?.let {
                    AdaptyProductSubscriptionDetails(it, AdaptyEligibility.NOT_APPLICABLE, emptyList())
                },
            )
        }))
    }

    /** A period of the app's TimePeriod JSON (numberOfUnits, unit: Days, Weeks, Months, Years). */
    private fun period(period: Any?): AdaptyProductSubscriptionPeriod? = (period as? Map<*, *>)?.let {
        AdaptyProductSubscriptionPeriod(AdaptyPeriodUnit.valueOf((it["unit"] as String).uppercase().removeSuffix("S")), (it["numberOfUnits"] as Number).toInt())
    }

    /**
     * Fails as billing unavailable, unless a test set [nextPurchasePaid]: then the purchase is recorded in the profile (an
     * active "premium" access level for a subscription) and told to the game server stand-in.
     */
    @JvmStatic
    fun makePurchase(activity: Activity, product: AdaptyPaywallProduct, callback: ResultCallback<AdaptyPurchaseResult>) {
        if (!nextPurchasePaid) {
            return callback.onResult(AdaptyResult.Error(AdaptyError(AdaptyErrorCode.BILLING_UNAVAILABLE, "billing unavailable")))
        }
        nextPurchasePaid = false
        val id = product.vendorProductId
        val transactionId = UUID.randomUUID().toString()
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        val date = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ")
        profile = product.subscriptionDetails?.subscriptionPeriod?.let { period ->
            val expiresAt = now.plus(period.numberOfUnits.toLong(), ChronoUnit.valueOf(period.unit.name + "S")).format(date)
            profile.copy(
                subscriptions = ImmutableMap(profile.subscriptions + (id to AdaptyProfile.Subscription(id, transactionId, true, now.format(date), expiresAt, true, false))),
                accessLevels = ImmutableMap(profile.accessLevels + ("premium" to AdaptyProfile.AccessLevel("premium", true, expiresAt, true))),
            )
        } ?: profile.copy(
            nonSubscriptions = ImmutableMap(
                profile.nonSubscriptions + (id to profile.nonSubscriptions[id].orEmpty() + AdaptyProfile.NonSubscription(UUID.randomUUID().toString(), id, transactionId, now.format(date))),
            ),
        )
        val server = System.getProperty("elo.server")
        val body = mapOf("customerUserId" to customerUserId, "vendorProductId" to id, "vendorTransactionId" to transactionId)
        if (server != null) thread {
            val json = Moshi.Builder().build().adapter(Map::class.java).toJson(body).toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url("$server/adapty/webhook").post(json).build()).execute().close()
        }
        callback.onResult(AdaptyResult.Success(AdaptyPurchaseResult.Success(profile)))
    }

    @JvmStatic
    fun logShowPaywall(paywall: AdaptyPaywall) = Unit

    fun interface OnProfileUpdatedListener {
        fun onProfileReceived(profile: AdaptyProfile)
    }
}
