/*
 * Loads the support subscription configuration from the remote config and parses it from JSON. A
 * mutex serializes calls, and the stored value is rebuilt whenever the config manager's current
 * config differs from the config field.
 */
package com.obledex.app.billing.domain.usecases

import com.obledex.app.billing.domain.models.SupportSubscriptionConfiguration
import com.obledex.app.core.application.Config
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.reflect.typeOf

class GetSupportSubscriptionConfigurationUseCase(
    private val configManager: ConfigManager,
    private val jsonUtils: JsonUtils,
) {

    /**
     * Compared against the manager's current config to decide whether to re-parse.
     */
    private var config: Config? = null
    /**
     * Starts as the default configuration, which is returned until a parse replaces it.
     */
    private var configuration: SupportSubscriptionConfiguration = SupportSubscriptionConfiguration()

    private val logger: Logger = EloLogger()
    private val mutex = Mutex()

    @OptIn(ExperimentalStdlibApi::class)
    suspend operator fun invoke(): SupportSubscriptionConfiguration {
        return mutex.withLock {
            if (configManager.config.value != config) {
                val result = runCatching {
                    configManager.getString("support_subscription_configuration", "")
                        ?.takeIf { it.isNotBlank() }
                        ?.let {
                            jsonUtils.deserialize(
                                json = it,
                                type = typeOf<SupportSubscriptionConfiguration>()
                            ) as SupportSubscriptionConfiguration
                        }
                }
                result
                    .onFailure { throwable ->
                        logger.error(throwable = throwable) { "unable to deserialize 'support_subscription_configuration'" }
                    }
                // A blank or missing JSON string and a parse failure both reset the value to the
                // default configuration; failures are logged first.
                configuration = result.getOrElse {
                    SupportSubscriptionConfiguration()
                } ?: SupportSubscriptionConfiguration()
            }
            configuration
        }
    }
}
