/*
 * Runs the repository cleanup against the package map supplied at construction each time the job
 * is invoked.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import kotlinx.coroutines.CoroutineScope

internal class CatalogueCleanupJob(
    private val repository: DefaultGamePackageRepository,
    private val newCatalogue: Map<String, Catalogue.Package>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        repository.cleanup(newCatalogue)
    }
}
