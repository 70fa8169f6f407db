package com.obledex.app.start

import android.content.Intent
import com.obledex.app.core.Settings
import com.obledex.app.feature.settings.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Settings after sign-up, opened by the profile's settings button: its sections show; the sound is
 * switched off and the in-app notifications set to none on the phone; the FAQ opens in the browser.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
	@Test
	fun settingsSectionsDoWhatTheySay() {
		val driver = AppDriver()
		driver.signUp("settler")
		driver.openSettings()
		val text = { id: Int -> driver.activity.getString(id) }
		assertTrue("the settings in ${driver.screenTexts()}", text(R.string.settings_feedback_section) in driver.screenTexts())

		val settings = GlobalContext.get().get<Settings>()
		driver.scrollTo(text(R.string.settings_audio))
		driver.tap(text(R.string.settings_audio))
		assertEquals(0, settings.maxAudioStreams)
		driver.scrollTo(text(R.string.settings_notification_none))
		driver.tap(text(R.string.settings_notification_none))
		assertEquals(Settings.InAppNotifications.None, settings.inAppNotifications)

		driver.scrollTo(text(R.string.settings_faq))
		driver.tap(text(R.string.settings_faq))
		val link = shadowOf(driver.activity).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, link.action)
		assertTrue(link.dataString, link.dataString!!.endsWith("/spieleplattform-app-faqs.html"))
	}
}
