package com.obledex.app.start

import com.obledex.app.feature.signup.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: the app boots as Android boots it, and its Loading screen leads a new user to sign-up. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
	@Test
	fun bootsThroughLoadingIntoSignup() {
		val driver = AppDriver()
		driver.launch()
		driver.waitFor(6.0)
		val signup = driver.activity.getString(R.string.signup_signin_signup)
		assertTrue("the sign-up screen's button in ${driver.screenTexts()}", signup in driver.screenTexts())
	}
}
