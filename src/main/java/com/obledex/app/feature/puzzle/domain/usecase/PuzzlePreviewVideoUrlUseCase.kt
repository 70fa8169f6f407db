package com.obledex.app.feature.puzzle.domain.usecase

import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.utils.exists
import okhttp3.OkHttpClient
import java.util.Locale

class PuzzlePreviewVideoUrlUseCase(
    private val gamePackageRepository: GamePackageRepository,
    private val okHttpClient: OkHttpClient,
) {
    suspend operator fun invoke(gamePackage: GamePackage, locale: Locale): String? {
        // The system property elo.server (the game server's stand-in) takes the media host's place, as in EloInitializer's EloUrls.
        val preBuiltVideoUrl =
            "${System.getProperty("elo.server") ?: "https://media-bucket.example"}/master/puzzle_videos/${gamePackage.id}_${gamePackage.language}.mp4"

        // The pre-built file is keyed by the package's own language, not the locale argument, and
        // each call makes a request to check it.
        if (okHttpClient.exists(preBuiltVideoUrl)) {
            return preBuiltVideoUrl
        }

        // Fall back to the tutorial video declared in the package manifest
        val packageJson = gamePackageRepository.packageJson(gamePackage.id)
        // Null when the package has no manifest or no tutorial video for this locale.
        val videoUrl = packageJson?.videoUrl("tutorial", locale) ?: return null
        return gamePackage.videoUrl(videoUrl)
    }
}
