package com.obledex.app.start

import com.obledex.app.feature.legacy.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: the app boots as Android boots it and shows the Loading screen. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
	@Test
	fun bootsIntoTheLoadingScreen() {
		val driver = AppDriver()
		driver.launch()
		driver.waitFor(1.0)
		val claim = driver.activity.getString(R.string.loading_elo_claim)
		assertTrue("the Loading screen's claim in ${driver.screenTexts()}", claim in driver.screenTexts())
	}
}
