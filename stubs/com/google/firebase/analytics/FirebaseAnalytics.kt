// Stand-in for Firebase Analytics (com.google.firebase.analytics): nothing is sent; the events that the app logs are kept in memory and printed; user properties are dropped.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    /** The events that the app logged, in order: each name with its parameters. */
    val events: MutableList<Pair<String, Map<String, Any?>>> = CopyOnWriteArrayList()

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet().orEmpty().associateWith { @Suppress("DEPRECATION") params!!.get(it) }
        events += name to values
        println("analytics event: $name $values")
    }

    fun setUserProperty(name: String, value: String?) = Unit

    object Event {
        const val SIGN_UP = "sign_up"
    }

    object Param {
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
