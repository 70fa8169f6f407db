/*
 * Builds one Moshi instance by registering custom adapters for dates, numbers, ids, versions,
 * currency and sealed enum classes. A caller callback and each remote API then add more adapters,
 * plus name-to-class entries for commands and events. Those maps and a credentials polymorphic
 * factory become factories added last, and the Moshi is built once in init and shared by all
 * calls. Each serialize and deserialize call asks that Moshi for an adapter of the requested type,
 * converts, and logs a warning when the call runs longer than maxDuration.
 */
package com.obledex.app.core.json

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.chat.ComparisonOperator
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.gamepackage.GameCategory
import com.obledex.app.core.business.gamepackage.data.datasource.RemotePackageApi
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.group.RemoteGroupApi
import com.obledex.app.core.business.ranking.RemoteRankingApi
import com.obledex.app.core.business.user.UserOffers
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.PingCommandData
import com.obledex.app.core.session.api.PongCommandData
import com.obledex.app.core.session.api.RegistrationType
import com.obledex.app.core.session.api.RemoteImageApi
import com.obledex.app.core.session.api.RemoteNotificationApi
import com.obledex.app.core.session.api.RemoteScoringApi
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.core.session.impl.EloSessionApi
import com.obledex.app.core.utils.Semver
import com.squareup.moshi.Moshi
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.Type
import java.util.Currency
import java.util.Date
import kotlin.reflect.KType
import kotlin.reflect.javaType
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.measureTime
import kotlin.time.measureTimedValue
import okio.buffer
import okio.sink
import okio.source
import org.threeten.bp.ZonedDateTime

/**
 * Implementation of [JsonUtils] that uses the Moshi serialization library.
 *
 * In this implementation, different components can register different [JsonAdapter]s to known types.
 * The [JsonAdapter].toJson and [JsonAdapter].fromJson methods are used to transform the objects into
 * JSON strings and vice versa.
 */
