// Stand-in for the Adapty SDK's models (com.adapty.models): profiles, paywalls, products and purchase results.
package com.adapty.models

import com.adapty.utils.ImmutableMap
import java.math.BigDecimal

/**
 * Only access levels, subscriptions and non-subscriptions are kept here; the SDK's profile also
 * carries the profile id, customer user id and custom attributes.
 */
data class AdaptyProfile(
    val accessLevels: ImmutableMap<String, AccessLevel>,
    val subscriptions: ImmutableMap<String, Subscription>,
    val nonSubscriptions: ImmutableMap<String, List<NonSubscription>>,
) {
    data class AccessLevel(
        val id: String,
        val isActive: Boolean,
        val expiresAt: String?,
        val willRenew: Boolean,
    )

    data class Subscription(
        val vendorProductId: String,
        val vendorTransactionId: String?,
        val isActive: Boolean,
        val activatedAt: String,
        val expiresAt: String?,
        val willRenew: Boolean,
        val isRefund: Boolean,
    )

    data class NonSubscription(
        val purchaseId: String,
        val vendorProductId: String,
        val vendorTransactionId: String?,
        val purchasedAt: String,
    )

    companion object {
        fun empty() = AdaptyProfile(ImmutableMap(emptyMap()), ImmutableMap(emptyMap()), ImmutableMap(emptyMap()))
    }
}

class AdaptyPaywall(val name: String, val remoteConfig: RemoteConfig?) {
    class RemoteConfig(val dataMap: ImmutableMap<String, Any>)
}

class AdaptyPaywallProduct(
    val vendorProductId: String,
    val price: Price,
    val subscriptionDetails: AdaptyProductSubscriptionDetails?,
) {
    class Price(val amount: BigDecimal, val localizedString: String, val currencyCode: String)
}

class AdaptyProductSubscriptionDetails(
    val subscriptionPeriod: AdaptyProductSubscriptionPeriod,
    val introductoryOfferEligibility: AdaptyEligibility,
    val introductoryOfferPhases: List<AdaptyProductDiscountPhase>,
)

class AdaptyProductSubscriptionPeriod(val unit: AdaptyPeriodUnit, val numberOfUnits: Int)

enum class AdaptyPeriodUnit { DAY, WEEK, MONTH, YEAR, UNKNOWN }

enum class AdaptyEligibility { ELIGIBLE, INELIGIBLE, NOT_APPLICABLE }

class AdaptyProductDiscountPhase(
    val price: AdaptyPaywallProduct.Price,
    val subscriptionPeriod: AdaptyProductSubscriptionPeriod,
    val paymentMode: PaymentMode,
) {
    enum class PaymentMode { FREE_TRIAL, PAY_AS_YOU_GO, PAY_UPFRONT, UNKNOWN }
}

sealed class AdaptyPurchaseResult {
    class Success(val profile: AdaptyProfile) : AdaptyPurchaseResult()

    object UserCanceled : AdaptyPurchaseResult()

    object Pending : AdaptyPurchaseResult()
}

class AdaptyConfig private constructor(val apiKey: String) {
    /**
     * Only the API key is kept; the SDK's builder also takes further options, such as a customer
     * user id, which this stub has no setters for.
     */
    class Builder(private val apiKey: String) {
        fun build() = AdaptyConfig(apiKey)
    }
}

class AdaptyProfileParameters private constructor(
    val firstName: String?,
    val lastName: String?,
    val customAttributes: Map<String, Any>,
) {
    class Builder {
        private var firstName: String? = null
        private var lastName: String? = null
        private val customAttributes = mutableMapOf<String, Any>()

        fun withFirstName(firstName: String) = apply { this.firstName = firstName }

        fun withLastName(lastName: String) = apply { this.lastName = lastName }

        fun withCustomAttribute(key: String, value: Number) = apply { customAttributes[key] = value.toDouble() }

        fun withCustomAttribute(key: String, value: String) = apply { customAttributes[key] = value }

        fun build() = AdaptyProfileParameters(firstName, lastName, customAttributes.toMap())
    }
}
