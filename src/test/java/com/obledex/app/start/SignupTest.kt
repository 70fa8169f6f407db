/*
 * Opens sign-up and types a name with a space, then checks that the validation text shows and that
 * tapping on creates no account on the server. It then types a valid name and taps again. The
 * navigator's backstack and the texts on the screen confirm that the games were reached, and the
 * server confirms the new account.
 */
package com.obledex.app.start

import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.signup.R
import gameserver.GameServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.gamestart.R as GameStartR
import com.obledex.app.ui.foundation.R as FoundationR

/** Sign-up from the start, against the game server's stand-in: a name with a space is refused, a new one signs up and sees the games tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignupTest {
	@Test
	fun refusesASpaceThenSignsUpWithANewUsername() {
		val driver = AppDriver()
		driver.openSignUp()

		driver.type(null, "new comer")
		val refusal = driver.activity.getString(FoundationR.string.text_input_validation_no_whitespace_allowed)
		// The refusal shows right after typing, before any tap.
		assertTrue("the refusal in ${driver.screenTexts()}", refusal in driver.screenTexts())
		driver.tap(driver.activity.getString(R.string.signup_signin_lets_go))
		// The check goes to the server itself, so it shows the refused name never reached it.
		assertFalse(GameServer.hasAccount("new comer"))

		driver.type(null, "newcomer")
		driver.tap(driver.activity.getString(R.string.signup_signin_lets_go))
		driver.waitFor(3.0)
		// Read once, after the three-second wait, so it holds the backstack as the sign-up left
		// it.
		val screens = GlobalContext.get().get<Navigator>().state.value.backstack.map { it.name }
		assertTrue("the games after sign-up: $screens", ScreenName.Desktop in screens)
		val games = driver.activity.getString(GameStartR.string.show_all_games)
		assertTrue("the games tab in ${driver.screenTexts()}", games in driver.screenTexts())
		// The account exists only after the second tap, so the earlier check proves the refusal
		// and this one the sign-up.
		assertTrue(GameServer.hasAccount("newcomer"))
	}
}