@OptIn(ExperimentalStdlibApi::class)
class MoshiJsonUtils(callback: (Moshi.Builder, MutableMap<String, Class<*>>, MutableMap<String, Class<*>>) -> Moshi.Builder = { builder, _, _ -> builder }) :
    JsonUtils {

    private val logger: Logger = EloLogger()

    val moshi: Moshi

    // Threshold for the slow-call warning: a call taking 620 ms is logged, one taking 480 ms is
    // not.
    private val maxDuration = 500.milliseconds

    init {
        GroupType.valueOf("")
        // Moshi tries adapters in the order they were added, so these come ahead of any that the
        // callback or the remote APIs add for the same type.
        val builder = Moshi.Builder().apply {
            add(Date::class.java, DateAdapter())
            add(ZonedDateTime::class.java, ZonedDateTimeAdapter())
            add(Number::class.java, NumberAdapter())
            add(MatchKey::class.java, MatchKeyAdapter())
            add(ChatId::class.java, ChatIdAdapter())
            add(Semver::class.java, SemverAdapter())
            add(UserOffers::class.java, UserOffersAdapter())
            add(Currency::class.java, CurrencyAdapter())
            // MessageType gets a lambda that wraps its argument in MessageType.Unknown, while
            // ComparisonOperator and RegistrationType get lambdas that return null.
            add(MessageType::class.java, SealedEnumClassAdapter(MessageType::class) { MessageType.Unknown(it) })
            add(ComparisonOperator::class.java, SealedEnumClassAdapter(ComparisonOperator::class) { null })
            // GameCategory also passes true and a map binding the strings "PUZZLE_ONLY" and
            // "ROOM_ONLY" to the PuzzleOnly and RoomOnly objects.
            add(
                GameCategory::class.java, SealedEnumClassAdapter(
                    GameCategory::class,
                    true,
                    mapOf(
                        "PUZZLE_ONLY" to GameCategory.PuzzleOnly,
                        "ROOM_ONLY" to GameCategory.RoomOnly
                    )
                ) { GameCategory.Unknown(it) }
            )
            add(RegistrationType::class.java, SealedEnumClassAdapter(RegistrationType::class) { null })
        }

        // The "type" field picks the Credentials subclass: "Password" for PasswordCredentials and
        // "FacebookLogin" for FacebookCredentials.
        val credentialsFactory = PolymorphicJsonAdapterFactory.newBuilder(EloSessionApi.Credentials::class.java, "type")
            .withSubtype(EloSessionApi.PasswordCredentials::class.java, "Password")
            .withSubtype(EloSessionApi.FacebookCredentials::class.java, "FacebookLogin")

        // These maps start with the Ping command and the Error and Pong events, and the callback
        // and each initMoshi call add to them.
        val commands = mutableMapOf<String, Class<*>>(
            "Ping" to PingCommandData::class.java
        )

        val events = mutableMapOf<String, Class<*>>(
            "Error" to ErrorData::class.java,
            "Pong" to PongCommandData::class.java,
        )

        // The callback runs first, so its adapters rank ahead of the remote APIs' ones; its
        // returned builder is ignored, so only changes to the passed builder and maps count.
        callback(builder, commands, events)
        RemoteUserApi.initMoshi(builder, commands, events)
        RemoteGroupApi.initMoshi(builder, commands, events)
        RemoteMatchApi.initMoshi(builder, commands, events)
        RemoteScoringApi.initMoshi(builder, commands, events)
        RemoteRankingApi.initMoshi(builder, commands, events)
        RemoteNotificationApi.initMoshi(builder, commands, events)
        RemoteImageApi.initMoshi(builder, commands, events)
        RemotePackageApi.initMoshi(builder, commands, events)

        // These factories are added last and built only after every initMoshi call, so the command
        // and event factories get maps holding all registrations.
        moshi = builder.add(credentialsFactory.build())
            .add(CommandAdapterFactory(commands))
            .add(EventAdapterFactory(events))
            .build()
    }

    // With serializeNulls true, null properties are written as null instead of being left out; the
    // warning names the runtime class, or null for a null object.
    override fun serialize(`object`: Any?, type: KType, serializeNulls: Boolean): String {
        val (jsonString, elapsedTime) = measureTimedValue {
            moshi.adapter<Any>(type.javaType).let {
                if (serializeNulls) it.serializeNulls() else it
            }.toJson(`object`)
        }
        if (elapsedTime > maxDuration) {
            logger.warn { "serializing ${`object`?.javaClass?.simpleName} took $elapsedTime" }
        }
        return jsonString
    }

    @Throws(IOException::class)
    override fun serialize(`object`: Any?, type: KType, outputStream: OutputStream, serializeNulls: Boolean) {
        val elapsedTime = measureTime {
            // use closes the buffered sink after writing, which flushes it and closes the given
            // output stream too.
            outputStream.sink().buffer().use { sink ->
                moshi.adapter<Any>(type.javaType).let {
                    if (serializeNulls) it.serializeNulls() else it
                }.toJson(sink, `object`)
            }
        }
        if (elapsedTime > maxDuration) {
            logger.warn { "serializing ${`object`?.javaClass?.simpleName} took $elapsedTime" }
        }
    }

    // The KType is converted to a Java Type for Moshi's adapter lookup, and the measured time
    // covers both that lookup and the parse.
    override fun <T> deserialize(json: String, type: KType): T {
        val (item, elapsedTime) = measureTimedValue {
            moshi.adapter<T>(type.javaType).fromJson(json) as T
        }
        if (elapsedTime > maxDuration) {
            logger.warn { "deserializing $type took $elapsedTime" }
        }
        return item
    }

    override fun <T> deserialize(inputStream: InputStream, type: KType): T {
        val (item, elapsedTime) = measureTimedValue {
            moshi.adapter<T>(type.javaType).fromJson(inputStream.source().buffer()) as T
        }
        if (elapsedTime > maxDuration) {
            logger.warn { "deserializing $type took $elapsedTime" }
        }
        return item
    }

    @Throws(IOException::class)
    override fun <T> deserialize(inputStream: InputStream, type: Type): T {
        val (item, elapsedTime) = measureTimedValue {
            moshi.adapter<T>(type).fromJson(inputStream.source().buffer()) as T
        }
        if (elapsedTime > maxDuration) {
            logger.warn { "deserializing $type took $elapsedTime" }
        }
        return item
    }

    // Converts an already-parsed map tree with fromJsonValue instead of reading text, and unlike
    // the other overloads it is not timed.
    override fun <T> deserialize(json: Map<String, Any?>, type: KType): T {
        return moshi.adapter<T>(type.javaType).fromJsonValue(json) as T
    }
}
