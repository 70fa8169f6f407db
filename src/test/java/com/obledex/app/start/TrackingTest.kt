package com.obledex.app.start

import com.google.firebase.analytics.FirebaseAnalytics
import com.obledex.app.core.domain.models.UserConsentInformation
import com.obledex.app.core.domain.repositories.UserConsentInformationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Tracking: the sign-up that the app tracks reaches the analytics stand-in with its method, and the
 * tracking consent is asked as the app starts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackingTest {
	@Test
	fun signUpTrackedAndConsentAskedAgain() {
		val driver = AppDriver()
		driver.signUp("tracked")
		val events = FirebaseAnalytics.getInstance(driver.activity).events
		assertTrue("events: $events", FirebaseAnalytics.Event.SIGN_UP to mapOf("method" to "nickname") in events)
		// asked as the app starts; the stand-in requires no form, so ads may be requested
		val consent = GlobalContext.get().get<UserConsentInformationRepository>().value.value
		assertEquals(UserConsentInformation.Available(canRequestAds = true), consent)
	}
}
