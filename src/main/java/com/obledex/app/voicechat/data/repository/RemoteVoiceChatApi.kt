/*
 * Defines the voice chat protocol for a session connection: each command name and event name is
 * mapped to the payload class that Moshi converts to and from JSON. Commands create a voice chat,
 * update a user's state in one, or fetch voice chats by selectors. Events carry the created,
 * updated or deleted chat, or a list of chats. initMoshi runs the shared default setup first, then
 * registers adapters so the sealed selector types can be written and read by their "type" label.
 */
package com.obledex.app.voicechat.data.repository

import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.obledex.app.voicechat.domain.model.VoiceChat
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteVoiceChatApi : RemoteSessionApi {

    /**
     * Wire names of outgoing commands, used as keys in commandDataMap.
     */
    object CommandName {
        const val CreateVoiceChat = "CreateVoiceChat"
        const val UpdateVoiceChatUser = "UpdateVoiceChatUser"
        const val GetVoiceChats = "GetVoiceChats"
    }

    /**
     * Wire names of incoming events, used as keys in eventDataMap.
     */
    object EventName {
        const val VoiceChatCreated = "VoiceChatCreated"
        const val VoiceChatUpdated = "VoiceChatUpdated"
        const val VoiceChatDeleted = "VoiceChatDeleted"
        const val VoiceChats = "VoiceChats"
    }

    @JsonClass(generateAdapter = true)
    data class CreateVoiceChatData(
        val voiceChatId: String,
        val context: VoiceChat.Context
    )

    @JsonClass(generateAdapter = true)
    data class VoiceChatCreatedData(val voiceChat: VoiceChat)

    @JsonClass(generateAdapter = true)
    data class UpdateVoiceChatUserData(
        val voiceChatId: String,
        val update: ClientUpdatableUserAttributes
    )

    /**
     * Sealed objects stand in for enum constants; name is the string used on the wire and also the
     * subtype label registered in initMoshi.
     */
    sealed class VoiceChatSelectorType(override val name: String) : EnumClass {
        object VoiceChatId : VoiceChatSelectorType("VoiceChatId")
        object ForActor : VoiceChatSelectorType("ForActor")
    }

    sealed interface VoiceChatSelector {
        val type: VoiceChatSelectorType
    }

    /**
     * type defaults to VoiceChatId, so callers pass only voiceChatId and the label matches this
     * class's registered subtype.
     */
    @JsonClass(generateAdapter = true)
    data class VoiceChatSelectorByVoiceChatId(
        val voiceChatId: String,
        override val type: VoiceChatSelectorType = VoiceChatSelectorType.VoiceChatId
    ) : VoiceChatSelector

    /**
     * Has no fields besides type, which defaults to ForActor.
     */
    @JsonClass(generateAdapter = true)
    data class VoiceChatSelectorForActor(
        override val type: VoiceChatSelectorType = VoiceChatSelectorType.ForActor
    ) : VoiceChatSelector

    /**
     * Each selector in the collection is serialized through the polymorphic adapter, so ById and
     * ForActor entries can be mixed.
     */
    @JsonClass(generateAdapter = true)
    data class GetVoiceChatsData(
        val selectors: Collection<VoiceChatSelector>
    )

    @JsonClass(generateAdapter = true)
    data class VoiceChatUpdatedData(val voiceChat: VoiceChat)

    @JsonClass(generateAdapter = true)
    data class VoiceChatDeletedData(val voiceChat: VoiceChat)

    @JsonClass(generateAdapter = true)
    data class VoiceChatsData(val voiceChats: List<VoiceChat>)

    /**
     * state is nullable.
     */
    @JsonClass(generateAdapter = true)
    data class ClientUpdatableUserAttributes(
        val state: VoiceChat.UserState?
    )

    /**
     * Custom getter, so a new map is built on every access.
     */
    override val commandDataMap: Map<String, Class<*>> get() = mapOf(
        CommandName.CreateVoiceChat to CreateVoiceChatData::class.java,
        CommandName.UpdateVoiceChatUser to UpdateVoiceChatUserData::class.java,
        CommandName.GetVoiceChats to GetVoiceChatsData::class.java
    )

    override val eventDataMap: Map<String, Class<*>> get() = mapOf(
        EventName.VoiceChatCreated to VoiceChatCreatedData::class.java,
        EventName.VoiceChatUpdated to VoiceChatUpdatedData::class.java,
        EventName.VoiceChatDeleted to VoiceChatDeletedData::class.java,
        EventName.VoiceChats to VoiceChatsData::class.java
    )

    /**
     * Empty: this API adds all its custom adapters in initMoshi instead.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> get() = mapOf()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        /**
         * Shared default setup runs before the voice chat specific adapters are added.
         */
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
        builder.add(
            VoiceChatSelectorType::class.java,
            SealedEnumClassAdapter(VoiceChatSelectorType::class) { null }
        )
        /**
         * Maps the "type" label to a class: "VoiceChatId" goes to VoiceChatSelectorByVoiceChatId
         * and "ForActor" goes to VoiceChatSelectorForActor.
         */
        builder.add(
            PolymorphicJsonAdapterFactory.newBuilder(
                VoiceChatSelector::class.java, "type"
            )
                .withSubtype(
                    VoiceChatSelectorByVoiceChatId::class.java,
                    VoiceChatSelectorType.VoiceChatId.name
                )
                .withSubtype(
                    VoiceChatSelectorForActor::class.java,
                    VoiceChatSelectorType.ForActor.name
                )
                .build()
        )
    }
}
