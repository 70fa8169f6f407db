/*
 * Starts the server with one account, launches the app and stores a Ping command in the CommandDao
 * before anyone signs in. It then fills in the credentials form twice, first with a wrong password
 * and then with the right one. The navigator's backstack names show which screen was reached. The
 * server's received command ids and an empty DAO show that the stored command went out and was
 * cleared.
 */
package com.obledex.app.start

import com.obledex.app.core.components.navigator.Navigator
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.PingCommandData
import com.obledex.app.core.session.impl.CommandDao
import com.obledex.app.feature.signup.R
import gameserver.GameServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Sign-in from the start, against the game server's stand-in: a wrong password shows the app's
 * error, the right one reaches the games, and the session that opens sends the commands stored
 * while none was open.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SigninTest {
	@Test
	fun wrongPasswordThenSignInSendsStoredCommands() {
		GameServer.start()
		GameServer.addAccount("anna", "secret123")
		val driver = AppDriver()
		driver.launch()
		// Six seconds let the loading screen lead on to sign-up, as in StartTest, before its
		// buttons are tapped.
		driver.waitFor(6.0)
		val text = { id: Int -> driver.activity.getString(id) }
		// A lambda, so each call reads the navigator's backstack as it is at that moment, not as
		// it was here.
		val screens = { GlobalContext.get().get<Navigator>().state.value.backstack.map { it.name } }

		val commands = GlobalContext.get().get<CommandDao>()
		val ping = Command(name = "Ping", data = PingCommandData())
		// runBlocking waits until the command is stored, so it is already pending when the sign-in
		// starts.
		runBlocking { commands.put(ping) }

		driver.tap(text(R.string.signup_signin_already_have_an_account))
		driver.waitFor(1.0)
		driver.tap(text(R.string.signup_signin_elo_id_and_password))
		driver.waitFor(2.0)
		driver.type(text(FoundationR.string.elo_id_label), "anna")
		driver.type(text(SettingsR.string.settings_edit_password_hint), "wrong-password")
		driver.tap(text(R.string.signin_credentials_login_button_label))
		driver.waitFor(2.0)
		val error = text(FoundationR.string.authentication_error_authentication_failed)
		assertTrue("the error in ${driver.screenTexts()}", error in driver.screenTexts())
		// With no Desktop on the backstack, the failed sign-in has not led on to the games.
		assertFalse(ScreenName.Desktop in screens())

		// OK closes the error; only the password is typed again, so the test relies on the form
		// keeping the name anna.
		driver.tap(text(FoundationR.string.button_label_ok))
		driver.type(text(SettingsR.string.settings_edit_password_hint), "secret123")
		driver.tap(text(R.string.signin_credentials_login_button_label))
		driver.waitFor(3.0)
		assertTrue("the games after sign-in: ${screens()}", ScreenName.Desktop in screens())
		// The server records the commandId of each command it receives; ping's own id must be
		// among them.
		assertTrue("sent: ${GameServer.receivedCommandIds}", ping.commandId in GameServer.receivedCommandIds)
		// answered, so no longer pending
		assertEquals(emptyList<String>(), runBlocking { commands.queryAll() }.map { it.commandId })
	}
}
