/*
 * Connects the app's shop interface to the Adapty SDK by wrapping each callback-based Adapty call
 * (paywall, products, profile, purchase, restore, logout) in suspendCancellableCoroutine and
 * mapping the results into ShopPaywall, ShopPurchase, AccessStatus and ShopSubscription values.
 * Paywalls are fetched per PaywallType and stored as Deferred results in an aging LRU cache, so
 * getPaywalls, getProductModel and logShowPaywall can reuse one fetch. Profile updates pushed by
 * Adapty become AccessStatusUpdated events on the events flow. The top-level helpers after the
 * class convert Adapty periods, discount phases, date strings and maps into domain values.
 */
package com.obledex.app.billing.data.datasource.adapty

import com.adapty.Adapty
import com.adapty.models.AdaptyEligibility
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyPeriodUnit
import com.adapty.models.AdaptyProductDiscountPhase
import com.adapty.models.AdaptyProductSubscriptionDetails
import com.adapty.models.AdaptyProductSubscriptionPeriod
import com.adapty.models.AdaptyProfile
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ImmutableMap
import com.adapty.utils.ResultCallback
import com.obledex.app.billing.data.datasource.ShopDataSource
import com.obledex.app.billing.data.models.ShopPaywall
import com.obledex.app.billing.data.models.ShopProduct
import com.obledex.app.billing.data.models.ShopPurchase
import com.obledex.app.billing.data.models.ShopSubscription
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.domain.models.AccessStatus
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PaywallType
import com.obledex.app.billing.domain.models.ProductDiscount
import com.obledex.app.billing.domain.models.ShopProductIdentifier
import com.obledex.app.billing.domain.models.SubscriptionPeriod
import com.obledex.app.billing.domain.models.TimePeriod
import com.obledex.app.billing.domain.models.TimeUnit
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.AgingLruCache
import com.obledex.app.core.utils.EloClock
import java.util.Currency
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

/**
 * buyProduct needs eloActivity to hold a current activity and a readable Adapty profile; if either
 * is missing, requireNotNull throws IllegalArgumentException before any purchase starts.
 */
