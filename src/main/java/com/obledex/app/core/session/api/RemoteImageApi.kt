/*
 * Describes the image part of a remote session API. Event and command names, taken from the enums'
 * names, map to the data classes that carry their payloads. initMoshi adds JSON handling for the
 * sealed Type and State classes to the shared setup. CreateImage is the image record that both
 * events carry, and CreateImageData is the payload that requests one.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.util.Date

object RemoteImageApi : RemoteSessionApi {
  enum class Event { ImageCreated, ImageUpdated }

  /**
   * The getter builds a new map on each access. ImageCreated maps to ImageCreatedData and
   * ImageUpdated maps to ImageUpdatedData.
   */
  override val eventDataMap: Map<String, Class<*>>
    get() = mapOf(
        Event.ImageCreated.name to ImageCreatedData::class.java,
        Event.ImageUpdated.name to ImageUpdatedData::class.java
    )

  enum class Command { CreateImage }

  override val commandDataMap: Map<String, Class<*>>
    get() = mapOf(
        Command.CreateImage.name to CreateImageData::class.java
    )

  /**
   * This API registers no extra adapters.
   */
  override val adapters: Map<Class<*>, JsonAdapter<*>>
    get() = mapOf()

  /**
   * Runs defaultInitMoshi first with the given maps, then adds a SealedEnumClassAdapter for
   * CreateImage.Type and for CreateImage.State.
   */
  override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
    defaultInitMoshi(builder, commandDataMap, eventDataMap)
    builder
        .add(CreateImage.Type::class.java,
            SealedEnumClassAdapter(CreateImage.Type::class) { null })
        .add(CreateImage.State::class.java,
            SealedEnumClassAdapter(CreateImage.State::class) { null })
  }


  @JsonClass(generateAdapter = true)
  data class ImageCreatedData(
      val image: CreateImage
  )

  @JsonClass(generateAdapter = true)
  data class ImageUpdatedData(
      val image: CreateImage
  )


  @JsonClass(generateAdapter = true)
  data class CreateImageData(
      val type: CreateImage.Type,
      val contentType: String
  )

  /**
   * uploadURL and url are nullable, so a record can be built without either of them.
   */
  @JsonClass(generateAdapter = true)
  data class CreateImage(
      val imageId: String,
      val type: Type,
      val userId: String,
      val creationDate: Date,
      val state: State,
      val contentType: String,
      val uploadURL: String?,
      val url: String?
  ) {
    /**
     * Each object's name string matches its Kotlin object name, for example Avatar for "Avatar".
     */
    sealed class Type(override val name: String) : EnumClass {
      object Avatar : Type("Avatar")
      object Group : Type("Group")
      object ErrorReport : Type("ErrorReport")
    }

    sealed class State(override val name: String) : EnumClass {
      object WaitingForUpload : State("WaitingForUpload")
      object Processing : State("Processing")
      object Ready : State("Ready")
    }
  }
}
