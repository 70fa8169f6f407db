/*
 * Pairs the catalogue's package entries, keyed by id, with a list of remote package details.
 */
package com.obledex.app.core.business.gamepackage.data.repository

import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail

internal data class CatalogueWithLatestGamePackages(
    val catalogue: Map<String, Catalogue.Package>,
    val packageDetails: List<RemotePackageDetail>,
)
