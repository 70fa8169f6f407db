/*
 * Returns a copy of the package whose start, end and preview dates, tags and keywords take the
 * detail's values, each falling back to the package's current value when the detail's is null.
 */
package com.obledex.app.core.business.gamepackage.data.mappers

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail

internal fun GamePackage.updateDetails(packageDetail: RemotePackageDetail): GamePackage =
    copy(
        startDate = packageDetail.startDate ?: startDate,
        endDate = packageDetail.endDate ?: endDate,
        previewDate = packageDetail.previewDate ?: previewDate,
        tags = packageDetail.tags ?: tags,
        keywords = packageDetail.keywords ?: keywords,
    )
