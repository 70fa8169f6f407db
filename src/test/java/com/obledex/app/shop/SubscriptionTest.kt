package com.obledex.app.shop

import com.adapty.Adapty
import com.obledex.app.core.application.ActorManager
import com.obledex.app.start.AppDriver
import com.obledex.app.start.waitUntil
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.R as AppR
import com.obledex.app.billing.R as BillingR
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * The shop's Elo+ tab with the example data, on a tall phone (its subscribe button shows without scrolling): the paywall lists the store's subscriptions; subscribing
 * ends unpaid (the store has no billing here) and leaves the user without Elo+, and a subscription
 * that the test lets the store pay makes the user premium, who then sees the support project's funding.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class SubscriptionTest {
	@Test
	fun onlyAPaidSubscriptionMakesThePlayerPremium() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "subscriber")
		driver.tap(driver.activity.getString(SignupR.string.signup_signin_lets_go))
		driver.waitUntil { driver.activity.getString(AppR.string.main_navigation_bar_shop) in it }
		driver.tap(driver.activity.getString(AppR.string.main_navigation_bar_shop))
		val openEloPlus = {
			driver.tap(driver.activity.getString(ShopR.string.shop_tab_jewels))
			driver.tap(driver.activity.getString(FoundationR.string.elo_plus_label))
			driver.waitUntil { it.containsAll(listOf("3.99", "29.99")) }
			driver.screenTexts()
		}
		assertTrue("the paywall in ${openEloPlus()}", driver.screenTexts().containsAll(listOf("3.99", "29.99")))
		val subscribe = driver.activity.getString(BillingR.string.subscription_buy_monthly_subscription)
		val premium = { GlobalContext.get().get<ActorManager>().actorUser.value!!.premium }

		driver.tap(subscribe)
		driver.waitUntil { driver.activity.getString(BillingR.string.subscription_not_available) in it }
		assertTrue(driver.activity.getString(BillingR.string.subscription_not_available) in driver.screenTexts())
		assertFalse(premium())

		assertTrue(subscribe in openEloPlus())
		Adapty.nextPurchasePaid = true
		driver.tap(subscribe)
		driver.waitUntil { premium() && driver.activity.getString(BillingR.string.subscription_more_information) in it }
		assertTrue(premium())
		// the premium tab shows the support project's funding, whose details open the funding screen
		driver.tap(driver.activity.getString(BillingR.string.subscription_more_information))
		driver.waitUntil { GlobalContext.get().get<Navigator>().state.value.backstack.last().name == ScreenName.Funding }
		assertEquals(ScreenName.Funding, GlobalContext.get().get<Navigator>().state.value.backstack.last().name)
	}
}
