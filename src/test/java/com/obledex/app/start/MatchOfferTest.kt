package com.obledex.app.start

import com.obledex.app.feature.gamestart.R as GameStartR
import com.obledex.app.game.R as GameR
import com.obledex.app.start.MatchesTest.Companion.signInPastTheNews
import com.obledex.app.start.MatchesTest.Companion.waitForText
import com.obledex.app.start.MatchesTest.Companion.waitUntil
import com.obledex.app.start.Phones.startAnotherPhone
import io.branch.referral.Branch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A match offer by invitation link from the game's profile, as examples/matches-offer.steps: Anna's
 * offer card shows the link; Ben's phone (a process of its own, on Anna's server while her phone stays
 * signed in, as the app learns of a joined offer only while online) opens the link and joins, and
 * Anna's card names him; her "Start match" then sets the offer's rounds (UpdateMatchOffer) and starts
 * the match of the two (StartMatchOffer), whose card takes the offer's place.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class MatchOfferTest {
	@Test
	fun anOfferByLinkIsJoinedAndStarted() {
		val state = Phones.newServer()
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		val text = { id: Int -> phone.activity.getString(id) }
		phone.signInPastTheNews("anna")
		phone.tap("Stone Rows")
		phone.waitForText(text(GameStartR.string.game_profile_with_friends))
		phone.tap(text(GameStartR.string.game_profile_with_friends))
		phone.waitForText(text(GameStartR.string.play_with_invitation_headline))
		phone.tap(text(GameStartR.string.play_with_invitation_headline))
		phone.waitUntil("the offer's link") { phone.screenTexts().any { it.startsWith(Branch.LINK_HOST) } }
		val link = "https://" + phone.screenTexts().first { it.startsWith(Branch.LINK_HOST) }

		val (exit, output) = startAnotherPhone(BensPhone::class.java, "offer.link" to link, "elo.server" to System.getProperty("elo.server"))
		assertEquals(output, 0, exit)
		// Ben's join reaches Anna's offer (MatchOfferUpdated): her card's seats name her, then him
		phone.waitUntil("ben's seat on Anna's card") { phone.screenTexts().zipWithNext().any { (a, b) -> a.endsWith("You") && b.endsWith("ben") } }
		phone.tap(text(GameR.string.game_card_offer_start_match))
		val matches = { JSONObject(state.readText()).optJSONObject("matches") }
		phone.waitUntil("the match started") { matches()?.length() == 1 }
		val players = matches()!!.let { it.getJSONObject(it.keys().next()).getJSONObject("match").getJSONArray("players") }
		assertEquals(2, players.length())
		phone.waitForText("0:00 h")
	}

	/** Ben's phone, which [MatchOfferTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = [GamePageWebView::class])
	class BensPhone {
		@Test
		fun joinsByTheLink() {
			val phone = AppDriver()
			phone.signInPastTheNews("ben")
			phone.open(System.getProperty("offer.link"))
			phone.waitForText(phone.activity.getString(GameR.string.game_card_offer_actor_was_invited_headline, "Stone Rows"))
			phone.tap(phone.activity.getString(GameR.string.game_card_introduction_join_game))
			phone.waitForText(phone.activity.getString(GameR.string.game_card_offer_wait_for_match_starting, "anna"))
		}
	}
}
