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
 * A quick swipe up flings the list on in the overlay's expanded sheet.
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

		// A quick swipe up of 150 px in the expanded sheet: the drag alone moves the list less than that, its fling past the themes.
		val notifications = text(R.string.settings_notification_settings)
		assertTrue("the settings' top in ${driver.screenTexts()}", notifications !in driver.screenTexts())
		driver.swipe(160f, 400f, 160f, 250f)
		driver.waitUntil(5.0) { texts -> notifications in texts }
		assertTrue("no fling of the list: ${driver.screenTexts()}", notifications in driver.screenTexts())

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
