/*
 * Drives sign-up through the screen, then checks the result through the app's own state rather
 * than screen texts: it fetches the card stack and the navigator from Koin's global context. The
 * stack is read once after sign-up and again after the tap, so the order of steps matters.
 */
package com.obledex.app.start

import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.navigator.NewsArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.news.customcard.viewmodel.NewsCustomCardViewModel
import com.obledex.app.feature.signup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.news.R as NewsR

/**
 * The welcome news of the example data as a custom card: it joins the card stack after sign-up, and its
 * button opens its article and takes the card out of the stack.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewsCardTest {
	@Test
	fun welcomeNewsCardOpensItsArticleAndLeavesTheStack() {
		System.setProperty("gameserver.data", "examples/data")
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "cardreader")
		driver.tap(driver.activity.getString(R.string.signup_signin_lets_go))
		driver.waitFor(3.0)
		// A lambda rather than a value, so each call reads the stack's state at that moment; the
		// first call sees the card, the last one sees the stack after the tap.
		val cards = { GlobalContext.get().get<CardStack>().state.value.items.map { it.cardModel } }
		assertEquals(1, cards().filterIsInstance<NewsCustomCardViewModel>().size)

		driver.tap(driver.activity.getString(NewsR.string.news_custom_card_button_label))
		driver.waitFor(1.0)
		val screen = GlobalContext.get().get<Navigator>().state.value.backstack.last().destination
		assertEquals(ScreenName.News, screen.screenName)
		// The article id carried by the News destination's arguments; NewsTest opens the same id
		// through its elo-games blog link.
		assertEquals(101L, (screen.args as NewsArgs).id)
		assertTrue("cards left: ${cards()}", cards().none { it is NewsCustomCardViewModel })
	}
}
