/*
 * Writes a ChatEntity into ObjectBox through the native cursor handle held by the base Cursor. put
 * first saves a pending last-message target through a ChatMessageEntity cursor. It then streams
 * the entity's fields in four collect calls that form one put: the first opens it with
 * PUT_FLAG_FIRST, and the last closes it with PUT_FLAG_COMPLETE and returns the stored id.
 * Property ids are read once from ChatEntity_, and the nested Factory is what ChatEntity_ hands
 * out to make a cursor for a transaction.
 */
package com.obledex.app.chat.data.local;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.Date;

/**
 * Cursor Objectbox da entidade ChatEntity.
 */
public final class ChatEntityCursor extends Cursor<ChatEntity> {

    /**
     * Shared id getter taken from ChatEntity_; getId delegates to it, so the cursor and the model
     * class read ids the same way.
     */
    private static final ChatEntity_.ChatEntityIdGetter ID_GETTER = ChatEntity_.__ID_GETTER;

    /**
     * Model property ids cached once per class. put passes these ids to the native layer in place
     * of names, and passes 0 instead when the matching value is null.
     */
    private static final int __ID_chatId = ChatEntity_.chatId.id;
    private static final int __ID_creationDate = ChatEntity_.creationDate.id;
    private static final int __ID_fedTime = ChatEntity_.fedTime.id;
    private static final int __ID_updateTime = ChatEntity_.updateTime.id;
    private static final int __ID_readTime = ChatEntity_.readTime.id;
    private static final int __ID_fetchTime = ChatEntity_.fetchTime.id;
    private static final int __ID_currentMessageText = ChatEntity_.currentMessageText.id;
    private static final int __ID_lastMessageId = ChatEntity_.lastMessageId.id;
    private static final int __ID_lastMessageFedTime = ChatEntity_.lastMessageFedTime.id;
    private static final int __ID_lastActorMessageId = ChatEntity_.lastActorMessageId.id;
    private static final int __ID_lastActorMessageFedTime = ChatEntity_.lastActorMessageFedTime.id;
    private static final int __ID_firstMessageId = ChatEntity_.firstMessageId.id;
    private static final int __ID_firstMessageFedTime = ChatEntity_.firstMessageFedTime.id;
    private static final int __ID_lastMessageEntityId = ChatEntity_.lastMessageEntityId.id;

    public ChatEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ChatEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public long put(ChatEntity entity) {
        // When the related message still needs a put, it is stored first so that its id exists
        // before lastMessageEntityId is written further down.
        ToOne<ChatMessageEntity> lastMessageEntity = entity.lastMessageEntity;
        if (lastMessageEntity != null && lastMessageEntity.internalRequiresPutTarget()) {
            // The target cursor is closed in finally, so it is released even if storing the target
            // throws.
            Cursor<ChatMessageEntity> targetCursor = getRelationTargetCursor(ChatMessageEntity.class);
            try {
                lastMessageEntity.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        String chatId = entity.getChatId();
        // A zero property id makes the collect call skip that slot, so a null chatId is left unset
        // rather than written as some empty value.
        int __id1 = chatId != null ? __ID_chatId : 0;
        String currentMessageText = entity.getCurrentMessageText();
        int __id6 = currentMessageText != null ? __ID_currentMessageText : 0;
        String lastMessageId = entity.getLastMessageId();
        int __id7 = lastMessageId != null ? __ID_lastMessageId : 0;
        String lastActorMessageId = entity.getLastActorMessageId();
        int __id9 = lastActorMessageId != null ? __ID_lastActorMessageId : 0;

        // Opens the multi-part put with four string slots. Key 0 is passed because the key is only
        // used on the completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, chatId, __id6, currentMessageText, __id7, lastMessageId, __id9, lastActorMessageId);

        String firstMessageId = entity.getFirstMessageId();
        int __id11 = firstMessageId != null ? __ID_firstMessageId : 0;
        Date creationDate = entity.getCreationDate();
        int __id2 = creationDate != null ? __ID_creationDate : 0;
        Date fedTime = entity.getFedTime();
        int __id3 = fedTime != null ? __ID_fedTime : 0;

        // Second part: the last string, the relation's target id as a long, and two dates as epoch
        // milliseconds. For example, a creationDate of new Date(5000) is stored as 5000, while a
        // null one sends id 0 and value 0. The remaining string, byte-array, int, float and double
        // slots all carry id 0 and are unused.
        collect313311(cursor, 0, 0,
                __id11, firstMessageId, 0, null, 0, null, 0, null,
                __ID_lastMessageEntityId, entity.lastMessageEntity.getTargetId(),
                __id2, __id2 != 0 ? creationDate.getTime() : 0,
                __id3, __id3 != 0 ? fedTime.getTime() : 0,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        Date updateTime = entity.getUpdateTime();
        int __id4 = updateTime != null ? __ID_updateTime : 0;
        Date readTime = entity.getReadTime();
        int __id5 = readTime != null ? __ID_readTime : 0;
        Date fetchTime = entity.getFetchTime();
        int __id10 = fetchTime != null ? __ID_fetchTime : 0;

        // Third part carries only three more dates; every other slot has id 0.
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null,
                __id4, __id4 != 0 ? updateTime.getTime() : 0,
                __id5, __id5 != 0 ? readTime.getTime() : 0,
                __id10, __id10 != 0 ? fetchTime.getTime() : 0,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        Date lastMessageFedTime = entity.getLastMessageFedTime();
        int __id8 = lastMessageFedTime != null ? __ID_lastMessageFedTime : 0;
        Date lastActorMessageFedTime = entity.getLastActorMessageFedTime();
        int __id12 = lastActorMessageFedTime != null ? __ID_lastActorMessageFedTime : 0;
        Date firstMessageFedTime = entity.getFirstMessageFedTime();
        int __id13 = firstMessageFedTime != null ? __ID_firstMessageFedTime : 0;

        // Completes the put with the entity's current id as key. With id 0 the store assigns a new
        // id; otherwise the object with that id is overwritten. The fourth long slot is unused.
        long assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id8, __id8 != 0 ? lastMessageFedTime.getTime() : 0,
                __id12, __id12 != 0 ? lastActorMessageFedTime.getTime() : 0,
                __id13, __id13 != 0 ? firstMessageFedTime.getTime() : 0,
                0, 0);
        // Writing the id back means a later put of the same object updates it instead of inserting
        // a copy.
        entity.setId(assignedId);
        attachEntity(entity);
        return assignedId;
    }

    /**
     * Puts this cursor's BoxStore into the entity's __boxStore field; put calls it only after the
     * id has been assigned.
     */
    private void attachEntity(ChatEntity entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    /**
     * Exposed as ChatEntity_.__CURSOR_FACTORY. It passes the transaction, native handle and store
     * straight to the constructor.
     */
    static final class Factory implements CursorFactory<ChatEntity> {
        @Override
        public Cursor<ChatEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChatEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
