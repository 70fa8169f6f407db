/*
 * Starts the game server with the example data, launches the app without signing up, and tries the
 * two other sign-in ways. The Facebook way is cancelled, so the back stack stays at SignupSignin
 * with no failure text. Signing in with an ID and password held suspended in the data shows the
 * suspended headline. Steps wait fixed times, not for conditions, before checking.
 */
package com.obledex.app.start

import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.signup.R
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Sign-in's other ways from the start: Facebook's stand-in answers cancelled, so the app stays on
 * its sign-up screen with no error; an account that the tester's data holds suspended goes to the
 * suspended screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountSigninTest {
	@Test
	fun facebookCancelledThenSuspendedAccount() {
		System.setProperty("gameserver.data", "examples/data")
		// The server is started here because launch(), unlike the signUp helper, goes to the start
		// screen with no sign-up.
		GameServer.start()
		val driver = AppDriver()
		driver.launch()
		driver.waitFor(6.0)
		val text = { id: Int -> driver.activity.getString(id) }
		val screens = { GlobalContext.get().get<Navigator>().state.value.backstack.map { it.name } }

		driver.tap(text(R.string.signup_signin_already_have_an_account))
		driver.tap(text(R.string.signup_signin_facebook_login))
		driver.waitFor(2.0)
		// The cancelled login pushes nothing, so the sign-up screen is still the only entry.
		assertEquals(listOf(ScreenName.SignupSignin), screens())
		assertTrue(driver.screenTexts().none { it == text(R.string.signup_signin_facebook_login_failed) })

		driver.tap(text(R.string.signup_signin_already_have_an_account))
		driver.tap(text(R.string.signup_signin_elo_id_and_password))
		// The credentials form opens from the same already-have-an-account choice, which has to be
		// tapped again because the first one was cancelled.
		driver.waitFor(2.0)
		driver.type(text(FoundationR.string.elo_id_label), "mallory")
		driver.type(text(SettingsR.string.settings_edit_password_hint), "secret123")
		driver.tap(text(R.string.signin_credentials_login_button_label))
		driver.waitFor(3.0)
		// Suspension shows as the headline text; the back stack is not checked here.
		assertTrue("suspended in ${driver.screenTexts()}", text(R.string.actor_suspended_headline) in driver.screenTexts())
	}
}
