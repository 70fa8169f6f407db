/*
 * Seeds a new server, signs ben in and reads both users' ids from the server's accounts. Ben
 * blocks anna through her profile's menu, and the server's Friends record is checked. He then
 * unblocks her from Settings' blocked players list, and the record is checked again. Each step
 * waits for its text before tapping, so taps never land on a sheet that is still sliding in.
 */
package com.obledex.app.start

import com.obledex.app.feature.settings.R
import com.obledex.app.start.Phones.openProfile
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
import com.obledex.app.feature.user.R as UserR

/** A player blocked from the "…" menu of their profile, then unblocked in Settings' blocked players. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnblockTest {
	@Test
	fun aBlockedPlayerIsUnblocked() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("ben")
		val text = { id: Int -> phone.activity.getString(id) }
		// Each account's "user" map holds its userId; !! fails the test at once if either name is
		// missing from the seeded server.
		val (anna, ben) = synchronized(GameServer) { listOf("anna", "ben").map { (Accounts.find(it)!!["user"] as Map<*, *>)["userId"] as String } }
		phone.openProfile("anna")
		phone.waitFor(3.0) // the profile's sheet slides in (the clock's time, as the steps wait)
		// The menu is an icon with no text, so it is tapped by its point.
		phone.tap(296f, 27f) // the profile's "…" menu
		phone.waitForText(text(UserR.string.user_profile_block_user))
		phone.tap(text(UserR.string.user_profile_block_user))
		// Once the menu offers unblock, the block has been taken, so the server's state can be
		// checked.
		phone.waitForText(text(UserR.string.user_profile_unblock_user))
		// Friends.blocked is asked with ben first and anna second, the same order as after the
		// unblock.
		assertTrue("anna blocked", synchronized(GameServer) { Friends.blocked(ben, anna) })

		// Back leaves anna's profile so Settings can be opened.
		phone.back()
		phone.openSettings()
		phone.waitForText(text(R.string.settings_blocked_users))
		phone.tap(text(R.string.settings_blocked_users))
		phone.waitForText(text(R.string.blocked_users_unblock))
		phone.tap(text(R.string.blocked_users_unblock))
		phone.waitForText(text(R.string.blocked_users_successfully_unblocked))
		// The success message has shown, and anna's handle is still listed on the screen.
		assertTrue(phone.screenTexts().toString(), "@anna" in phone.screenTexts())
		assertFalse("anna still blocked", synchronized(GameServer) { Friends.blocked(ben, anna) })
	}
}
