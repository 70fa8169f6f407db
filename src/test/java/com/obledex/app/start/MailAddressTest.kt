package com.obledex.app.start

import gameserver.GameServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * A mail address set in the account's settings: a wrong one is refused with the app's text; a
 * right one is saved unverified and gets a verification mail, whose link (opened in the phone's
 * browser) verifies it, and the app shows that it is verified.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MailAddressTest {
	@Test
	fun mailAddressSetThenVerified() {
		val driver = AppDriver()
		driver.signUp("mailer")
		val text = { id: Int -> driver.activity.getString(id) }
		driver.openSettings()
		driver.tap("mailer")
		driver.waitFor(2.0)

		driver.type(text(FoundationR.string.text_input_hint_email), "mailer@example")
		assertTrue(text(FoundationR.string.text_input_validation_invalid_email) in driver.screenTexts())
		driver.type(text(FoundationR.string.text_input_hint_email), "mailer@example.com")
		driver.tap(text(FoundationR.string.button_label_save))
		driver.waitFor(2.0)
		assertTrue(text(SettingsR.string.email_not_verified_variant_0_title) in driver.screenTexts())

		// the phone's browser opens the mail's link
		val link = GameServer.start() + "/v1/verifyMailAddress?token=" + GameServer.table("mailVerifications").keys.single()
		assertEquals(200, OkHttpClient().newCall(Request.Builder().url(link).build()).execute().use { it.code })
		driver.tap(text(FoundationR.string.button_label_ok))
		driver.waitFor(2.0)
		assertTrue("verified in ${driver.screenTexts()}", text(SettingsR.string.email_address_verified_title) in driver.screenTexts())
	}
}
