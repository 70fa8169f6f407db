/*
 * Writes a ChatMessageEntity into ObjectBox in three collect calls that form one put. The first
 * call carries four strings. The second carries four more, of which type and reactions pass
 * through converters. The third carries four dates, completes the put and returns the id. Nothing
 * else is stored first, and the entity is not given a store handle as ChatEntityCursor does.
 */
package com.obledex.app.chat.data.local;

import com.obledex.app.core.business.chat.ChatMessage;
import com.obledex.app.core.business.chat.MessageType;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;
import java.util.List;

public final class ChatMessageEntityCursor extends Cursor<ChatMessageEntity> {

    /**
     * Shared id getter from ChatMessageEntity_, used by getId.
     */
    private static final ChatMessageEntity_.ChatMessageEntityIdGetter ID_GETTER = ChatMessageEntity_.__ID_GETTER;

    /**
     * Model property ids cached once per class. put sends each one, or 0 when the value is null so
     * the slot is skipped.
     */
    private static final int __ID_chatId = ChatMessageEntity_.chatId.id;
    private static final int __ID_messageId = ChatMessageEntity_.messageId.id;
    private static final int __ID_context = ChatMessageEntity_.context.id;
    private static final int __ID_senderUserId = ChatMessageEntity_.senderUserId.id;
    private static final int __ID_text = ChatMessageEntity_.text.id;
    private static final int __ID_type = ChatMessageEntity_.type.id;
    private static final int __ID_sentTime = ChatMessageEntity_.sentTime.id;
    private static final int __ID_fedTime = ChatMessageEntity_.fedTime.id;
    private static final int __ID_updateTime = ChatMessageEntity_.updateTime.id;
    private static final int __ID_deletionDate = ChatMessageEntity_.deletionDate.id;
    private static final int __ID_payload = ChatMessageEntity_.payload.id;
    private static final int __ID_reactions = ChatMessageEntity_.reactions.id;

    /**
     * One converter of each kind per cursor, reused for every put made with it.
     */
    private final MessageTypeConverter typeConverter = new MessageTypeConverter();
    private final MessageReactionsConverter reactionsConverter = new MessageReactionsConverter();

    public ChatMessageEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChatMessageEntity_.__INSTANCE, boxStore);
    }

    @Override
    public long getId(ChatMessageEntity entity) {
        return ID_GETTER.getId(entity);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public long put(ChatMessageEntity entity) {
        String chatId = entity.getChatId();
        int __id1 = chatId != null ? __ID_chatId : 0;
        String messageId = entity.getMessageId();
        int __id2 = messageId != null ? __ID_messageId : 0;
        String context = entity.getContext();
        int __id3 = context != null ? __ID_context : 0;
        String senderUserId = entity.getSenderUserId();
        int __id4 = senderUserId != null ? __ID_senderUserId : 0;

        // Opens the put with PUT_FLAG_FIRST and key 0. A null field sends id 0 and is left unset.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, chatId, __id2, messageId, __id3, context, __id4, senderUserId);

        String text = entity.getText();
        int __id5 = text != null ? __ID_text : 0;
        MessageType type = entity.getType();
        int __id6 = type != null ? __ID_type : 0;
        String payload = entity.getPayload();
        int __id11 = payload != null ? __ID_payload : 0;
        List<ChatMessage.Reaction> reactions = entity.getReactions();
        int __id12 = reactions != null ? __ID_reactions : 0;

        // Second part: MessageTypeConverter turns type into its stored string, and
        // MessageReactionsConverter turns the reaction list into one string. The converters run
        // only for non-null values, so a null type or list stays unset. An empty list is not null,
        // so it is still converted and written.
        collect400000(cursor, 0, 0,
                __id5, text,
                __id6, type != null ? typeConverter.convertToDatabaseValue(type) : null,
                __id11, payload,
                __id12, reactions != null ? reactionsConverter.convertToDatabaseValue(reactions) : null);

        Date sentTime = entity.getSentTime();
        int __id8 = sentTime != null ? __ID_sentTime : 0;
        Date fedTime = entity.getFedTime();
        int __id9 = fedTime != null ? __ID_fedTime : 0;
        Date updateTime = entity.getUpdateTime();
        int __id10 = updateTime != null ? __ID_updateTime : 0;
        Date deletionDate = entity.getDeletionDate();
        int __id13 = deletionDate != null ? __ID_deletionDate : 0;

        // Completes the put with the current id as key; id 0 makes the store assign a new id.
        // Dates go as epoch milliseconds, so a sentTime of new Date(250) becomes 250.
        long assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id8, sentTime != null ? sentTime.getTime() : 0,
                __id9, fedTime != null ? fedTime.getTime() : 0,
                __id10, updateTime != null ? updateTime.getTime() : 0,
                __id13, deletionDate != null ? deletionDate.getTime() : 0);
        // Writes the assigned id back, so a second put of the same object updates it instead of
        // inserting a copy.
        entity.setId(assignedId);
        return assignedId;
    }

    /**
     * Exposed as ChatMessageEntity_.__CURSOR_FACTORY to build a cursor for a given transaction and
     * native handle.
     */
    static final class Factory implements CursorFactory<ChatMessageEntity> {
        @Override
        public Cursor<ChatMessageEntity> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new ChatMessageEntityCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }
}
