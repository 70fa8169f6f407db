/*
 * Fetches game package details from a remote service through the session manager in three ways:
 * the whole catalogue, optionally limited by modification date; many chosen packages in batches;
 * and one package. Each method builds a GetPackageDetails command whose selectors have type "Game"
 * and the stage chosen at construction. It invokes the command, casts the event data to
 * PackageDetailData and reads its packageDetails list.
 */
package com.obledex.app.core.business.gamepackage.data.datasource

import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import java.util.Date

class RemotePackageDataSource(
    private val sessionManager: SessionManager,
    buildConfig: EloBuildConfig,
) {
    /**
     * Live and Beta flavors query the "Live" stage and every other flavor queries "Dev"; this is
     * fixed once per instance.
     */
    private val stage = when (buildConfig.flavor) {
        BuildFlavor.Live,
        BuildFlavor.Beta -> "Live"
        else -> "Dev"
    }

    /**
     * Asks for the details of every game package, or only of those modified since the given date.
     */
    suspend fun catalogue(modifiedSinceDate: Date? = null): List<RemotePackageDetail> {
        // The single selector carries no packageId, so the query is not narrowed to one package; a
        // null date is passed through unchanged.
        val event: Event = sessionManager.invoke(
            Command(
                RemotePackageApi.CommandName.GetPackageDetails,
                data = RemotePackageApi.GetPackageDetailsData(
                    selectors = listOf(
                        RemotePackageApi.PackageSelector(
                            type = "Game",
                            stage = stage,
                            modifiedSinceDate = modifiedSinceDate,
                        )
                    )
                )
            ),
            false,
            RemotePackageApi.PackageDetailData::class
        )
        // If the event data is not a PackageDetailData, the cast throws ClassCastException.
        return TypedEvent(event, event.data as RemotePackageApi.PackageDetailData).data.packageDetails
    }

    /**
     * For example, 65 selectors become chunks of 30, 30 and 5, giving three invocations made one
     * after another. The results are flattened in chunk order, and an empty list makes no call and
     * returns empty.
     */
    suspend fun packageDetails(selectors: List<GamePackageSelector>): List<RemotePackageDetail> {
        // Requests are sent in batches of 30 selectors
        return selectors
            .chunked(30)
            .map {
                val event: Event = sessionManager.invoke(
                    Command(
                        RemotePackageApi.CommandName.GetPackageDetails,
                        data = RemotePackageApi.GetPackageDetailsData(
                            selectors = it.map { selector ->
                                RemotePackageApi.PackageSelector(
                                    packageId = selector.gameId,
                                    type = "Game",
                                    stage = stage,
                                    packageVersion = selector.gameVersion
                                )
                            }
                        )
                    ),
                    false,
                    RemotePackageApi.PackageDetailData::class
                )
                TypedEvent(event, event.data as RemotePackageApi.PackageDetailData).data.packageDetails
            }
            .flatten()
    }

    /**
     * Of the returned details, only the first whose packageId equals the requested one is
     * returned; if none matches, the result is null.
     */
    suspend fun packageDetail(packageId: String?, packageVersion: String?): RemotePackageDetail? {
        val event: Event = sessionManager.invoke(
            Command(
                RemotePackageApi.CommandName.GetPackageDetails,
                data = RemotePackageApi.GetPackageDetailsData(
                    selectors = listOf(
                        RemotePackageApi.PackageSelector(
                            packageId = packageId,
                            type = "Game",
                            stage = stage,
                            packageVersion = packageVersion
                        )
                    )
                )
            ),
            false,
            RemotePackageApi.PackageDetailData::class
        )
        return TypedEvent(event, event.data as RemotePackageApi.PackageDetailData)
            .data.packageDetails.firstOrNull { it.packageId == packageId }
    }
}
