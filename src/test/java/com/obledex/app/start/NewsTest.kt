package com.obledex.app.start

import com.obledex.app.feature.signup.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * News from the start, with the news file of the example data: the Groups tab's latest news opens its
 * article, back shows the list of the news that Android may show, and a news link opens its article.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsTest {
	@Test
	fun listsOpensAndFollowsALink() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "newsreader")
		driver.tap(driver.activity.getString(R.string.signup_signin_lets_go))
		driver.waitFor(3.0)
		driver.tap(driver.activity.getString(LegacyR.string.main_navigation_bar_groups))
		driver.waitFor(2.0)

		driver.tap("Summer tournament opens")
		driver.waitFor(1.0)
		assertTrue("the article in ${driver.screenTexts()}", "The summer tournament starts on Monday. Sign up from the Tournaments tab." in driver.screenTexts())

		driver.back()
		val list = driver.screenTexts()
		assertTrue("the list in $list", driver.activity.getString(FoundationR.string.groups_elo_news_name) in list)
		assertTrue("the welcome news in $list", "Play your first match against a friend" in list)
		assertFalse("an iOS-only news in $list", "Only for the other phones" in list)

		driver.back()
		driver.open("elo-games://blog?id=101")
		driver.waitFor(1.0)
		assertTrue("the linked article in ${driver.screenTexts()}", "Pick a game, invite a friend and take turns whenever you like." in driver.screenTexts())
	}
}
