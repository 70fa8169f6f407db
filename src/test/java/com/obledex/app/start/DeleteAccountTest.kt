package com.obledex.app.start

import com.obledex.app.core.Settings
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.SessionManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.settings.R as SettingsR

/**
 * Deleting the account in its settings: the server ends its session, the app's sign-in again
 * (Relogin) is refused and it says so once the confirmation is closed; the account's credentials
 * sign in no more.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeleteAccountTest {
	@Test
	fun deletedAccountIsRefused() {
		val driver = AppDriver()
		driver.signUp("leaver")
		val text = { id: Int -> driver.activity.getString(id) }
		driver.openSettings()
		driver.tap("leaver")
		driver.waitUntil(20.0) { texts -> text(SettingsR.string.settings_edit_username_label) in texts }

		driver.scrollTo(text(SettingsR.string.account_edit_delete_account_title))
		driver.tap(text(SettingsR.string.account_edit_delete_account_title))
		driver.type(text(SettingsR.string.account_edit_delete_placeholder), text(SettingsR.string.account_edit_delete_placeholder))
		driver.tap(text(SettingsR.string.account_edit_delete))
		driver.waitFor(3.0)
		// the app's dialog waits until the confirmation is closed; its OK logs out, which ends the app's process
		driver.back()
		val signedOut = text(LegacyR.string.authentication_error_handling_login_failed_headline)
		driver.waitUntil { signedOut in it }
		assertTrue(driver.screenTexts().toString(), signedOut in driver.screenTexts())

		val settings = GlobalContext.get().get<Settings>()
		val refused = runCatching {
			runBlocking { GlobalContext.get().get<SessionManager>().loginByUserId(settings.userId!!, settings.password!!) }
		}.exceptionOrNull()
		assertEquals("AuthenticationError", (refused as AuthenticationException).code)
	}
}
