/*
 * Refreshes the stored catalogue for the default locale's language from the remote data source.
 * The last query time and the last update date are shared with the caller through mutable refs.
 * Users who are not team members are held back until five minutes have passed since their previous
 * query. Fetched packages have their details loaded and saved, and are merged into the stored
 * catalogue before related store entries are cleared and cleaned up. The shared last update date
 * then moves to the newest package update, never backwards.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageSelector
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.datastore.get
import com.obledex.app.core.utils.EloClock
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class CatalogueRefreshJob(
    private val repository: DefaultGamePackageRepository,
    private val lastQuery: Ref.LongRef,
    private val lastUpdate: Ref.ObjectRef<Date>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Throttle fetches to 5 minutes
        val locale = Locale.getDefault()
        val user = repository.actorManager.actorUser()
        if (user.role != UserRole.TeamMember) {
            val now = EloClock.currentTimeMillis()
            // This is the remaining wait. If the last query was 2 minutes ago, it is 3 minutes.
            // Once 5 minutes or more have passed, it is zero or negative, and delay returns
            // without waiting.
            val throttle = 5.minutes - (now - lastQuery.element).milliseconds
            delay(throttle)
            lastQuery.element = EloClock.currentTimeMillis()
        }

        val remotePackages = repository.remotePackageDataSource.catalogue(lastUpdate.element)
        val packageList = repository.mapToCataloguePackages(remotePackages)
        logger.debug {
            "lastUpdate: ${lastUpdate.element} -> ${packageList.size} updates"
        }
        // When no packages come back, no details are fetched, nothing is stored and lastUpdate
        // keeps its value.
        if (packageList.isEmpty()) return
        val packageDetailsRequest = packageList.values.map { p ->
            GamePackageSelector(gameId = p.packageId, gameVersion = p.latestVersion.toString())
        }

        // Get package details
        val packageDetails = repository.remotePackageDataSource.packageDetails(
            packageDetailsRequest,
        )

        // Save the new package details
        val locKey = StoreKey.Catalogue(locale.language)
        repository.updatePackageDetails(packageDetails, locale.language)
        repository.dataDao.let { dataDao ->
            val currentCatalogue = dataDao.get<Catalogue>(locKey.toString())

            // Update catalogue
            val newPackageDetails = (currentCatalogue?.packageDetails ?: emptyMap()) +
                packageList
            // In the map sum, fetched packages replace any stored entry with the same key, and all
            // other stored entries are kept.
            dataDao.put(locKey.toString(), Catalogue(newPackageDetails))

            // Cleanup associated keys
            repository.store.clear(locKey)
            repository.cleanup(newPackageDetails)
        }

        // Update lastUpdate time
        lastUpdate.element = maxOf(lastUpdate.element, packageList.values.maxOf { it.lastUpdate })
    }
}
