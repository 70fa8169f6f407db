/*
 * Drives a friend request across two phones in separate processes on one server. As anna, the
 * outer test first sends a request straight through FriendsViewModel before the view model has its
 * actor user. It then befriends ben from his profile. Only after that does it start SecondPhone,
 * so the request is already on the server when ben's phone looks. SecondPhone, as ben, accepts the
 * pending request from the friends tab. It then confirms the friendship through GroupManager
 * rather than the screen alone.
 */
package com.obledex.app.start

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.group.relationship
import com.obledex.app.core.business.friends.UserInfo
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.feature.friends.domain.UserItem
import com.obledex.app.feature.friends.ui.friends.FriendsViewModel
import com.obledex.app.start.Phones.openProfile
import com.obledex.app.start.Phones.signIn
import com.obledex.app.start.Phones.waitForText
import com.obledex.app.start.Phones.startAnotherPhone
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.user.R as UserR
import com.obledex.app.ui.foundation.R as FoundationR

/** A friendship from the start: anna finds ben in the friends search and asks him; ben's phone accepts; both are friends. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FriendsTest {
	@Test
	fun aRequestIsAcceptedOnTheOtherPhone() {
		// Called before any phone signs in; SecondPhone does not call it and signs in against what
		// this test leaves on the server.
		Phones.newServer()
		val phone = AppDriver()
		phone.signIn("anna")
		// A friend action before the friends list has its actor user leaves the list free for later ones.
		val koin = GlobalContext.get()
		// single() throws unless the search returns exactly one user, so a "ben" account must
		// already exist. An empty UserInfo is enough to build the list item.
		val ben = UserItem(runBlocking { koin.get<UserManager>().searchUsers("ben", 1).single() }, UserInfo())
		val friends = koin.get<FriendsViewModel>()
		friends.handleEvent(FriendsViewModel.Event.FriendRequest(ben))
		// busy is read only once actorUser has arrived, so the check sees the state after the list
		// has loaded.
		phone.waitUntil(30.0) { friends.state.value.actorUser != null }
		assertNull(friends.state.value.busy)
		val text = { id: Int -> phone.activity.getString(id) }
		phone.openProfile("ben")
		phone.tap(text(UserR.string.user_profile_befriend))
		// The profile's befriend button turns into withdraw once the server has the request, which
		// is what this wait watches for.
		phone.waitUntil(30.0) { text(UserR.string.user_profile_withdraw_request) in it }
		assertTrue(phone.screenTexts().toString(), text(UserR.string.user_profile_withdraw_request) in phone.screenTexts())

		// Blocks until ben's process ends. Its output is the assertion message, so his log shows
		// whenever his exit code is not 0.
		val (exit, output) = startAnotherPhone(SecondPhone::class.java)
		assertEquals(output, 0, exit)
	}

	/** Ben's phone, which [FriendsTest] starts in a process of its own: anna's request shows, and accepting it makes them friends. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class SecondPhone {
		@Test
		fun acceptsTheRequest() {
			val phone = AppDriver()
			phone.signIn("ben")
			val text = { id: Int -> phone.activity.getString(id) }
			phone.tap(text(LegacyR.string.main_navigation_bar_friends))
			phone.waitFor(2.0)
			val pending = text(FoundationR.string.user_item_inverse_friend_request_pending_label)
			phone.waitForText(pending)
			assertTrue(phone.screenTexts().toString(), "anna" in phone.screenTexts() && pending in phone.screenTexts())
			phone.tap(286f, 178f) // the request's accept button
			// The pending label disappears once the acceptance is through, while anna's row stays,
			// as the next assertion checks.
			phone.waitUntil(30.0) { pending !in it }
			assertTrue(phone.screenTexts().toString(), "anna" in phone.screenTexts() && pending !in phone.screenTexts())
			val koin = GlobalContext.get()
			// Looks anna up again in this process, since her userId is not passed over from the
			// first phone. actorUser() here is ben.
			val relationship = runBlocking {
				val anna = koin.get<UserManager>().searchUsers("anna", 1).single()
				koin.get<GroupManager>().relationship(koin.get<ActorManager>().actorUser().userId, anna.userId)
			}
			// The relationship goes into the message so a failure shows what was found instead of
			// Friend.
			assertTrue("$relationship", relationship is Relationship.Friend)
		}
	}
}
