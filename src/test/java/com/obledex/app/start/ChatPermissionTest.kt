/*
 * Checks the rule by calling ChatBloc.chatDisabled directly with hand-built users and
 * relationships, not by driving the chat screen. The started app only supplies the bloc through
 * Koin. A null result means writing is allowed, and a non-null one means it is disabled.
 */
package com.obledex.app.start

import com.obledex.app.chat.bloc.ChatBloc
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.User
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Who may write in a user's chat, as the chat screen of the started app decides it: friends only where either asks for it, and no one while either has blocked the other. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatPermissionTest {
	@Test
	fun friendsOnlyAndBlocksDisableAUsersChat() {
		// The app has to be launched first so that GlobalContext has a ChatBloc to hand out on the
		// next line.
		AppDriver().launch()
		val chat = GlobalContext.get().get<ChatBloc>()
		val anna = User(userId = "anna", nickname = "anna")
		val ben = User(userId = "ben", nickname = "ben")
		val chatId = ChatId.Direct(listOf("anna", "ben"))
		val friend = Relationship.Friend(Member("ben"))
		// Every direct-chat case below goes through this helper with the same chatId, so only the
		// users and the relationship vary between cases.
		fun disabled(actor: User, other: User, relationship: Relationship?) = chat.chatDisabled(chatId, actor, other, relationship)

		assertNull(disabled(anna, ben, null))
		// A pending FriendRequest does not count as Friend, so ben's FriendsOnly still disables
		// the chat.
		assertNotNull(disabled(anna, ben.copy(chatPreference = ChatPreference.FriendsOnly), Relationship.FriendRequest(Member("ben"))))
		// The actor's own FriendsOnly disables the chat as well, even with no relationship at all.
		assertNotNull(disabled(anna.copy(chatPreference = ChatPreference.FriendsOnly), ben, null))
		assertNull(disabled(anna, ben.copy(chatPreference = ChatPreference.FriendsOnly), friend))
		// For a block, the result carries the blocking relationship, so the screen can tell which
		// side blocked.
		assertEquals(Relationship.Blocked, disabled(anna, ben, Relationship.Blocked)?.relationship)
		assertEquals(Relationship.InverseBlocked, disabled(anna, ben, Relationship.InverseBlocked)?.relationship)
		// The group-chat overload suspends, hence runBlocking, and a private group's chat is not
		// disabled.
		assertNull(runBlocking { chat.chatDisabled(ChatId.Group(GroupType.Private, "g1")) })
	}
}
