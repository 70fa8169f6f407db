package com.obledex.app.application.initialization

import android.content.Context
import androidx.startup.Initializer
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The tracker name of the install's Adjust attribution; null until Adjust reports it. startModules
 * stores it on the actor's user.
 */
internal val adjustOriginIdentifier = MutableStateFlow<String?>(null)

/**
 * Starts the Adjust SDK, which the tracking module's events go to.
 */
class AdjustInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        val config = AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        config.setOnAttributionChangedListener { attribution ->
            adjustOriginIdentifier.value = attribution.trackerName
        }
        Adjust.initSdk(config)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = ArrayList()
}
