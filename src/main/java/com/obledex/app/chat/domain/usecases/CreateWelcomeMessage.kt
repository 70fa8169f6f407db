/*
 * Posts a one-time welcome message in the public Newbie group chat, mentioning the current user by
 * username. A boolean preference marks the step as done. It is set when the user counts as
 * experienced, when the chat already has a last actor message, or after the message is sent. Any
 * other chat returns without reading or touching the preference.
 */
package com.obledex.app.chat.domain.usecases

import android.content.Context
import com.obledex.app.chat.R
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ChatManager
import com.obledex.app.core.business.chat.ChatMessagePayload
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.PublicGroupType
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.datastore.PreferencesDataStore
import com.obledex.app.core.datastore.booleanPreferencesKey
import com.obledex.app.core.datastore.edit
import kotlinx.coroutines.flow.first

internal class CreateWelcomeMessage(
  private val chatManager: ChatManager,
  private val actorManager: ActorManager,
  private val preferencesDataStore: PreferencesDataStore,
  private val context: Context,
) {
  private val welcomeMessagePostedKey = booleanPreferencesKey("welcome_message_posted")

  suspend operator fun invoke(chat: Chat) {
    val chatId = chat.chatId

    if (chatId !is ChatId.Group) {
      return
    }

    if (chatId.groupType != GroupType.Public || PublicGroupType.Companion.valueOf(chatId.key) != PublicGroupType.Newbie) {
      return
    }

    val preferences = preferencesDataStore.data.first()

    val isWelcomeMessagePosted = preferences[welcomeMessagePostedKey] == true

    if (isWelcomeMessagePosted) {
      return
    }

    val user = actorManager.actorUser()
    // A missing level counts as Default, and Default or higher skips the message; e.g. a user with
    // no level gets the flag set and no message.
    val userExperienceLevel = user.experienceLevel ?: UserExperienceLevel.Default

    if (userExperienceLevel.priority >= UserExperienceLevel.Default.priority) {
      preferencesDataStore.edit { it[welcomeMessagePostedKey] = true }
      return
    }

    // Once the chat has a last actor message ID, no welcome is sent and the flag is set so the
    // check is not repeated.
    if (chat.lastActorMessageId != null) {
      preferencesDataStore.edit { it[welcomeMessagePostedKey] = true }
      return
    }

    val welcomeMessageText = context
      .resources
      .getStringArray(R.array.chat_welcome_message_texts)
      .randomOrNull()
      ?: return

    val message = String.format(
      welcomeMessageText,
      "@${user.username}",
    )

    chatManager.sendMessage(
      chatId = chatId,
      message = message,
      type = MessageType.Welcome,
      payload = ChatMessagePayload.Text(
        userReferences = mapOf(0 to ChatMessagePayload.UserReference(user.username, user.userId))
      ),
    )

    // The flag is set only after sendMessage returns, so if sending throws it stays unset and a
    // later call may post again.
    preferencesDataStore.edit { it[welcomeMessagePostedKey] = true }
  }
}
