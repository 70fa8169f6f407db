package com.obledex.app.start

import com.obledex.app.feature.settings.R
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForText
import gameserver.Accounts
import gameserver.Friends
import gameserver.GameServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** A blocked player unblocked: ben, who blocked anna earlier (the server holds it), unblocks her in Settings' blocked players. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnblockTest {
	@Test
	fun aBlockedPlayerIsUnblocked() {
		Phones.newServer()
		GameServer.start()
		val (anna, ben) = synchronized(GameServer) { listOf("anna", "ben").map { (Accounts.find(it)!!["user"] as Map<*, *>)["userId"] as String } }
		synchronized(GameServer) { Friends.answer(ben, "BlockUser", mapOf("userId" to anna)) }

		val phone = AppDriver()
		phone.signIn("ben")
		val text = { id: Int -> phone.activity.getString(id) }
		phone.openSettings()
		phone.waitForText(text(R.string.settings_blocked_users))
		phone.tap(text(R.string.settings_blocked_users))
		phone.waitForText(text(R.string.blocked_users_unblock))
		phone.tap(text(R.string.blocked_users_unblock))
		phone.waitForText(text(R.string.blocked_users_successfully_unblocked))
		assertTrue(phone.screenTexts().toString(), "@anna" in phone.screenTexts())
		assertFalse("anna still blocked", synchronized(GameServer) { Friends.blocked(ben, anna) })
	}
}
