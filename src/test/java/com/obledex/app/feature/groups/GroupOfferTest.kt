package com.obledex.app.feature.groups

import com.obledex.app.chat.R as ChatR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.start.AppDriver
import com.obledex.app.start.Phones
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForText
import com.obledex.app.start.waitUntil
import gameserver.GameServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * A match offered to a group reaches its other members, as examples/groups-offer.steps and groups-offer-join.steps:
 * anna, in two rooms (the tester's public room Chess corner and one of her own), offers Stone Rows from the game's
 * "With friends" to Chess corner; ben's later start joins the room, whose chat shows the offer, opens it and joins.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GroupOfferTest {
	@Test
	fun aMemberJoinsTheGroupsMatchOffer() {
		Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.signIn("anna")
		phone.joinChessCorner()
		phone.back()
		phone.tap(284f, 28f) // the Groups tab's new group icon
		phone.waitFor(1.0)
		phone.type(phone.activity.getString(R.string.update_group_change_name_hint), "Board games")
		phone.tap(phone.activity.getString(R.string.create_group_button_label))
		phone.waitForText(phone.activity.getString(ChatR.string.chat_send_message_hint))
		phone.back()
		phone.tap(phone.activity.getString(LegacyR.string.main_navigation_bar_games))
		phone.waitForText("Stone Rows")
		phone.tap("Stone Rows")
		phone.waitForText("With friends")
		phone.tap("With friends")
		phone.waitForText("2 rooms")
		phone.tap("2 rooms")
		phone.waitForText("Chess corner")
		phone.tap("Chess corner")
		phone.waitForText("Stone Rows in Chess corner")
		assertTrue("anna's card stack: ${phone.screenTexts()}", "Stone Rows in Chess corner" in phone.screenTexts())
		phone.waitUntil(30.0) { synchronized(GameServer) { GameServer.table("matchOffers").isNotEmpty() } }

		val (exit, output) = Phones.startAnotherPhone(SecondPhone::class.java)
		assertEquals(output, 0, exit)
	}

	/** Ben's phone, which [GroupOfferTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class SecondPhone {
		@Test
		fun joinsTheOfferFromTheChat() {
			val phone = AppDriver()
			phone.signIn("ben")
			phone.joinChessCorner()
			phone.waitForText("1 seat left")
			phone.tap(150f, 240f) // the offer's card in the chat
			phone.waitForText("Join game")
			phone.tap("Join game")
			phone.waitForText("Waiting for anna to start the match")
			assertTrue("ben's card stack: ${phone.screenTexts()}", "Waiting for anna to start the match" in phone.screenTexts())
		}
	}

	private companion object {
		/** Joins the tester's public room Chess corner from the Groups tab, which opens its chat. */
		fun AppDriver.joinChessCorner() {
			tap(activity.getString(LegacyR.string.main_navigation_bar_groups))
			waitForText(activity.getString(R.string.groups_browse_room_offers))
			tap(activity.getString(R.string.groups_browse_room_offers))
			waitForText("Chess corner")
			tap("Chess corner")
			waitForText(activity.getString(R.string.public_room_join))
			tap(activity.getString(R.string.public_room_join))
			waitUntil(30.0) { activity.getString(R.string.public_room_join) !in it }
		}
	}
}
