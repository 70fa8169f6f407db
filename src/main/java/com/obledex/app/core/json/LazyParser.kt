/*
 * Turns a JSON array of users into a lazy Sequence, reading each element from the reader only when
 * it is consumed.
 */
package com.obledex.app.core.json

import com.obledex.app.core.business.user.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.Moshi
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

class LazyParser(moshi: Moshi) {

    private val personAdapter: JsonAdapter<User> = moshi.adapter(User::class.java)

    /**
     * The reader must be at an array start; each iteration reruns this block on the same reader,
     * so the sequence can be consumed only once.
     */
    fun parse(reader: JsonReader): Sequence<User> = sequence {
        reader.beginArray()
        while (reader.hasNext()) {
            val user = personAdapter.fromJson(reader)!!
            yield(user)
        }
        reader.endArray()
    }
}
