/*
 * Runs the app under Robolectric, signs up a new user, and edits the account from Settings. It
 * saves a new first name, types a password shorter than the minimum and looks for the too-short
 * message, then logs out. The checks after logout are that the stored password is gone and that
 * MainActivity is started again with FLAG_ACTIVITY_CLEAR_TASK. Each step waits up to 20 s for the
 * screen text or actor state it needs before asserting.
 */
package com.obledex.app.start

import android.content.Intent
import com.obledex.app.MainActivity
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ActorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * The account's settings: a new name is saved, a short password is refused with the app's text, and
 * logging out forgets the account on the phone and starts the app again from its start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountEditTest {
	@Test
	fun nameSavedShortPasswordRefusedThenLogOut() {
		val driver = AppDriver()
		driver.signUp("editor")
		val text = { id: Int -> driver.activity.getString(id) }
		driver.openSettings()
		// The username shown on the settings screen opens the account edit screen.
		driver.tap("editor")
		driver.waitUntil(20.0) { texts -> text(SettingsR.string.settings_edit_username_label) in texts }

		val actor = GlobalContext.get().get<ActorManager>().actorUser
		driver.type(text(SettingsR.string.settings_edit_username_label), "Eddie")
		driver.tap(text(FoundationR.string.button_label_save))
		// The saved name is checked on ActorManager's actor, not on screen, so the wait ends when
		// the save has reached the account.
		driver.waitUntil(20.0) { actor.value?.firstName == "Eddie" }
		assertEquals("Eddie", actor.value?.firstName)

		driver.type(text(SettingsR.string.settings_edit_password_hint), "abc")
		// The message takes the minimum length as its argument, 5, and "abc" has 3 characters.
		val tooShort = driver.activity.getString(FoundationR.string.text_input_validation_too_short, 5)
		driver.waitUntil(20.0) { texts -> tooShort in texts }
		assertTrue("$tooShort in ${driver.screenTexts()}", tooShort in driver.screenTexts())

		// The logout row lies below the visible part of the list, which composes only what is in
		// view, so it must be scrolled to before it can be tapped.
		driver.scrollTo(text(SettingsR.string.settings_edit_logout))
		driver.tap(text(SettingsR.string.settings_edit_logout))
		driver.tap(text(FoundationR.string.button_label_ok))
		var restart: Intent? = null
		// nextStartedActivity hands out the started intent only once, so the first non-null one is
		// kept across polls.
		driver.waitUntil(20.0) { restart = restart ?: shadowOf(driver.activity).nextStartedActivity; restart != null }
		assertNull(GlobalContext.get().get<Settings>().password)
		assertEquals(MainActivity::class.java.name, restart!!.component?.className)
		// FLAG_ACTIVITY_CLEAR_TASK means the restart replaces the old task instead of stacking on
		// it.
		assertTrue(restart!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
	}
}
