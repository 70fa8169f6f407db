/*
 * Converts a message's reaction list to a JSON string for ObjectBox storage and back, using a
 * JsonUtils supplied by Koin; a null list or a null column passes through as null without reaching
 * the serializer.
 */
package com.obledex.app.chat.data.local

import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.json.JsonUtils
import io.objectbox.converter.PropertyConverter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.reflect.typeOf

private class MessageReactionsConverter :
    PropertyConverter<List<ChatMessage.Reaction>?, String?>,
    KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so Koin must already be started with a JsonUtils
     * binding before either conversion runs.
     */
    private val jsonUtils: JsonUtils by inject()

    override fun convertToDatabaseValue(entityProperty: List<ChatMessage.Reaction>?): String? {
        return entityProperty?.let {
            jsonUtils.serialize(
                entityProperty,
                typeOf<List<ChatMessage.Reaction>>(),
                false,
            )
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    override fun convertToEntityProperty(databaseValue: String?): List<ChatMessage.Reaction>? {
        return databaseValue?.let {
            jsonUtils.deserialize<List<ChatMessage.Reaction>?>(
                databaseValue,
                typeOf<List<ChatMessage.Reaction>?>()
            )
        }
    }
}
