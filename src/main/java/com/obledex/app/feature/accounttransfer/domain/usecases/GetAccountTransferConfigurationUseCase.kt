/*
 * Turns the remote config entry "data_transfer_configuration" into an AccountTransferConfiguration
 * each time a non-null config is emitted. It parses the JSON and moves dates into the system zone.
 * A missing, blank or unparseable entry yields the disabled default. The deadline never comes from
 * the remote entry and is always the computed value.
 */
package com.obledex.app.feature.accounttransfer.domain.usecases

import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.accounttransfer.data.entities.RemoteDataTransferConfiguration
import com.obledex.app.feature.accounttransfer.domain.models.AccountTransferConfiguration

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoField

import kotlin.reflect.typeOf
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class GetAccountTransferConfigurationUseCase(
    private val configManager: ConfigManager,
    private val jsonUtils: JsonUtils
) {
    private val logger = EloLogger()
    /**
     * Built once per instance, so startDate and lastDeletionDate hold the creation time. Fields
     * not passed here take the constructor's defaults. Reading deadline during construction works
     * because it is a getter with no backing field.
     */
    private val defaultConfig = AccountTransferConfiguration(
        enabled = false,
        startDate = EloClock.now(),
        deadline = deadline,
        lastDeletionDate = EloClock.now()
    )

    // Fixed deadline: 1 July 2023 at midnight in the current zone.
    private val deadline: ZonedDateTime
        get() {
            // Recomputed on each access, so the zone follows the system default at call time.
            return ZonedDateTime.now().withDayOfMonth(1).withMonth(7).withYear(2023).with(
                ChronoField.MILLI_OF_DAY,
                0L
            )
        }

    /**
     * Calling it only builds the flow; nothing is read until the flow is collected.
     */
    suspend operator fun invoke(): Flow<AccountTransferConfiguration> {
        // The emitted config value is not used; each emission re-reads the string from
        // configManager.
        return configManager.config.filterNotNull().map {
            val remoteConfigString =
                configManager.getString("data_transfer_configuration", "")?.takeIf { !it.isBlank() }

            if (remoteConfigString == null) {
                logger.warn {"no \"data_transfer_configuration\" in remote config"}
                return@map defaultConfig
            }

            val dataTransferConfig =
                jsonUtils.runCatching {
                    deserialize<RemoteDataTransferConfiguration>(
                        remoteConfigString,
                        typeOf<RemoteDataTransferConfiguration>()
                    )
                }.onFailure {
                    logger.error(it) { "unable to deserialize \"data_transfer_configuration\"" }
                }.getOrNull()

            if (dataTransferConfig == null) {
                return@map defaultConfig
            }

            // toLocalUTC keeps the wall-clock fields, so 10:00 in UTC becomes 10:00 in the local
            // zone. Each interval in seconds becomes a Duration, so 3600 becomes 1h.
            return@map AccountTransferConfiguration(
                enabled = dataTransferConfig.enabled,
                startDate = dataTransferConfig.startDate.toLocalUTC(),
                deadline = deadline,
                lastDeletionDate = dataTransferConfig.latestDeletionDate.toLocalUTC(),
                postponeIntervals = dataTransferConfig.postponeIntervalsInSeconds.map { posInSec ->
                    posInSec.toDuration(DurationUnit.SECONDS)
                },
                termsOfServiceUrl = dataTransferConfig.termsOfServiceURL,
                privacyPolicyUrl = dataTransferConfig.privacyPolicyURL
            )
        }
    }
}
