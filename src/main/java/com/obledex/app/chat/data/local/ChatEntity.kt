package com.obledex.app.chat.data.local

import io.objectbox.BoxStore
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.relation.ToOne
import java.util.Date

/**
 * Every property has a default so Kotlin emits the no-arg constructor ObjectBox needs; id 0 makes
 * ObjectBox assign a new id on put.
 */
@Entity
data class ChatEntity(
    @Id var id: Long = 0,
    var chatId: String = "",
    var creationDate: Date = Date(0),
    var fedTime: Date = Date(0),
    var updateTime: Date = Date(0),
    var readTime: Date = Date(0),
    var fetchTime: Date = Date(0),
    var currentMessageText: String? = null,
    var lastMessageId: String? = null,
    var lastMessageFedTime: Date? = null,
    var lastActorMessageId: String? = null,
    var lastActorMessageFedTime: Date? = null,
    var firstMessageId: String? = null,
    var firstMessageFedTime: Date? = null,
) {
    // Initialized when the entity is constructed (ObjectBox's byte-code transformer does not run here)
    lateinit var lastMessageEntity: ToOne<ChatMessageEntity>

    // Set by ObjectBox (ChatEntityCursor, ToOne) so the relation resolves from this store
    @Suppress("PropertyName")
    @JvmField
    @Transient
    var __boxStore: BoxStore? = null

    init {
        lastMessageEntity = ToOne(this, ChatEntity_.lastMessageEntity)
    }
}