class AdaptyShopDataSource(
  private val applicationScope: ApplicationScope,
  private val buildConfig: EloBuildConfig,
  private val eloActivity: EloActivity,
) : ShopDataSource {
  internal val logger: Logger = EloLogger()

  /**
   * The SDK-wide profile listener is registered once, at construction. Each pushed profile is
   * reduced with accessStatus() and offered through tryEmit, which does not suspend and whose
   * result is ignored.
   */
  init {
    Adapty.setOnProfileUpdatedListener { profile ->
      logger.debug { "onProfileReceived: $profile" }

      events.tryEmit(ShopDataSource.Event.AccessStatusUpdated(profile.accessStatus()))
    }
  }

  /**
   * The cache is built with 50 entries and 4 hours. A Deferred is stored rather than a value, so
   * later lookups for the same type await the stored fetch. Because fetchPaywall turns errors into
   * success(null), a missing paywall is cached just like a found one.
   */
  private val paywallCache = AgingLruCache<PaywallType, Deferred<Result<AdaptyPaywall?>>>(50, 4.hours)

  /**
   * Used to represent the events raised by the data source.
   */
  override val events: MutableSharedFlow<ShopDataSource.Event> = EventChannel()

  /**
   * Runs in applicationScope so the caller does not wait. Nothing is logged when the paywall is
   * null or could not be fetched.
   */
  override fun logShowPaywall(type: PaywallType) {
    applicationScope.launch {
      getPaywall(type).getOrNull()?.let { paywall ->
        Adapty.logShowPaywall(paywall)
      }
    }
  }

  private suspend fun getPaywall(
    paywallType: PaywallType
  ): Result<AdaptyPaywall?> = coroutineScope {
    // The async job runs inside this coroutineScope, so the call returns only after the fetch
    // completes. A null from the cache becomes a failure with NullPointerException, which callers
    // drop with getOrNull just like a missing paywall.
    paywallCache.get(paywallType) {
      async {
        fetchPaywall(paywallType)
      }
    }?.await() ?: Result.failure<AdaptyPaywall?>(NullPointerException())
  }

  /**
   * The when has no else branch, so adding a PaywallType forces a matching Adapty id here. The
   * isActive checks keep a cancelled caller's continuation from being resumed.
   */
  internal suspend fun fetchPaywall(
    paywallType: PaywallType
  ): Result<AdaptyPaywall?> = suspendCancellableCoroutine { cont ->
    val id = when (paywallType) {
      PaywallType.EloPlus -> "elo_plus"
      PaywallType.EloPlusRecovery -> "elo_plus_recovery"
      PaywallType.EloPlusPausePromotion -> "elo_plus_pause_promotion"
      PaywallType.Support -> "elo_support"
      PaywallType.SupportRecovery -> "elo_support_recovery"
      PaywallType.Jewels -> "elo_jewels_shop"
      PaywallType.JewelsWelcome -> "elo_jewels_welcome_shop"
      PaywallType.JewelsAnniversary -> "elo_jewels_anniversary"
    }

    Adapty.getPaywall(
      id = id,
      callback = ResultCallback {
        when (it) {
          is AdaptyResult.Error -> {
            logger.warn(throwable = it.error) { "Failed to fetch paywall: $id" }

            // A failed fetch yields no paywall instead of an error.
            if (cont.isActive) {
              cont.resume(value = Result.success(null))
            }
          }

          is AdaptyResult.Success -> {
            if (cont.isActive) {
              cont.resume(value = Result.success(it.value))
            }
          }
        }
      },
    )
  }

  /**
   * Unlike fetchPaywall, an error here resumes as a failure. getPaywalls and getProductModel then
   * skip that paywall.
   */
  private suspend fun getPaywallProducts(
    paywall: AdaptyPaywall
  ): Result<List<AdaptyPaywallProduct>> {
    return suspendCancellableCoroutine { cont ->
      Adapty.getPaywallProducts(
        paywall = paywall,
        callback = ResultCallback {
          when (it) {
            is AdaptyResult.Error -> {
              logger.error(throwable = it.error) { "Failed to get paywall products: $paywall" }

              cont.resume(value = Result.failure(exception = it.error))
            }

            is AdaptyResult.Success -> {
              cont.resume(value = Result.success(it.value))
            }
          }
        },
      )
    }
  }

  private suspend fun getProfile(): Result<AdaptyProfile> {
    return suspendCancellableCoroutine { cont ->
      Adapty.getProfile { result ->
        when (result) {
          is AdaptyResult.Error -> {
            logger.error(throwable = result.error) { "Failed to get profile" }

            cont.resume(value = Result.failure(exception = result.error))
          }

          is AdaptyResult.Success -> {
            cont.resume(value = Result.success(result.value))
          }
        }
      }
    }
  }

  /**
   * Returns an empty map if the profile cannot be loaded. A type whose paywall or products cannot
   * be loaded is left out instead of failing the whole call. Types are processed one after
   * another, and the profile is used only to decide free-trial visibility.
   */
  override suspend fun getPaywalls(
    paywallTypes: Collection<PaywallType>,
    track: Boolean,
  ): Map<PaywallType, ShopPaywall> {
    val profile = getProfile().getOrNull() ?: return emptyMap()

    return paywallTypes.mapNotNull { paywallType ->
      val paywall = getPaywall(paywallType).getOrNull() ?: return@mapNotNull null
      val products = getPaywallProducts(paywall).getOrNull() ?: return@mapNotNull null

      if (track) {
        Adapty.logShowPaywall(paywall = paywall)
      }

      paywallType to ShopPaywall(
        products = products.map { product ->
          ShopProduct(
            identifier = ShopProductIdentifier(
              id = product.vendorProductId,
              type = if (product.subscriptionDetails != null) {
                ShopProductIdentifier.Type.Subscription
              } else {
                ShopProductIdentifier.Type.InApp
              },
            ),
            price = product.price.localizedString,
            currency = Currency.getInstance(product.price.currencyCode)
              ?: Currency.getInstance(Locale.getDefault()),
            priceAmountMicros = (product.price.amount.toDouble() * 1_000_000).toLong(),
            subscriptionPeriod = product.subscriptionDetails?.subscriptionPeriod?.toTimePeriod(),
            freeTrialPeriod = product.subscriptionDetails
              ?.freeTrialPeriod
              ?.takeIf { !(profile.subscriptions[product.vendorProductId]?.activatedAt != null) }
              ?.toTimePeriod(),
            introductoryDiscount = product
              .introductoryDiscount
              ?.takeIf {
                // The discount is offered only when Adapty reports the user as ELIGIBLE for the
                // introductory offer.
                product.subscriptionDetails?.introductoryOfferEligibility == AdaptyEligibility.ELIGIBLE
              }
              ?.toProductDiscount(),
          )
        },
        remoteConfig = paywall.remoteConfig
          ?.let {
            it.dataMap
          }?.let {
            it.toMap()
          } ?: emptyMap(),
      )
    }.toMap()
  }

  override suspend fun buyProduct(
    identifier: ShopProductIdentifier
  ): ShopPurchase? {
    // Searches every paywall type for the product, because the identifier does not say which
    // paywall holds it.
    val product = requireNotNull(value = getProductModel(identifier))
    val activity = requireNotNull(value = eloActivity.activity)
    val profile = requireNotNull(value = getProfile().getOrNull())

    // Resuming the continuation is left to BuyProductResultCallback, which gets this data source,
    // the requested identifier and the profile read before the purchase.
    return suspendCancellableCoroutine { cont ->
      Adapty.makePurchase(
        activity = activity,
        product = product,
        callback = BuyProductResultCallback(
          continuation = cont,
          source = this,
          oldProfile = profile,
          identifier = identifier,
        ),
      )
    }
  }

  private suspend fun getProductModel(
    identifier: ShopProductIdentifier
  ): AdaptyPaywallProduct? {
    // mapNotNull is eager, so every PaywallType's paywall and products are loaded even after an
    // earlier type matches. The first match in enum declaration order wins.
    return PaywallType.entries.mapNotNull { paywallType ->
      val paywall = getPaywall(paywallType).getOrNull() ?: return@mapNotNull null
      val products = getPaywallProducts(paywall).getOrNull() ?: return@mapNotNull null
      val product = products.firstOrNull {
        it.vendorProductId == identifier.id
      } ?: return@mapNotNull null

      product
    }.firstOrNull()
  }

  override suspend fun acknowledgePurchase(
    purchase: ShopPurchase
  ): Boolean {
    return true
  }

  override suspend fun queryNotAcknowledgedPurchases(
    type: ShopProductIdentifier.Type
  ): List<ShopPurchase> {
    return emptyList()
  }

  override suspend fun queryPurchases(
    identifiers: Collection<ShopProductIdentifier>
  ): Map<ShopProductIdentifier, List<ShopPurchase>> {
    // A profile failure yields an empty map, not an error.
    val profile = getProfile().getOrNull() ?: return emptyMap()

    // A product id can map to several one-off purchases, so the lists are flattened before each
    // entry is converted and grouped back by identifier.
    val nonSubscriptions = profile.nonSubscriptions
      .toMap()
      .filterKeys { productId ->
        identifiers.any { it.id == productId }
      }
      .flatMap { (_, nonSubscriptions) ->
        nonSubscriptions
      }
      .map {
        ShopPurchase(
          identifier = ShopProductIdentifier(
            id = it.vendorProductId,
            type = ShopProductIdentifier.Type.InApp,
          ),
          purchaseToken = it.purchaseId,
          orderId = it.vendorTransactionId ?: "",
          purchaseTime = ZonedDateTime.parse(it.purchasedAt.trim(), dateTimeFormatter) ?: EloClock.now(),
          signature = "",
        )
      }
      .groupBy { it.identifier }

    // Each subscription key yields a single purchase whose purchase time is parsed from
    // activatedAt.
    val subscriptions = profile.subscriptions
      .toMap()
      .filterKeys { productId ->
        identifiers.any { it.id == productId }
      }
      .map { (_, subscription) ->
        ShopPurchase(
          identifier = ShopProductIdentifier(
            id = subscription.vendorProductId,
            type = ShopProductIdentifier.Type.Subscription,
          ),
          purchaseToken = "",
          orderId = subscription.vendorTransactionId
            ?: "",
          purchaseTime = ZonedDateTime.parse(subscription.activatedAt.trim(), dateTimeFormatter) ?: EloClock.now(),
          signature = "",
        )
      }
      .groupBy { it.identifier }

    // The in-app groups and the subscription groups carry different identifier types and are
    // merged into one result.
    return nonSubscriptions + subscriptions
  }

  override suspend fun queryAccessStatus(): AccessStatus {
    // Unlike the other queries, a profile failure here is rethrown through getOrThrow instead of
    // being turned into an empty result.
    return getProfile().getOrThrow().accessStatus().also {
      logger.debug { "queryAccessStatus: $it" }
    }
  }

  /**
   * Tries the Asset.EloPlus ids in order ("premium", then "premium-support") and takes the first
   * level the profile marks active. Otherwise it takes the profile level with the greatest
   * expiresAt, so an expired plan can still report its expiry date. That fallback looks at every
   * level in the profile, so a profile holding only "jewels" reaches asAccessLevel, gets null and
   * returns Inactive.
   */
  private fun AdaptyProfile.accessStatus(): AccessStatus {
    val accessLevels = Asset.EloPlus.accessLevels
      ?: return AccessStatus.Inactive

    val adaptyAccessLevel = (
      // Find an active access level by code.
      accessLevels.firstNotNullOfOrNull { accessLevelId ->
        this.accessLevels[accessLevelId]?.takeIf { it.isActive }
      }
      // Or, when there is no active access level, get any access level, so it is possible to resolve the access level and its expiring date.
        ?: this.accessLevels.values.sortedByDescending { it.expiresAt }.firstOrNull()
      // Finally, if nothing, then return empty status.
        ?: return AccessStatus.Inactive
    )

    val accessLevel = adaptyAccessLevel.id.asAccessLevel()
      ?: return AccessStatus.Inactive
    val isActive = adaptyAccessLevel.isActive
    // An expiry date that is missing or cannot be parsed becomes a null expiresAt; the level is
    // still reported.
    val expiresAt = parseDateTime(adaptyAccessLevel.expiresAt)
    val isAutoRenewEnabled = adaptyAccessLevel.willRenew

    return AccessStatus(
      level = accessLevel,
      isActive = isActive,
      expiresAt = expiresAt,
      willRenew = isAutoRenewEnabled,
    )
  }

  /**
   * RestorePurchasesResultCallback is responsible for resuming or failing this continuation.
   */
  override suspend fun restorePurchases() {
    return suspendCancellableCoroutine { cont ->
      Adapty.restorePurchases(callback = RestorePurchasesResultCallback(continuation = cont))
    }
  }

  override suspend fun logout() {
    return suspendCancellableCoroutine { cont ->
      Adapty.logout(callback = LogoutErrorCallback(continuation = cont))
    }
  }

  /**
   * ActiveSubscriptionResultCallback turns the fetched profile into a ShopSubscription or null.
   */
  override suspend fun getActiveSubscription(): ShopSubscription? {
    return suspendCancellableCoroutine { cont ->
      Adapty.getProfile(callback = ActiveSubscriptionResultCallback(continuation = cont))
    }
  }
}

