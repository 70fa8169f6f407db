package com.obledex.app.feature.groups

import com.obledex.app.chat.R as ChatR
import com.obledex.app.feature.inappnotifications.R as InAppR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.start.AppDriver
import com.obledex.app.start.Phones
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForFound
import com.obledex.app.start.Phones.waitUntilTheServerHolds
import com.obledex.app.start.waitUntil
import com.obledex.app.ui.foundation.R as FoundationR
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Groups on two phones sharing the server's state file, as examples/groups-create-invite.steps and
 * groups-join.steps: anna creates a group (an empty name is refused), writes in its chat, describes
 * it and invites ben; ben's later start sees the invitation, joins, and the group's chat shows him
 * its description, two members and anna's message.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupsTest {
	@Test
	fun anInvitedUserJoinsTheGroup() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		phone.tap(phone.text(LegacyR.string.main_navigation_bar_groups))
		phone.waitFor(2.0)
		phone.tap(284f, 28f) // the Groups tab's new group icon
		phone.waitFor(1.0)
		phone.tap(phone.text(R.string.create_group_button_label))
		assertTrue("still naming the group: ${phone.screenTexts()}", phone.text(R.string.create_group_headline) in phone.screenTexts())
		phone.type(phone.text(R.string.update_group_change_name_hint), "Chess club")
		phone.tap(phone.text(R.string.create_group_button_label))
		phone.waitForText(phone.text(ChatR.string.chat_send_message_hint))
		phone.type(phone.text(ChatR.string.chat_send_message_hint), "Welcome to the club")
		phone.tap(281f, 381f) // the send button
		phone.waitUntilTheServerHolds("Welcome to the club")
		phone.tap(281f, 28f) // the chat's settings icon
		phone.waitFor(2.0)
		phone.tap(phone.text(R.string.group_profile_description_hint))
		phone.waitFor(1.0)
		phone.type(phone.text(R.string.update_group_change_description_hint), "We play every Friday")
		phone.tap(phone.text(FoundationR.string.button_label_save).uppercase())
		val club = { synchronized(GameServer) { GameServer.table("groups").values.single { it["name"] == "Chess club" }.toMap() } }
		phone.waitUntil(30.0) { club()["description"] == "We play every Friday" }
		phone.back()
		phone.tap(233f, 28f) // the chat's members icon
		phone.waitFor(2.0)
		phone.tap(phone.text(R.string.group_profile_invite_members))
		phone.waitFor(1.0)
		phone.type(phone.text(R.string.group_add_members_search_hint), "ben")
		phone.waitForFound("ben")
		phone.tap("ben")
		phone.tap(160f, 430f) // the invite button
		phone.waitUntil(30.0) { (club()["members"] as List<*>).size == 2 }

		val (exit, output) = Phones.startAnotherPhone(SecondPhone::class.java)
		assertEquals(output, 0, exit)
	}

	/** Ben's phone, which [GroupsTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class SecondPhone {
		@Test
		fun joinsFromTheInvitation() {
			val phone = AppDriver()
			phone.signIn("ben")
			phone.tap(phone.text(LegacyR.string.main_navigation_bar_groups))
			phone.waitFor(2.0)
			phone.tap("Chess club")
			phone.waitFor(1.0)
			phone.tap(phone.text(InAppR.string.friendship_accept_group_button))
			val members = phone.activity.resources.getQuantityString(R.plurals.group_chat_members, 2, 2)
			phone.waitForText(members)
			assertTrue("the group's chat: ${phone.screenTexts()}", phone.screenTexts().containsAll(listOf(members, "We play every Friday", "Welcome to the club")))
		}
	}

	private companion object {
		fun AppDriver.text(id: Int) = activity.getString(id)

		/** Lets the app run until the screen shows [text], for 30 seconds at most, as a user waits for a screen to load. */
		fun AppDriver.waitForText(text: String) {
			repeat(60) { if (text !in screenTexts()) waitFor(0.5) }
		}
	}
}
