/*
 * Converts remote package details into pairs of a domain GamePackage and its achievement data for
 * one language. Any detail lacking a game descriptor or sizes is dropped, so the result can be
 * shorter than the input. The rest are built from the descriptor with the service base URL,
 * overlaid with the detail's own dates, tags and keywords, and paired with achievements read from
 * the same descriptor.
 */
package com.obledex.app.core.business.gamepackage.data.mappers

import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.toGamePackage
import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.gamepackage.data.entities.GamePackageAchievements
import com.obledex.app.core.business.gamepackage.data.entities.RemotePackageDetail
import com.obledex.app.core.business.gamepackage.data.entities.localization
import com.obledex.app.core.utils.retrofitBaseUrl

class RemotePackageDetailMapper(
    urls: EloUrls,
) {
    /**
     * Derived once per mapper from the package service URL and reused for every package it builds.
     */
    private val baseUrl = urls.packageServiceUrl.retrofitBaseUrl

    operator fun invoke(
        packageDetails: Collection<RemotePackageDetail>,
        language: String,
    ): List<Pair<GamePackage, GamePackageAchievements>> = packageDetails.mapNotNull { packageDetail ->
        val gameDescriptor = packageDetail.gameDescriptor ?: return@mapNotNull null
        val sizes = packageDetail.sizes ?: return@mapNotNull null

        val gamePackage = gameDescriptor.toGamePackage(
            language = language,
            version = packageDetail.packageVersion,
            sizes = sizes,
            baseUrl = baseUrl
        ).updateDetails(packageDetail)

        val achievements = mapAchievements(gameDescriptor, language)

        gamePackage to achievements
    }

    fun mapAchievements(gameJson: GameJson, language: String): GamePackageAchievements {
        return GamePackageAchievements(
            language = language,
            localizations = gameJson.localization(language)?.achievements?.associateBy { it.name } ?: emptyMap(),
            descriptions = gameJson.achievements?.associateBy { it.name } ?: emptyMap(),
            progress = gameJson.progress,
            achievementStartDate = gameJson.achievementStartDate,
            achievementCount = gameJson.achievementCount,
        )
    }
}
