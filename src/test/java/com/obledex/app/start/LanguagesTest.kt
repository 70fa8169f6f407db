/*
 * Signs up a fresh user and adds Afrikaans on the languages screen, then removes it in the removal
 * mode. After each step it checks both the texts on screen and the languages of the ActorManager's
 * actor user. Language names come from Locale.displayLanguage in the test's default locale, so
 * they match the names the screen lists.
 */
package com.obledex.app.start

import com.obledex.app.core.application.ActorManager
import com.obledex.app.feature.settings.R
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The settings' languages: a language added from the list of all is kept on the server and shown;
 * in the removal mode (the headline's bin) it is removed again, while the phone's own stays.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LanguagesTest {
	@Test
	fun languageAddedThenRemoved() {
		val driver = AppDriver()
		driver.signUp("polyglot")
		val text = { id: Int -> driver.activity.getString(id) }
		val actor = GlobalContext.get().get<ActorManager>().actorUser
		val english = Locale("en").displayLanguage
		val afrikaans = Locale("af").displayLanguage
		driver.openSettings()

		// The settings row reads the label, a line break and the current languages. A new account
		// has English alone, so this joined text is the tap target.
		val languages = text(R.string.settings_languages) + "\n" + english
		driver.scrollTo(languages)
		driver.tap(languages)
		driver.waitUntil(20.0) { texts -> text(R.string.languages_add_language) in texts }
		driver.tap(text(R.string.languages_add_language))
		driver.waitUntil(20.0) { texts -> text(R.string.add_language_headline) in texts }
		driver.scrollTo(afrikaans)
		driver.tap(afrikaans)
		// Returning to the languages headline with Afrikaans listed shows the add screen has
		// closed after the pick.
		driver.waitUntil(20.0) { texts -> text(R.string.languages_headline) in texts && afrikaans in texts }
		// The added language comes after the phone's own English, in that order.
		assertEquals(listOf("en", "af"), actor.value?.languages)

		driver.tap(287f, 33f)
		driver.waitUntil(20.0) { texts -> text(R.string.remove_language_headline) in texts }
		// The next wait expects Afrikaans to vanish, so this tap at 293 153 must land on its
		// removal control.
		driver.tap(293f, 153f)
		driver.waitUntil(20.0) { texts -> afrikaans !in texts }
		// Only English, the phone's own language, is left on the actor user.
		assertEquals(listOf("en"), actor.value?.languages)
		assertTrue(driver.screenTexts().toString(), english in driver.screenTexts() && afrikaans !in driver.screenTexts())
	}
}
