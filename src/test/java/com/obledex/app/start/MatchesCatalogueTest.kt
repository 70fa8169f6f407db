package com.obledex.app.start

import com.obledex.app.feature.signup.R as SignupR
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The game catalogue from the start: with the tester's data (examples/data), a new player's games tab lists its two game packages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MatchesCatalogueTest {
	@Test
	fun theCatalogueListsTheTestersGames() {
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.openSignUp()
		phone.type(null, "newplayer")
		phone.tap(phone.activity.getString(SignupR.string.signup_signin_lets_go))
		phone.waitFor(6.0)
		assertTrue("the games in ${phone.screenTexts()}", phone.screenTexts().containsAll(listOf("Stone Rows", "Word Tiles")))
	}
}
