package com.obledex.app.application.initialization

import android.content.Context
import androidx.startup.Initializer
import com.adapty.Adapty
import com.adapty.models.AdaptyConfig

/**
 * Activates the Adapty SDK, which the shop's paywalls and purchases go through.
 */
class AdaptyInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        Adapty.activate(context, AdaptyConfig.Builder("YOUR_ADAPTY_PUBLIC_SDK_KEY").build())
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = ArrayList()
}
