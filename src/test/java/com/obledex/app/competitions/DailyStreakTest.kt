package com.obledex.app.competitions

import com.obledex.app.competitions.Competitors.signUp
import com.obledex.app.competitions.Competitors.waitForText
import com.obledex.app.start.AppDriver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The daily streak from the start: the shop's loyalty card offers a player who holds jewels the first day's reward, collected once that day. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DailyStreakTest {
	@Test
	fun theFirstDaysJewelsAreCollectedOnce() {
		val phone = AppDriver()
		phone.signUp("collector")
		phone.tap("Actor Profile")
		phone.waitFor(3.0)
		phone.tap(296f, 30f) // the profile's settings button
		phone.waitForText("Redeem code")
		phone.tap("Redeem code")
		phone.type(null, "JEWL-2024-GIFT")
		phone.tap("Redeem")
		phone.waitForText("Close")
		phone.tap("Close")
		phone.back()
		phone.back()
		phone.tap("Shop")
		phone.waitForText("Loyalty jewels")
		assertTrue("the holdings in ${phone.screenTexts()}", "120" in phone.screenTexts())
		phone.tap("Loyalty jewels")
		phone.waitForText("Collect 5 jewels")
		phone.tap("Collect 5 jewels")
		phone.waitForText("125")
		assertFalse("no second reward today in ${phone.screenTexts()}", "Loyalty jewels" in phone.screenTexts())
	}
}
