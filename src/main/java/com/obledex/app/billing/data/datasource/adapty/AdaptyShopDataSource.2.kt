package com.obledex.app.billing.data.datasource.adapty

import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyPeriodUnit
import com.adapty.models.AdaptyProductDiscountPhase
import com.adapty.models.AdaptyProductSubscriptionDetails
import com.adapty.models.AdaptyProductSubscriptionPeriod
import com.adapty.models.AdaptyProfile
import com.adapty.utils.ImmutableMap
import com.obledex.app.billing.data.models.ShopSubscription
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.ProductDiscount
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.TimePeriod
import com.obledex.app.billing.domain.models.TimeUnit
import com.obledex.app.core.logging.EloLogger
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

/**
 * Parsing needs exactly six fraction digits and an offset without a colon, such as +0000. Any
 * other shape throws, and parseDateTime turns that into null.
 */
internal val dateTimeFormatter: DateTimeFormatter = DateTimeFormatterBuilder()
	.parseCaseInsensitive()
	.appendValue(ChronoField.YEAR, 4)
	.appendLiteral("-")
	.appendValue(ChronoField.MONTH_OF_YEAR, 2)
	.appendLiteral("-")
	.appendValue(ChronoField.DAY_OF_MONTH, 2)
	.appendLiteral("T")
	.appendValue(ChronoField.HOUR_OF_DAY, 2)
	.appendLiteral(":")
	.appendValue(ChronoField.MINUTE_OF_HOUR, 2)
	.appendLiteral(":")
	.appendValue(ChronoField.SECOND_OF_MINUTE, 2)
	.appendLiteral(".")
	.appendValue(ChronoField.MICRO_OF_SECOND, 6)
	.appendOffset("+HHMM", "+0000")
	.toFormatter()

private val yearly = setOf(
	"elo.subscription.yearly",
	"elo_premium_12_months",
	"elo_premium_1_year",
	"elo_premium_1_year_v2",
	"com.elo.dev.subscription.support.annual",
)

private val monthly = setOf(
	"elo.subscription.monthly",
	"elo_premium_1_month",
	"elo_premium_1_month_v2",
	"com.elo.dev.subscription.support.monthly",
)

/**
 * A null value returns null without logging. Only a parse failure is logged.
 */
internal fun parseDateTime(value: String?): ZonedDateTime? =
	runCatching {
		value?.let { ZonedDateTime.from(dateTimeFormatter.parse(it)) }
	}.onFailure {
		EloLogger("AdaptyShopDataSource").error(it) { "unable to parse expiresAt" }
	}.getOrNull()

internal val Asset.accessLevels: List<String>?
	get() = when (this) {
		// EloPlus maps to two access levels, and having either one counts.
		Asset.EloPlus -> listOf("premium", "premium-support")
		Asset.Jewel -> listOf("jewels")
		else -> null
	}

internal fun String.asAccessLevel(): AccessLevel? =
	when (this) {
		"premium" -> AccessLevel.Premium
		"premium-support" -> AccessLevel.PremiumSupport
		else -> null
	}

internal fun AdaptyProductSubscriptionPeriod.toTimePeriod(): TimePeriod? =
	if (unit == AdaptyPeriodUnit.UNKNOWN) {
		null
	} else {
		TimePeriod(
			numberOfUnits,
			when (unit) {
				AdaptyPeriodUnit.DAY -> TimeUnit.Days
				AdaptyPeriodUnit.WEEK -> TimeUnit.Weeks
				AdaptyPeriodUnit.MONTH -> TimeUnit.Months
				AdaptyPeriodUnit.YEAR -> TimeUnit.Years
				else -> TimeUnit.Days
			},
		)
	}

internal fun AdaptyProductDiscountPhase.toProductDiscount(): ProductDiscount =
	ProductDiscount(
		price.localizedString,
		(price.amount.toDouble() * 1_000_000).toLong(),
		subscriptionPeriod.toTimePeriod(),
	)

internal fun <K, V> ImmutableMap<K, V>.toMap(): Map<K, V> {
	val map = mutableMapOf<K, V>()
	forEach { (key, value) ->
		map[key] = value
	}
	return map
}

internal fun AdaptyProfile.Subscription.toShopSubscription() =
	ShopSubscription(
		parseDateTime(expiresAt),
		willRenew,
		isRefund,
		when {
			yearly.contains(vendorProductId) -> SubscriptionPeriod.Yearly
			monthly.contains(vendorProductId) -> SubscriptionPeriod.Monthly
			else -> SubscriptionPeriod.ThreeMonths
		},
	)

internal val AdaptyPaywallProduct.introductoryDiscount: AdaptyProductDiscountPhase?
	get() = subscriptionDetails
		?.introductoryOfferPhases
		?.find {
			// Free-trial phases are skipped here because freeTrialPeriod reads them. The first
			// paid phase in list order wins.
			it.paymentMode == AdaptyProductDiscountPhase.PaymentMode.PAY_UPFRONT ||
				it.paymentMode == AdaptyProductDiscountPhase.PaymentMode.PAY_AS_YOU_GO
		}

internal val AdaptyProductSubscriptionDetails.freeTrialPeriod: AdaptyProductSubscriptionPeriod?
	get() = introductoryOfferPhases
		.find { it.paymentMode == AdaptyProductDiscountPhase.PaymentMode.FREE_TRIAL }
		?.subscriptionPeriod
