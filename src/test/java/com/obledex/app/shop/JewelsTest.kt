package com.obledex.app.shop

import com.adapty.Adapty
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.start.AppDriver
import com.obledex.app.start.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.R as AppR
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * The shop's jewels with the example data, on a tall phone (the packs show below the free jewels):
 * the store's packs are listed, the video card takes the no-fill path, a purchase ends unpaid and
 * credits nothing, and one that the test lets the store pay credits the pack's jewels once.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
class JewelsTest {
	@Test
	fun onlyAPaidPurchaseCreditsItsJewelsOnce() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "jeweller")
		driver.tap(driver.activity.getString(SignupR.string.signup_signin_lets_go))
		// the app names its user to the store some seconds after sign-up
		driver.waitFor(12.0)
		driver.tap(driver.activity.getString(AppR.string.main_navigation_bar_shop))
		driver.waitUntil { it.containsAll(listOf("€1.99", "€4.99", "€9.99")) }
		val texts = driver.screenTexts()
		assertTrue("the packs in $texts", texts.containsAll(listOf("€1.99", "€4.99", "€9.99")))
		assertTrue("no video in $texts", driver.activity.getString(ShopR.string.tournament_shop_ad_not_available) in texts)

		val jewels = { runBlocking { GlobalContext.get().get<ProductRepository>().getHoldings() }.firstOrNull { it.asset == Asset.Jewel }?.count }
		driver.tap("€1.99")
		driver.waitUntil { driver.activity.getString(FoundationR.string.dialog_generic_error_message) in it }
		assertTrue(driver.activity.getString(FoundationR.string.dialog_generic_error_message) in driver.screenTexts())
		driver.tap(driver.activity.getString(FoundationR.string.button_label_ok))
		assertEquals(null, jewels())

		Adapty.nextPurchasePaid = true
		driver.tap("€1.99")
		driver.waitUntil { jewels() == 100L }
		assertEquals(100L, jewels())
		assertEquals(1, Adapty.profile.nonSubscriptions["elo.jewels.small"]?.size)
	}
}
