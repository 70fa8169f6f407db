/*
 * Shows a game's preview as a tutorial video, with a screenshot slideshow as its loading content.
 * The first overload loads the package metadata from the injected repository and passes it to the
 * second overload, which turns the localized file names into remote URLs. Until the metadata
 * arrives it is null, so the video gets no URL and the slideshow starts from the teaser URL.
 */
package com.obledex.app.compose.ui.gamepackage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.obledex.app.compose.ui.Slideshow
import com.obledex.app.compose.ui.Video
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.models.PackageJson
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import org.koin.compose.koinInject
import java.util.Locale

@Composable
fun GamePreview(
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    playWhenReady: Boolean = true,
    showLoadingWhenPaused: Boolean = false,
) {
    val repository = koinInject<GamePackageRepository>()
    // Keyed on gamePackage so a new package resets to null instead of keeping the previous
    // package's metadata.
    val json = remember(gamePackage) { mutableStateOf<PackageJson?>(null) }

    // Reruns the lookup when gamePackage changes, cancelling any lookup still running for the old
    // one.
    LaunchedEffect(gamePackage) {
        json.value = repository.packageJson(gamePackage.id, gamePackage.version)
    }

    GamePreview(
        gamePackage = gamePackage,
        packageJson = json.value,
        modifier = modifier,
        playWhenReady = playWhenReady,
        showLoadingWhenPaused = showLoadingWhenPaused,
    )
}

@Composable
fun GamePreview(
    gamePackage: GamePackage,
    packageJson: PackageJson?,
    modifier: Modifier = Modifier,
    playWhenReady: Boolean = true,
    showLoadingWhenPaused: Boolean = false,
) {
    val locale = Locale.getDefault()
    val tutorialFile = packageJson?.videoUrl("tutorial", locale)
    val tutorialRemoteUrl = tutorialFile?.let { gamePackage.videoUrl(it) }
    // Only packageJson is a key, so a change of default locale alone does not rebuild this list.
    val screenshots = remember(packageJson) {
        packageJson?.screenshots(locale)?.map { gamePackage.screenshotUrl(it) } ?: emptyList()
    }

    Video(
        url = tutorialRemoteUrl,
        modifier = modifier,
        playWhenReady = playWhenReady,
        showLoadingWhenPaused = showLoadingWhenPaused,
        loading = {
            Slideshow(
                urls = screenshots,
                initialValue = screenshots.firstOrNull() ?: gamePackage.teaserUrl,
            )
        }
    )
}
