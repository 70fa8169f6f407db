/*
 * Signs up a user through the sign-up screen, then takes that user's id from the ActorManager held
 * in Koin and looks it up in the game server's pushTokens table. The entry found there is compared
 * with the token that FirebaseMessaging reports on this phone.
 */
package com.obledex.app.start

import com.obledex.app.core.application.ActorManager
import com.obledex.app.feature.signup.R
import com.google.firebase.messaging.FirebaseMessaging
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The push token as the app registers it: after sign-up the server holds the phone's Firebase token for the user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushTokenTest {
	@Test
	fun theServerHoldsThePhonesTokenAfterSignUp() {
		val driver = AppDriver()
		driver.openSignUp()
		driver.type(null, "pusher")
		driver.tap(driver.activity.getString(R.string.signup_signin_lets_go))
		// The three seconds let the sign-up finish before the server's table is read; without an
		// entry, registered is null and the assertion fails.
		driver.waitFor(3.0)

		val userId = GlobalContext.get().get<ActorManager>().userId
		// The read holds GameServer's lock, the same one the other tests take around the server's
		// tables.
		val registered = synchronized(GameServer) { GameServer.table("pushTokens")[userId]?.toMap() }
		// The locale key is dropped first, so only the type and the token must match.
		assertEquals(mapOf("type" to "FCM", "token" to FirebaseMessaging.getInstance().token.result), registered?.filterKeys { it != "locale" })
	}
}
