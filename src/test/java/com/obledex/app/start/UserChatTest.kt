package com.obledex.app.start

import com.obledex.app.start.Phones.openProfile
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.startAnotherPhone
import com.obledex.app.start.Phones.waitUntilTheServerHolds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.chat.R as ChatR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.user.R as UserR

/** A chat between users from the start: anna writes ben; ben's phone reads it and reacts; anna's next start sees the reaction, deletes her message, then the chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserChatTest {
	@Test
	fun aMessageIsReadAndReactedToOnTheOtherPhone() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		val text = { id: Int -> phone.activity.getString(id) }
		phone.openProfile("ben")
		phone.tap(text(UserR.string.user_profile_befriend))
		phone.waitFor(2.0)
		phone.tap(text(UserR.string.user_profile_chat))
		phone.waitFor(2.0)
		phone.type(text(ChatR.string.chat_send_message_hint), "Hello ben")
		phone.tap(281f, 441f) // the send button
		phone.waitUntilTheServerHolds("Hello ben")

		startAnotherPhone(ReadingPhone::class.java).let { (exit, output) -> assertEquals(output, 0, exit) }
		startAnotherPhone(WritingPhoneAgain::class.java).let { (exit, output) -> assertEquals(output, 0, exit) }
	}

	/** Ben's phone: anna's message shows in their chat; he reacts to it from its menu and answers. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class ReadingPhone {
		@Test
		fun readsAndReacts() {
			val phone = AppDriver()
			phone.signIn("ben")
			phone.tap(phone.activity.getString(LegacyR.string.main_navigation_bar_friends))
			phone.waitFor(2.0)
			phone.tap("anna")
			phone.waitUntil(30.0) { "Hello ben" in it }
			assertTrue(phone.screenTexts().toString(), "Hello ben" in phone.screenTexts())
			// A long press on the message opens its menu, whose 👍 reacts.
			phone.longPress("Hello ben")
			phone.tap("👍")
			phone.waitUntil(30.0) { "👍 1" in it }
			assertTrue(phone.screenTexts().toString(), "👍 1" in phone.screenTexts())
			phone.type(phone.activity.getString(ChatR.string.chat_send_message_hint), "Hi anna")
			phone.tap(281f, 441f) // the send button
			phone.waitUntilTheServerHolds("Hi anna")
		}
	}

	/** Anna's phone again: ben's reaction shows on her message; she deletes the message from its menu, then the chat, and its messages go. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class WritingPhoneAgain {
		@Test
		fun seesTheReaction() {
			val phone = AppDriver()
			phone.signIn("anna")
			phone.tap(phone.activity.getString(LegacyR.string.main_navigation_bar_friends))
			phone.waitFor(2.0)
			phone.tap("ben")
			phone.waitUntil(30.0) { "Hello ben" in it && "👍 1" in it }
			assertTrue(phone.screenTexts().toString(), "Hello ben" in phone.screenTexts() && "👍 1" in phone.screenTexts())
			phone.longPress("Hello ben")
			phone.tap(phone.activity.getString(ChatR.string.chat_delete_message))
			phone.waitUntil(30.0) { "Hello ben" !in it && "Hi anna" in it }
			assertTrue(phone.screenTexts().toString(), "Hello ben" !in phone.screenTexts() && "Hi anna" in phone.screenTexts())
			phone.tap(203f, 28f) // the chat's delete button, which asks first
			phone.waitFor(1.0)
			phone.tap(phone.activity.getString(UserR.string.user_chat_delete_chat_history_delete))
			phone.waitUntil(30.0) { "Hi anna" !in it }
			assertTrue(phone.screenTexts().toString(), "Hi anna" !in phone.screenTexts())
		}
	}
}
