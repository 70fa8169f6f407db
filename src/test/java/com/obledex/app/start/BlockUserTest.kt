package com.obledex.app.start

import com.obledex.app.start.Phones.openProfile
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.startAnotherPhone
import com.obledex.app.start.Phones.waitUntilTheServerHolds
import gameserver.Accounts
import gameserver.Friends
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.chat.R as ChatR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.ui.foundation.R as FoundationR

/** Report and block from the start: anna asks ben's friendship and writes him (a blank message is refused); ben's phone reports and blocks her from their chat, and Settings' blocked players list her. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BlockUserTest {
	@Test
	fun aWriterIsReportedBlockedAndListed() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		val text = { id: Int -> phone.activity.getString(id) }
		phone.openProfile("ben")
		phone.tap(text(UserR.string.user_profile_befriend))
		repeat(20) { if (text(UserR.string.user_profile_chat) !in phone.screenTexts()) phone.waitFor(0.5) }
		phone.tap(text(UserR.string.user_profile_chat))
		phone.waitFor(2.0)
		phone.type(text(ChatR.string.chat_send_message_hint), "  ")
		phone.tap(281f, 441f) // the send button: a blank message is refused
		phone.waitFor(1.0)
		assertTrue("no message sent", synchronized(GameServer) { GameServer.table("messages").isEmpty() })
		phone.type(null, "Hello ben")
		phone.tap(281f, 441f)
		phone.waitUntilTheServerHolds("Hello ben")
		assertEquals(listOf("Hello ben"), synchronized(GameServer) { GameServer.table("messages").values.map { it["text"] } })

		startAnotherPhone(BlockingPhone::class.java).let { (exit, output) -> assertEquals(output, 0, exit) }
	}

	/** Ben's phone: he reports and blocks anna from the chat that she began, and finds her among his blocked players. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class BlockingPhone {
		@Test
		fun reportsAndBlocks() {
			val phone = AppDriver()
			phone.signIn("ben")
			val text = { id: Int -> phone.activity.getString(id) }
			phone.tap(text(LegacyR.string.main_navigation_bar_friends))
			repeat(20) { if ("anna" !in phone.screenTexts()) phone.waitFor(0.5) }
			phone.tap("anna")
			phone.waitFor(3.0)
			phone.tap(text(ChatR.string.chat_report_partner))
			phone.waitFor(1.0)
			phone.tap(text(UserR.string.report_user_dialog_reason_spam))
			phone.tap(223f, 382f) // the dialog's Report button, over the chat's own
			phone.waitFor(2.0)
			phone.tap(text(FoundationR.string.button_label_ok))
			phone.waitFor(1.0)
			phone.tap(text(ChatR.string.chat_block_partner))
			val (anna, ben) = synchronized(GameServer) { listOf("anna", "ben").map { (Accounts.find(it)!!["user"] as Map<*, *>)["userId"] as String } }
			phone.waitUntil(30.0) { synchronized(GameServer) { Friends.blocked(ben, anna) } }
			synchronized(GameServer) {
				assertTrue("ben's report of anna", GameServer.table("reports").values.any { it["reporterUserId"] == ben && it["userId"] == anna })
				assertTrue("anna blocked", Friends.blocked(ben, anna))
			}

			phone.back()
			phone.waitFor(1.0)
			phone.openSettings()
			phone.tap(text(SettingsR.string.settings_blocked_users))
			phone.waitUntil(30.0) { "@anna" in it }
			assertTrue(phone.screenTexts().toString(), "@anna" in phone.screenTexts())
		}
	}
}
