/*
 * Reads and writes RemoteGroupApi.GetGroupsData, where "selectors" is a required list of
 * GroupSelector and "mapping" may be left out of the JSON. fromJson uses a bit mask to record
 * whether "mapping" appeared. If it did, the class's constructor is called directly. If not, a
 * constructor that also takes the mask is looked up by reflection, kept in constructorRef and
 * called so that the class supplies its own value for mapping. toJson always writes both members.
 */
package com.obledex.app.core.business.group

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteGroupApi_GetGroupsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteGroupApi.GetGroupsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectors", "mapping")

  /**
   * The adapter is requested for the parameterized type List<GroupSelector>, so Moshi decodes each
   * element with whatever adapter it has for GroupSelector.
   */
  private val listOfGroupSelectorAdapter: JsonAdapter<List<RemoteGroupApi.GroupSelector>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, RemoteGroupApi.GroupSelector::class.java), emptySet(),
      "selectors")

  private val groupMappingAdapter: JsonAdapter<RemoteGroupApi.GroupMapping> =
      moshi.adapter(RemoteGroupApi.GroupMapping::class.java, emptySet(), "mapping")

  /**
   * Volatile makes a constructor found on one thread visible to other threads; if two threads
   * race, both do the lookup and store the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteGroupApi.GetGroupsData>? = null

  public override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("RemoteGroupApi.GetGroupsData").append(')') }

  public override fun fromJson(reader: JsonReader): RemoteGroupApi.GetGroupsData {
    var selectors: List<RemoteGroupApi.GroupSelector>? = null
    var mapping: RemoteGroupApi.GroupMapping? = null
    // All bits start set at -1, and a cleared bit means that parameter was supplied; bit 1 belongs
    // to mapping and nothing here clears bit 0.
    var _mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> selectors = listOfGroupSelectorAdapter.fromJson(reader) ?: throw Util.unexpectedNull("selectors",
            "selectors", reader)
        1 -> {
          mapping = groupMappingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapping", "mapping", reader)
          // Clearing bit 1 turns -1 into 0xfffffffd, which as an Int is -3.
          _mask0 = _mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals 0xfffffffd only after the "mapping" branch has run, so mapping is non-null
    // there and the cast cannot fail.
    if (_mask0 == 0xfffffffd.toInt()) {
      // All parameters with defaults are present.
      return RemoteGroupApi.GetGroupsData(
          selectors = selectors ?: throw Util.missingProperty("selectors", "selectors", reader),
          mapping = mapping as RemoteGroupApi.GroupMapping
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          (RemoteGroupApi.GetGroupsData::class.java.getDeclaredConstructor(List::class.java,
          RemoteGroupApi.GroupMapping::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it })
      // Arguments follow the constructor lookup: the list, then mapping, which is null here and
      // has its bit still set so the class fills it in, then the mask, then null for the marker
      // parameter. "selectors" is still required on this path.
      return localConstructor.newInstance(
          selectors ?: throw Util.missingProperty("selectors", "selectors", reader),
          mapping,
          _mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteGroupApi.GetGroupsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    // "mapping" is always written, so a value read without it comes back out with whatever the
    // class filled in.
    listOfGroupSelectorAdapter.toJson(writer, value_.selectors)
    writer.name("mapping")
    groupMappingAdapter.toJson(writer, value_.mapping)
    writer.endObject()
  }
}
