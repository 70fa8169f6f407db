/*
 * An androidx.startup initializer with no dependencies whose create step does nothing at all.
 */
package com.obledex.app.application.initialization

import android.content.Context
import androidx.startup.Initializer

class FacebookInitializer : Initializer<Unit> {
    override fun create(context: Context) {
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = ArrayList()
}
