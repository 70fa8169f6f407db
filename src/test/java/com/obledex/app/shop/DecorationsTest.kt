package com.obledex.app.shop

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.repository.ProductRepository
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.start.AppDriver
import com.obledex.app.start.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.R as AppR
import com.obledex.app.billing.R as BillingR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.shop.R as ShopR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Redeem codes and decorations with the example data: an unknown code is refused with the app's
 * text, a known one credits its jewels, a decoration bought with them is debited and worn, and one
 * that costs more than the jewels left sends the user to the shop and buys nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DecorationsTest {
	@Test
	fun aRedeemedCodeBuysADecorationThatIsWorn() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "decorator")
		driver.tap(driver.activity.getString(SignupR.string.signup_signin_lets_go))
		driver.waitUntil { driver.activity.getString(AppR.string.main_navigation_bar_shop) in it }
		val navigator = GlobalContext.get().get<Navigator>()
		// as the profile's settings button (an icon with no text) opens them
		navigator.navigate(ScreenName.Settings)
		driver.waitUntil { driver.activity.getString(SettingsR.string.settings_redeem_code) in it }

		val redeem = { code: String ->
			driver.tap(driver.activity.getString(SettingsR.string.settings_redeem_code))
			driver.type(null, code)
			driver.tap(driver.activity.getString(BillingR.string.redeem_code_button_label))
			driver.waitUntil { driver.activity.getString(FoundationR.string.button_label_close) in it }
			driver.screenTexts().also { driver.tap(driver.activity.getString(FoundationR.string.button_label_close)) }
		}
		assertTrue(driver.activity.getString(BillingR.string.redeem_code_failed_message) in redeem("NOPE-NOPE-NOPE"))
		assertTrue(driver.activity.getString(BillingR.string.code_redeemed_title) in redeem("JEWL-2024-GIFT"))
		val jewels = { runBlocking { GlobalContext.get().get<ProductRepository>().getHoldings() }.first { it.asset == Asset.Jewel }.count }
		assertEquals(120L, jewels())

		driver.back()
		driver.tap(driver.activity.getString(AppR.string.main_navigation_bar_shop))
		driver.tap(driver.activity.getString(ShopR.string.shop_tab_decorations))
		driver.waitUntil { "50 \uFFFD" in it }
		// a decoration's price shows beside the jewel icon (inline content), and again on its buy button
		driver.tap("50 \uFFFD")
		driver.tap("50")
		driver.waitUntil { driver.activity.getString(ShopR.string.decoration_asset_equipped) in it }
		assertTrue(driver.activity.getString(ShopR.string.decoration_asset_equipped) in driver.screenTexts())
		assertEquals(70L, jewels())
		val actor = GlobalContext.get().get<ActorManager>().actorUser.value!!
		assertEquals("avatar-crown", actor.avatarDecorationAsset)

		driver.tap("400 \uFFFD")
		driver.tap("400")
		driver.waitUntil { navigator.state.value.backstack.last().name == ScreenName.Shop }
		assertEquals(ScreenName.Shop, navigator.state.value.backstack.last().name)
		assertEquals(70L, jewels())
		assertEquals(listOf("avatar-crown"), GlobalContext.get().get<ActorManager>().actorUser.value!!.decorationAssets)
	}
}
