package com.obledex.app.start

import com.obledex.app.start.Phones.openProfile
import com.obledex.app.start.Phones.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.ui.foundation.R as FoundationR

/** Profiles from the start: anna writes her profile's text and opens her statistics, then ben's profile with the summary of his. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
	@Test
	fun ownAndOtherProfilesWithTheirStatistics() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		val text = { id: Int -> phone.activity.getString(id) }
		phone.tap("Actor Profile")
		phone.waitFor(2.0)
		phone.tap(text(UserR.string.about_me_dialog_hint))
		phone.waitFor(1.0)
		phone.type(null, "I like board games")
		phone.tap(text(FoundationR.string.button_label_save))
		phone.waitFor(2.0)
		assertTrue(phone.screenTexts().toString(), "I like board games" in phone.screenTexts())
		phone.scrollTo(text(UserR.string.user_profile_statistics))
		phone.tap(text(UserR.string.user_profile_statistics))
		phone.waitFor(3.0)
		assertTrue(phone.screenTexts().toString(), text(UserR.string.user_statistics_headline_actor) in phone.screenTexts())

		phone.back()
		phone.back()
		phone.openProfile("ben")
		// Another user's profile offers his statistics screen beside his game bookmarks; ben has none, so it shows their summary.
		assertTrue(phone.screenTexts().toString(), "@ben" in phone.screenTexts())
		assertTrue(phone.screenTexts().toString(), phone.activity.getString(UserR.string.user_profile_scoring_statistic_headline, "ben", 0) in phone.screenTexts())
	}
}
