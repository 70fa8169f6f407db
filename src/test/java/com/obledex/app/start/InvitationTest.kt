package com.obledex.app.start

import android.content.ClipboardManager
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.startAnotherPhone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.friends.R as FriendsR
import com.obledex.app.feature.inappnotifications.R as NotificationsR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.user.R as UserR

/**
 * The invitation link from the start: anna copies her link and shows its QR code; given to ben's
 * phone as Android hands it a link, the app opens anna's invitation, and anna's profile then lists ben
 * among the players she invited.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InvitationTest {
	@Test
	fun theLinkOpensTheInvitationOnTheOtherPhone() {
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		val text = { id: Int -> phone.activity.getString(id) }
		phone.tap(text(LegacyR.string.main_navigation_bar_friends))
		phone.waitFor(2.0)
		phone.tap(283f, 28f) // the friends tab's search button
		phone.waitFor(1.0)
		phone.tap(text(FriendsR.string.friends_search_invite_headline))
		phone.waitFor(2.0)
		phone.tap(text(LegacyR.string.share_invitation_link_copy))
		val clipboard = phone.activity.getSystemService(ClipboardManager::class.java)!!
		phone.waitUntil(30.0) { clipboard.primaryClip != null }
		val link = clipboard.primaryClip!!.getItemAt(0).text.toString()
		phone.tap(text(FriendsR.string.friends_search_invite_headline))
		phone.waitFor(2.0)
		phone.tap(text(LegacyR.string.share_invitation_link_show_qrcode))
		phone.waitUntil(30.0) { text(LegacyR.string.share_qrcode_headline) in it }
		assertTrue(phone.screenTexts().toString(), text(LegacyR.string.share_qrcode_headline) in phone.screenTexts())

		val (exit, output) = startAnotherPhone(LinkOpeningPhone::class.java, "invitation.link" to link)
		assertEquals("$link\n$output", 0, exit)
		startAnotherPhone(InvitingPhoneAgain::class.java).let { (exit, output) -> assertEquals(output, 0, exit) }
	}

	/** Ben's phone, which opens the link that -Dinvitation.link holds. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class LinkOpeningPhone {
		@Test
		fun opensTheInvitation() {
			val phone = AppDriver()
			phone.signIn("ben")
			phone.open(System.getProperty("invitation.link"))
			val headline = phone.activity.getString(NotificationsR.string.invitation_invited_by_headline, "anna")
			phone.waitUntil(30.0) { headline in it }
			assertTrue(phone.screenTexts().toString(), headline in phone.screenTexts())
		}
	}

	/** Anna's phone again: ben, a new account that opened her link, is among the players she invited. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class InvitingPhoneAgain {
		@Test
		fun listsTheInvitedUser() {
			val phone = AppDriver()
			phone.signIn("anna")
			phone.tap("Actor Profile")
			phone.waitUntil(30.0) { texts -> texts.any { it.endsWith("(You)") } }
			val invited = phone.activity.getString(UserR.string.user_profile_invited_headline_actor)
			phone.scrollTo(invited)
			phone.tap(invited)
			phone.waitUntil(30.0) { "ben" in it }
			assertTrue(phone.screenTexts().toString(), "ben" in phone.screenTexts())
		}
	}
}