/**
 * Accepts a four-digit year, then two-digit month, day, hour, minute and second, exactly six
 * fraction digits and an offset written as +HHMM, with case-insensitive parsing. A value with
 * three fraction digits or a trailing Z does not match.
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

/**
 * toShopSubscription reports these product ids as yearly.
 */
private val yearly = setOf(
	"elo.subscription.yearly",
	"elo_premium_12_months",
	"elo_premium_1_year",
	"elo_premium_1_year_v2",
	"com.elo.dev.subscription.support.annual",
)

/**
 * toShopSubscription reports these product ids as monthly; an id in neither set is reported as
 * ThreeMonths.
 */
private val monthly = setOf(
	"elo.subscription.monthly",
	"elo_premium_1_month",
	"elo_premium_1_month_v2",
	"com.elo.dev.subscription.support.monthly",
)

/**
 * Null input gives null without logging. A parse failure is logged and also gives null, so callers
 * never see the exception.
 */
internal fun parseDateTime(value: String?): ZonedDateTime? =
	runCatching {
		value?.let { ZonedDateTime.from(dateTimeFormatter.parse(it)) }
	}.onFailure {
		"AdaptyShopDataSource".EloLogger().error(it) { "unable to parse expiresAt" }
	}.getOrNull()

/**
 * Only EloPlus and Jewel have Adapty access-level ids. A null here makes accessStatus return
 * Inactive straight away.
 */
