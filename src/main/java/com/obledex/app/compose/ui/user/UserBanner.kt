/*
 * Draws a user's profile header decoration. It looks up the asset with a use case taken from the
 * current Koin scope and keeps the result in local state. It plays a looping Lottie animation from
 * a URL when the result is animatable, and otherwise shows a static image.
 */
package com.obledex.app.compose.ui.user

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.user.User
import com.obledex.app.core.domain.usecases.GetDecorationAssetUseCase
import org.koin.compose.currentKoinScope

@Composable
fun UserBanner(user: User, modifier: Modifier = Modifier) {
    val scope = currentKoinScope()
    val getDecorationAsset = remember(scope) { scope.get<GetDecorationAssetUseCase>() }
    val profileHeaderAsset = user.profileHeaderAsset
    // Keyed by the asset, so a new asset starts from null and shows the image until its own lookup
    // finishes.
    val asset = remember(profileHeaderAsset) { mutableStateOf<GetDecorationAssetUseCase.Result?>(null) }
    LaunchedEffect(profileHeaderAsset) {
        // Without an asset nothing is looked up, and the image branch receives null as the asset.
        if (profileHeaderAsset == null) return@LaunchedEffect
        asset.value = getDecorationAsset(profileHeaderAsset)
    }
    val result = asset.value
    if (result != null && result.lottieAnimatable) {
        val composition by rememberLottieComposition(
            spec = LottieCompositionSpec.Url(
                url = DecorationAssetUrls.animatableUrl(result.identifier),
            ),
            cacheKey = "${result.identifier}-${result.updateDate}",
        )
        LottieAnimation(
            composition = composition,
            modifier = modifier,
            iterations = LottieConstants.IterateForever,
        )
    } else {
        // The URL is built with the theme's light flag, so it is resolved for the current light or
        // dark theme.
        EloImage(DecorationAssetUrls.profileHeaderUrl(profileHeaderAsset, EloTheme.colors.isLight), modifier = modifier)
    }
}
