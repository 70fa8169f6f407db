/*
 * Retrofit converter factory that sends bodies through JsonUtils. A response is deserialized from
 * its byte stream into the declared type, and both the stream and the body are closed. A request
 * value is serialized against the Any type with false as the third argument, then wrapped as a
 * RequestBody.
 */
package com.obledex.app.core.utils

import com.obledex.app.core.json.JsonUtils
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type
import kotlin.reflect.typeOf

@OptIn(ExperimentalStdlibApi::class)
class JsonUtilsConverterFactory(private val jsonUtils: JsonUtils) : Converter.Factory() {
  
  override fun responseBodyConverter(
    type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
  ) = Converter { body: ResponseBody ->
    body.use {
      it.byteStream().use { stream ->
        jsonUtils.deserialize<Any?>(stream, type)
      }
    }
  }
  
  /**
   * The declared type parameter is not used; every value is serialized as Any.
   */
  override fun requestBodyConverter(
    type: Type,
    parameterAnnotations: Array<out Annotation>,
    methodAnnotations: Array<out Annotation>,
    retrofit: Retrofit
  ): Converter<*, RequestBody> = Converter { value: Any ->
    // TODO: @Body param type here instead of 'Any'
    jsonUtils.serialize(value, typeOf<Any>(), false)
      .toRequestBody()
  }
}
