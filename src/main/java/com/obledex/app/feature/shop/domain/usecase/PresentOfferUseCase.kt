/*
 * Schedules timed offer popups for the current user and records when each one was last shown.
 * present merges the user stream with stored preferences and, after each settled change, starts
 * one coroutine per configured offer. Each coroutine checks the offer's validity window, picks the
 * next due popup from its timeout list, waits until then, opens the offer screen as a popup and
 * waits for a result. Writing the shown time back to preferences makes the merged stream emit
 * again, which restarts scheduling from the new timestamp. observeWelcomeOffer separately watches
 * the jewel asset while the welcome offer is not yet set up.
 */
package com.obledex.app.feature.shop.domain.usecase

import androidx.datastore.preferences.core.Preferences

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.billing.domain.usecases.ObserveAssetUseCase
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationHost
import com.obledex.app.core.components.navigator.NavigationResult
import com.obledex.app.core.components.navigator.OfferArgs
import com.obledex.app.core.components.navigator.navigationResult
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.edit
import com.obledex.app.core.datastore.longPreferencesKey
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.shop.ShopOfferNames

import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class PresentOfferUseCase(
    private val actorManager: ActorManager,
    private val preferencesDataStore: PreferencesDataStore,
    private val navigator: EloNavigation,
    private val observeAsset: ObserveAssetUseCase,
    private val buildConfig: EloBuildConfig,
    private val productRepository: ProductRepository
) {
    private val logger = EloLogger()
    private val offerValidDates = OfferValidDates()

    /**
     * Each list holds offsets from the offer's validFrom at which successive popups are due, in
     * ascending order, which lets the index search in observeOffer land on the earliest pending
     * one.
     */
    private val offerPopupTimeoutMap = if (buildConfig.flavor == BuildFlavor.Dev) {
        mapOf(
            "welcomeOffer" to listOf(30.seconds, 1.minutes, 2.minutes),
            "anniversaryOffer" to listOf(0.seconds, 1.minutes, 2.minutes),
        )
    } else {
        mapOf(
            "welcomeOffer" to listOf(2.hours, 4.days, 6.days),
            "anniversaryOffer" to listOf(0.seconds, 4.days, 6.days),
        )
    }

    fun observeWelcomeOffer(coroutineScope: CoroutineScope) {
        // Collection stops for good once the user has a welcome-offer valid-till date or a
        // welcomeOffer entry. Until then, each change to those two fields restarts the jewel asset
        // observation through transformLatest.
        actorManager.actorUser.filterNotNull()
            .distinctUntilChanged { old, new ->
                old.settings?.welcomeOfferValidTillDate == new.settings?.welcomeOfferValidTillDate
                        && old.settings?.offers?.get("welcomeOffer") == new.settings?.offers?.get("welcomeOffer")
            }
            .takeWhile { user ->
                user.settings?.welcomeOfferValidTillDate == null && user.settings?.offers?.get("welcomeOffer") == null
            }
            .transformLatest {
                emitAll(observeAsset(Asset.Jewel))
            }
            .onEach {
                if (it != null) {
                    logger.debug { "jewels unlocked" }
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * debounce drops updates that arrive within 5 seconds of the next one. collectLatest cancels
     * all running per-offer waits when a new user/preferences pair arrives, so a popup is never
     * shown from a stale schedule.
     */
    suspend fun present() {
        combine(
            actorManager.actorUser.filterNotNull().distinctUntilChanged { old, new ->
                old.settings?.offers == new.settings?.offers
                        && old.settings?.welcomeOfferValidTillDate == new.settings?.welcomeOfferValidTillDate
            },
            preferencesDataStore.data,
            ::Pair
        )
            .debounce(5.seconds)
            .collectLatest { (user, preferences) ->
                coroutineScope {
                    // coroutineScope waits for every launched offer coroutine, so work for one
                    // pair ends only when all offers have returned or been cancelled.
                    offerPopupTimeoutMap.keys.forEach { offerName ->
                        launch {
                            observeOffer(user, offerName, preferences)
                        }
                    }
                }
            }
    }

    /**
     * Returns early, showing nothing, when the offer has no timeouts, no paywall type or no
     * validity dates, or has already expired.
     */
    private suspend fun observeOffer(actor: User, offerName: String, preferences: Preferences) {
        val timeouts = offerPopupTimeoutMap[offerName] ?: return
        val paywallType = ShopOfferNames.paywallTypeForOffer(offerName) ?: return
        val (validFrom, validTill) = offerValidDates(actor, offerName) ?: return

        if (EloClock.currentTimeMillis() >= validTill.epochMillis) return

        val now = EloClock.currentTimeMillis()
        // Defaults to 0 when no popup has been recorded, so every popup time counts as later than
        // it.
        val lastPopupShown = preferences[settingName(offerName)] ?: 0L
        // First popup that has not been shown yet or whose time has not come yet
        val nextPopupIndex = timeouts.indexOfFirst { timeout ->
            val popupTill = timeout.inWholeMilliseconds + validFrom.epochMillis
            // Example: validFrom T, timeouts 2h, 4d, 6d, last shown at T+3h, now T+5h. The 2h
            // entry gives T+2h, which is neither after the last showing nor in the future, so it
            // is skipped. The 4d entry gives T+4d > T+3h, so the index is 1.
            popupTill > lastPopupShown || now < popupTill
        }
        // indexOfFirst yields -1 once every popup is done, and getOrNull(-1) is null, which ends
        // the method.
        val nextPopupTimeout = timeouts.getOrNull(nextPopupIndex) ?: return
        val nextPopupTime = nextPopupTimeout.inWholeMilliseconds + validFrom.epochMillis

        productRepository.getPaywalls(listOf(paywallType))

        // An overdue popup gives a negative delay, and delay then returns at once, so the popup
        // shows immediately.
        val delay = nextPopupTime - EloClock.currentTimeMillis()
        logger.debug { "$offerName: showing popup #${nextPopupIndex.inc()} at ${nextPopupTime.toZonedDateTime()}; lastPopup=${lastPopupShown.toZonedDateTime()}; valid from $validFrom until $validTill" }
        delay(delay)

        val result = navigationResult()
        navigator.navigate(
            ScreenName.Offer,
            OfferArgs(
                paywallType.name,
                offerName
            ),
            result,
            NavigationHost.Popup
        )
        // Suspends until the screen reports a non-Initial result. The time is still stored
        // afterwards even if the result flow ends first and this returns null.
        result.firstOrNull { it !is NavigationResult.Initial }
        // This write changes preferencesDataStore.data, so present's stream emits again and works
        // out the next popup from this timestamp.
        preferencesDataStore.edit { it[settingName(offerName)] = EloClock.currentTimeMillis() }
    }

    /**
     * The key stores the epoch millis of the last popup result, which observeOffer reads back as
     * lastPopupShown.
     */
    private fun settingName(offerName: String) = longPreferencesKey("${offerName}_popup_count")

}
