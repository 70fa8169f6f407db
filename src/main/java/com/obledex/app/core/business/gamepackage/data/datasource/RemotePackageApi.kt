/*
 * Describes the package-detail messages of a session API: a GetPackageDetails command carrying
 * package selectors, and a PackageDetails event carrying remote package details. The two maps tie
 * each enum constant's name string to its data class. initMoshi passes those maps to the default
 * setup, then registers an adapter for AchievementType.
 */
package com.obledex.app.core.business.gamepackage.data.datasource

import com.obledex.app.core.business.gamepackage.data.entities.AchievementType
import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.util.Date

object RemotePackageApi : RemoteSessionApi {
    enum class CommandName {
        GetPackageDetails
    }

    enum class EventName {
        PackageDetails
    }

    @JsonClass(generateAdapter = true)
    data class GetPackageDetailsData(val selectors: List<PackageSelector>)

    @JsonClass(generateAdapter = true)
    data class PackageDetailData(val packageDetails: List<RemotePackageDetail>)

    /**
     * Only type is required; every other field defaults to null when it is left out.
     */
    @JsonClass(generateAdapter = true)
    data class PackageSelector(
            val packageId: String? = null,
            val stage: String? = null,
            val packageVersion: String? = null,
            val type: String,
            val modifiedSinceDate: Date? = null,
            val noPackageDetails: Boolean? = null
    )

    /**
     * A new map is built on each read; its key is the enum constant's name, "GetPackageDetails".
     */
    override val commandDataMap: Map<String, Class<*>> get() {
        return mapOf(
                Pair(CommandName.GetPackageDetails.name, GetPackageDetailsData::class.java)
        )
    }

    override val eventDataMap: Map<String, Class<*>> get() {
        return mapOf(
                Pair(EventName.PackageDetails.name, PackageDetailData::class.java)
        )
    }

    /**
     * No extra adapters are listed here, because AchievementType's adapter is added in initMoshi.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> get() {
        return emptyMap()
    }

    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

        // The lambda wraps a given value in AchievementType.Unknown for SealedEnumClassAdapter to
        // use.
        builder.add(AchievementType::class.java, SealedEnumClassAdapter(AchievementType::class) { AchievementType.Unknown(it) })
    }
}
