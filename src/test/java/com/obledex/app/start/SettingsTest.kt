package com.obledex.app.start

import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.navigate
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.signup.R as SignupR
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Settings after sign-up, opened as the profile's settings button opens it: its sections show.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
	@Test
	fun settingsOpenWithTheirSections() {
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "settler")
		driver.tap(driver.activity.getString(SignupR.string.signup_signin_lets_go))
		driver.waitFor(3.0)

		GlobalContext.get().get<Navigator>().navigate(ScreenName.Settings)
		driver.waitFor(2.0)
		val section = driver.activity.getString(R.string.settings_feedback_section)
		assertTrue("the settings in ${driver.screenTexts()}", section in driver.screenTexts())
	}
}
