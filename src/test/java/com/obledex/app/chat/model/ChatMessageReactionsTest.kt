/*
 * Wraps one message, already carrying anna's 😄, in a ChatMessageItem and checks addReaction and
 * removeReaction by message id, user and emoji; both return null when the id matches no message.
 */
package com.obledex.app.chat.model

import com.obledex.app.chat.domain.models.ChatMessage
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatMessage.Reaction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Date

/** A message's reactions: each user's own, one of each kind, added and removed without touching the others'. */
class ChatMessageReactionsTest {
	private val message = ChatMessage(ChatId.Direct(listOf("anna", "ben")), "m1", sender = null, text = "Hello", reactions = listOf(Reaction("anna", "😄")), sentTime = Date())
	private val item = ChatMessageItem(listOf(message))

	/**
	 * The !! fails on a null item, and single() fails unless the item holds exactly one message.
	 */
	private fun ChatMessageItem?.reactions() = this!!.messages.single().reactions

	@Test
	fun aUserAddsEachReactionOnce() {
		val added = item.addReaction("m1", "ben", "👍")
		assertEquals(listOf(Reaction("anna", "😄"), Reaction("ben", "👍")), added.reactions())
		// Adding the same user and emoji again leaves an equal list.
		assertEquals(added.reactions(), added!!.addReaction("m1", "ben", "👍").reactions())
		// A user can hold several kinds: anna's 👍 joins her 😄, giving 2 + 1 = 3 reactions.
		assertEquals(3, added.addReaction("m1", "anna", "👍").reactions()!!.size)
	}

	@Test
	fun aUserRemovesOnlyItsOwnReaction() {
		val both = item.addReaction("m1", "ben", "😄")
		assertEquals(listOf(Reaction("anna", "😄")), both!!.removeReaction("m1", "ben", "😄").reactions())
		// Removing an emoji that ben never added leaves the list unchanged.
		assertEquals(both.reactions(), both.removeReaction("m1", "ben", "👍").reactions())
	}

	@Test
	fun anotherMessageIsNotTouched() {
		assertNull(item.addReaction("m2", "ben", "👍"))
		assertNull(item.removeReaction("m2", "anna", "😄"))
	}
}
