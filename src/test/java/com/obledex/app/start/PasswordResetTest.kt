/*
 * Walks the whole password-reset path against the in-process game server. It reads the server's
 * passwordRequests table for the token, reuses that token through SessionManager to check it is
 * spent, and finally signs in through SessionManager with the password set in settings.
 */
package com.obledex.app.start

import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.feature.signup.R
import gameserver.GameServer
import kotlinx.coroutines.runBlocking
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
 * A new password from the start: a wrong mail address is refused with the app's text; a request for
 * the account's address makes a mail whose link (opened as the mail app opens it) signs in once;
 * the password set in the account's settings then signs in.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PasswordResetTest {
	@Test
	fun requestedLinkSignsInOnceThenTheNewPassword() {
		System.setProperty("gameserver.data", "examples/data")
		GameServer.start()
		val driver = AppDriver()
		driver.launch()
		driver.waitFor(6.0)
		val text = { id: Int -> driver.activity.getString(id) }

		driver.tap(text(R.string.signup_signin_already_have_an_account))
		driver.tap(text(R.string.signup_signin_forgot_password))
		driver.waitFor(2.0)
		driver.type(text(FoundationR.string.text_input_hint_email), "anna@example")
		assertTrue(text(FoundationR.string.text_input_validation_invalid_email) in driver.screenTexts())
		driver.type(text(FoundationR.string.text_input_hint_email), "anna@example.com")
		driver.tap(text(R.string.reset_password_button))
		driver.waitFor(2.0)
		assertTrue(text(R.string.check_your_inbox_title) in driver.screenTexts())

		// The call single() fails unless the server holds exactly one request, so the invalid
		// address typed first must not have made one.
		val token = GameServer.table("passwordRequests").keys.single()
		driver.tap(text(FoundationR.string.button_label_close))
		// The link carries the user id and the token as its password; if the Desktop screen ends
		// up in the back stack, the sign-in worked.
		driver.open("elo-games://relogin?id=anna-0001&pw=$token")
		driver.waitFor(4.0)
		assertTrue(ScreenName.Desktop in GlobalContext.get().get<Navigator>().state.value.backstack.map { it.name })

		val sessions = GlobalContext.get().get<SessionManager>()
		// Any failure is caught as a value; if no exception comes back, or one of another type,
		// the cast below fails the test.
		val again = runCatching { runBlocking { sessions.loginByUserId("anna-0001", token) } }.exceptionOrNull()
		assertEquals("AuthenticationError", (again as AuthenticationException).code)

		driver.openSettings()
		driver.tap("anna")
		driver.waitFor(2.0)
		driver.type(text(SettingsR.string.settings_edit_password_hint), "newsecret1")
		driver.tap(text(FoundationR.string.button_label_save))
		driver.waitFor(2.0)
		// Signing in by nickname with the new password must give back the same user id that the
		// link used.
		assertEquals("anna-0001", runBlocking { sessions.loginByNickname("anna", "newsecret1") }.userId)
	}
}
