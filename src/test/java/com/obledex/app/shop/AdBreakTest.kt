package com.obledex.app.shop

import com.obledex.app.advertisement.domain.Advertisement
import com.obledex.app.advertisement.domain.AdvertisementState
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.start.AppDriver
import com.obledex.app.start.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.R as AppR
import com.obledex.app.advertisement.R as AdvertisementR
import com.obledex.app.feature.signup.R as SignupR

/**
 * An ad break, as the game card triggers one: the break opens, and watching its video, which no ad
 * server fills here, takes the app's no-fill path: the break closes and play goes on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdBreakTest {
	@Test
	fun anUnfilledVideoEndsTheBreak() {
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "watcher")
		driver.tap(driver.activity.getString(SignupR.string.signup_signin_lets_go))
		driver.waitUntil { driver.activity.getString(AppR.string.main_navigation_bar_shop) in it }
		val screens = { GlobalContext.get().get<Navigator>().state.value.backstack.map { it.name } }

		// a trigger counts once the advertisement has read its state (its start replaces the state)
		val advertisement = GlobalContext.get().get<Advertisement>()
		driver.waitUntil { runBlocking { advertisement.first() } !is AdvertisementState.Initializing }
		advertisement.trigger()
		driver.waitUntil { driver.activity.getString(AdvertisementR.string.advertisement_popup_watch_video_button_label) in it }
		assertEquals(ScreenName.AdBreak, screens().last())
		driver.tap(driver.activity.getString(AdvertisementR.string.advertisement_popup_watch_video_button_label))
		driver.waitUntil { ScreenName.AdBreak !in screens() }
		assertFalse(ScreenName.AdBreak in screens())
	}
}