internal val Asset.accessLevels: List<String>?
	get() = when (this) {
		Asset.EloPlus -> listOf("premium", "premium-support")
		Asset.Jewel -> listOf("jewels")
		else -> null
	}

/**
 * Only the two premium ids map to a level; "jewels" and unknown ids return null.
 */
internal fun String.asAccessLevel(): AccessLevel? =
	when (this) {
		"premium" -> AccessLevel.Premium
		"premium-support" -> AccessLevel.PremiumSupport
		else -> null
	}

/**
 * Returns null when Adapty's unit is UNKNOWN. Otherwise the count is kept and the unit is mapped,
 * e.g. 3 with MONTH becomes TimePeriod(3, Months).
 */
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

/**
 * The discount's period is null when its unit is UNKNOWN. The price micros are computed the same
 * way as for products.
 */
internal fun AdaptyProductDiscountPhase.toProductDiscount(): ProductDiscount =
	ProductDiscount(
		price.localizedString,
		(price.amount.toDouble() * 1_000_000).toLong(),
		subscriptionPeriod.toTimePeriod(),
	)

/**
 * Copies the entries into a mutable map; if a key repeats, the later entry overwrites the earlier
 * one.
 */
internal fun <K, V> ImmutableMap<K, V>.toMap(): Map<K, V> {
	val map = mutableMapOf<K, V>()
	forEach { (key, value) ->
		map[key] = value
	}
	return map
}

/**
 * The arguments are positional: expiry, renewal flag, refund flag, then the period chosen by
 * product-id membership.
 */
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

/**
 * Takes the first pay-upfront or pay-as-you-go phase. Free-trial phases are skipped here and
 * picked up by freeTrialPeriod.
 */
internal val AdaptyPaywallProduct.introductoryDiscount: AdaptyProductDiscountPhase?
	get() = subscriptionDetails
		?.introductoryOfferPhases
		?.find {
			it.paymentMode == AdaptyProductDiscountPhase.PaymentMode.PAY_UPFRONT ||
				it.paymentMode == AdaptyProductDiscountPhase.PaymentMode.PAY_AS_YOU_GO
		}

/**
 * Only the first FREE_TRIAL phase counts, and only its period is returned.
 */
internal val AdaptyProductSubscriptionDetails.freeTrialPeriod: AdaptyProductSubscriptionPeriod?
	get() = introductoryOfferPhases
		.find { it.paymentMode == AdaptyProductDiscountPhase.PaymentMode.FREE_TRIAL }
		?.subscriptionPeriod
