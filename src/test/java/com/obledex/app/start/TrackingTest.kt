package com.obledex.app.start

import com.google.firebase.analytics.FirebaseAnalytics
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.domain.models.UserConsentInformation
import com.obledex.app.core.domain.repositories.UserConsentInformationRepository
import com.obledex.app.start.Phones.openProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Tracking: the sign-up that the app tracks reaches the analytics stand-in with its method, and the
 * tracking consent is asked as the app starts; an inviter named later (anna, from her profile's menu)
 * is tracked once, not again on the user's next change.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackingTest {
	@Test
	fun signUpTrackedAndConsentAskedAgain() {
		Phones.newServer()
		val driver = AppDriver()
		driver.signUp("tracked")
		val events = FirebaseAnalytics.getInstance(driver.activity).events
		assertTrue("events: $events", FirebaseAnalytics.Event.SIGN_UP to mapOf("method" to "nickname") in events)
		// asked as the app starts; the stand-in requires no form, so ads may be requested
		val consent = GlobalContext.get().get<UserConsentInformationRepository>().value.value
		assertEquals(UserConsentInformation.Available(canRequestAds = true), consent)

		val text = { id: Int -> driver.activity.getString(id) }
		val actor = GlobalContext.get().get<ActorManager>().actorUser
		driver.openProfile("anna")
		val invited = text(UserR.string.user_profile_invited_me_to_elo)
		repeat(20) { if (invited !in driver.screenTexts()) driver.tap(296f, 27f) } // the profile's "…" menu, once its sheet is in place
		driver.tap(invited)
		driver.waitUntil { actor.value?.invitedBy != null }
		driver.back()
		driver.back()
		driver.tap("Actor Profile")
		driver.tap(text(UserR.string.about_me_dialog_hint))
		driver.type(null, "Invited by anna")
		driver.tap(text(FoundationR.string.button_label_save))
		driver.waitUntil { actor.value?.aboutMe != null }
		assertEquals("events: $events", 1, events.count { it.first == "invited_by_user" })
	}
}
