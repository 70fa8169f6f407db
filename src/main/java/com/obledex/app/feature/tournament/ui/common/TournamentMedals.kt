/*
 * Draws tournament trophies, medal stands and prize labels with Jetpack Compose, and loads trophy
 * art from up to three image sources. TournamentTrophyImage with a tournament id starts one Coil
 * request per source and shows only the highest-priority image that loaded. The custom image comes
 * first, then the game-package image, then the server image. TournamentTrophy adds a tinted medal
 * band behind second and third place. TournamentPrice and TournamentTrophies stack trophies and
 * jewel images on a fixed dp layout. TournamentPrices lays out one row of medals above one row of
 * matching reward labels, and fills both rows only for Tournament.Regular.
 */
package com.obledex.app.feature.tournament.ui.common

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import coil.size.Size
import com.obledex.app.billing.ui.common.rememberTextWithIcons
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EloTypography
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.events.R
import com.obledex.app.feature.tournament.TournamentUris
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.Trophy

/**
 * Base address for per-tournament override art; the full path is this base, then the tournament
 * id, then the trophy file name.
 */
private const val CustomTrophiesUrl = "https://trophy-assets.example/master/custom_trophies"

/**
 * Single-source variant: it only loads what TournamentUris.trophy gives for the trophy and has no
 * override or package fallback.
 */
@Composable
fun TournamentTrophyImage(
    trophy: Trophy,
    modifier: Modifier = Modifier,
) {
    EloImage(
        data = TournamentUris.trophy(trophy),
        modifier = modifier,
    )
}

/**
 * Loads the same trophy from three places at the layout's pixel size and crossfades to the first
 * usable one. The order is the per-tournament override, then the game-package asset, then
 * TournamentUris.trophy.
 */
@Composable
fun TournamentTrophyImage(
    trophy: Trophy,
    tournamentId: String,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(
        modifier = modifier,
    ) {
        // The same file name is used for both the override path and the package asset path, so
        // both sources must use identical trophy naming.
        val fileName = "${TournamentUris.trophyName(trophy)}.png"
        // Constraints are in pixels, so each request is decoded at the exact size this composable
        // is given.
        val width = constraints.maxWidth
        val height = constraints.maxHeight
        // While either bound is zero, no request is built and nothing is drawn, so every request
        // carries a positive size.
        if (width > 0 && height > 0) {
            val size = Size(width, height)
            val overrideRequest = ImageRequest.Builder(LocalContext.current)
                .data("$CustomTrophiesUrl/$tournamentId/$fileName")
                .size(size)
                .build()
            val localRequest = ImageRequest.Builder(LocalContext.current)
                .data(gamePackage.url("assets/client/$fileName"))
                .size(size)
                .build()
            val serverRequest = ImageRequest.Builder(LocalContext.current)
                .data(TournamentUris.trophy(trophy))
                .size(size)
                .build()

            // All three painters are created on every pass, even though at most one is shown; the
            // server painter is needed ready as the last fallback.
            val overridePainter = rememberAsyncImagePainter(overrideRequest)
            val localPainter = rememberAsyncImagePainter(localRequest)
            val serverPainter = rememberAsyncImagePainter(serverRequest)

            // Wait until both the custom and the bundled image have finished loading before choosing one
            val painter by remember {
                derivedStateOf {
                    // The outer condition holds only when both override and package loads have
                    // settled as Success or Error. Until then the result is null, so a package
                    // image never flashes before a custom one replaces it.
                    when {
                        (overridePainter.state is AsyncImagePainter.State.Success ||
                            overridePainter.state is AsyncImagePainter.State.Error) &&
                            (localPainter.state is AsyncImagePainter.State.Success ||
                                localPainter.state is AsyncImagePainter.State.Error) ->
                            when {
                                // Priority example: override Error and package Success gives the
                                // package painter. If both are Error, the server painter is chosen
                                // even if its own load has not finished.
                                overridePainter.state is AsyncImagePainter.State.Success -> overridePainter
                                localPainter.state is AsyncImagePainter.State.Success -> localPainter
                                else -> serverPainter
                            }

                        else -> null
                    }
                }
            }

            // Crossfade is keyed on the painter instance, so going from null to a painter fades
            // the trophy in over 150 ms instead of popping in.
            Crossfade(
                targetState = painter,
                animationSpec = tween(durationMillis = 150),
                label = "Trophy"
            ) {
                // A null target means the first two loads are still pending, so that frame of the
                // crossfade draws nothing.
                if (it != null) {
                    Box(Modifier.fillMaxSize()) {
                        Image(
                            painter = it,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Convenience overload that only takes the tournament id from the Tournament and forwards every
 * other argument unchanged.
 */
@Composable
fun TournamentTrophy(
    tournament: Tournament,
    trophy: Trophy,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    withMedalBand: Boolean = true,
) {
    TournamentTrophy(
        tournamentId = tournament.tournamentId,
        trophy = trophy,
        gamePackage = gamePackage,
        modifier = modifier,
        withMedalBand = withMedalBand,
    )
}

/**
 * Decides whether a trophy gets a medal band drawn behind it; the band is never shown for any
 * trophy other than SecondPlace and ThirdPlace, whatever withMedalBand says.
 */
@Composable
fun TournamentTrophy(
    tournamentId: String,
    trophy: Trophy,
    gamePackage: GamePackage,
    modifier: Modifier = Modifier,
    withMedalBand: Boolean = true,
) {
    if (withMedalBand && (trophy == Trophy.SecondPlace || trophy == Trophy.ThirdPlace)) {
        // The band is emitted first so the trophy draws on top. Both children fill the box, so
        // they share the size the caller gave through modifier.
        Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
            TournamentMedalBand(gamePackage, Modifier.fillMaxSize())
            TournamentTrophyImage(trophy, tournamentId, gamePackage, Modifier.fillMaxSize())
        }
    } else {
        // Without a band the caller's modifier goes straight to the image, so sizing and alignment
        // behave the same as in the banded case.
        TournamentTrophyImage(trophy, tournamentId, gamePackage, modifier)
    }
}

/**
 * Tints the medal band drawable with the game package's background color using Modulate. That
 * blend multiplies the tint into the image, so light parts take the package color and dark parts
 * stay dark.
 */
@Composable
fun TournamentMedalBand(
    gamePackage: GamePackage,
    modifier: Modifier,
) {
    Image(
        painter = painterResource(id = R.drawable.medal_band),
        contentDescription = null,
        modifier = modifier,
        colorFilter = ColorFilter.tint(Color(gamePackage.backgroundColor), BlendMode.Modulate)
    )
}

/**
 * Shows one trophy plus an optional jewel image, grouped by rank. First place and gold puzzle sit
 * 30 dp up, while second or third place and silver or blue puzzle sit 20 dp up. Any other trophy
 * leaves the box empty.
 */
@Composable
fun TournamentPrice(
    tournamentId: String,
    gamePackage: GamePackage,
    trophy: Trophy,
    modifier: Modifier = Modifier,
    withJewels: Boolean = true,
) {
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        when (trophy) {
            // The trophy is padded upward so the 73 by 41 dp jewel image, drawn afterwards at the
            // same bottom-start corner, overlaps its base rather than covering it.
            Trophy.FirstPlace, Trophy.GoldPuzzle -> {
                TournamentTrophy(
                    tournamentId = tournamentId,
                    trophy = trophy,
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = 30.dp)
                        .size(50.dp),
                )
                if (withJewels) {
                    EloImage(
                        data = TournamentUris.price1,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .size(width = 73.dp, height = 41.dp)
                    )
                }
            }

            // withMedalBand is true here, but TournamentTrophy only draws the band for
            // SecondPlace, so SilverPuzzle shows no band.
            Trophy.SecondPlace, Trophy.SilverPuzzle -> {
                TournamentTrophy(
                    tournamentId = tournamentId,
                    trophy = trophy,
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = 20.dp)
                        .size(50.dp),
                    withMedalBand = true
                )
                if (withJewels) {
                    EloImage(
                        data = TournamentUris.price2,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .size(width = 73.dp, height = 41.dp)
                    )
                }
            }

            // As with the silver case, BluePuzzle gets no band because TournamentTrophy limits the
            // band to ThirdPlace.
            Trophy.ThirdPlace, Trophy.BluePuzzle -> {
                TournamentTrophy(
                    tournamentId = tournamentId,
                    trophy = trophy,
                    gamePackage = gamePackage,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = 20.dp)
                        .size(50.dp),
                    withMedalBand = true
                )
                if (withJewels) {
                    EloImage(
                        data = TournamentUris.price3,
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .size(width = 73.dp, height = 41.dp)
                    )
                }
            }

            else -> {}
        }
    }
}

/**
 * Builds one medal stand from four layers in draw order: a 97 by 38 dp plate raised 20 dp, a
 * banner 27 dp high along the bottom, white label text on the banner, and caller content placed 27
 * dp above the bottom so it rests on the banner.
 */
@Composable
private fun TournamentMedal(
    text: String,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    longBanner: Boolean = false,
    content: @Composable BoxScope.() -> Unit
) {
    // The theme's light flag picks between dark and light drawables for both the plate and the
    // banner.
    val light = EloTheme.colors.isLight
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(
                id = if (!light) {
                    R.drawable.medal_dark_background
                } else {
                    R.drawable.medal_light_background
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp)
                .size(width = 97.dp, height = 38.dp),
            contentScale = ContentScale.FillBounds,
        )
        // longBanner widens the banner from 105 dp to 205 dp. FillBounds stretches the drawable to
        // that exact box whatever its own aspect ratio.
        Image(
            painter = painterResource(
                id = if (!light && longBanner) {
                    R.drawable.dark_banner_long
                } else if (!light) {
                    R.drawable.medal_dark_background
                } else if (longBanner) {
                    R.drawable.light_banner_long
                } else {
                    R.drawable.medal_light_banner
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .size(width = if (longBanner) 205.dp else 105.dp, height = 27.dp),
            contentScale = ContentScale.FillBounds,
        )
        // Text is 7 dp above the bottom, inside the 27 dp banner. The 12 dp side padding plus
        // ellipsis keep long translations from spilling past the banner.
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(start = 12.dp, end = 12.dp, bottom = 7.dp),
            style = textStyle,
            color = Color.White,
            overflow = TextOverflow.Ellipsis
        )
        // The content box is aligned bottom-center with 27 dp bottom padding, so callers align
        // their trophies within the area above the banner.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 27.dp), contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    }
}


/**
 * Builds the medals row and the labels row for a tournament. Each row puts three weight(1f)
 * children in the same order, so every label sits under its medal. For tournaments that are not
 * Regular, both rows stay empty.
 */
@Composable
fun TournamentPrices(
    modifier: Modifier = Modifier,
    tournament: Tournament,
    gamePackage: GamePackage,
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Bottom alignment makes the three medals share a floor even though the first-place medal
        // adds its own 10 dp bottom padding to stand higher.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Bottom,
        ) {
            if (tournament is Tournament.Regular) {
                TournamentTrophies(typography, tournament, gamePackage)
            }
        }
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            if (tournament is Tournament.Regular) {
                TournamentTrophiesLabels(tournament, typography, colors)
            }
        }
    }
}

/**
 * Builds three labels in medal order: second and third, first, then top ten percent. Each uses the
 * reward-free string when its jewel reward is zero or negative, and otherwise the string formatted
 * with that amount.
 */
@Composable
private fun RowScope.TournamentTrophiesLabels(
    tournament: Tournament.Regular,
    typography: EloTypography,
    colors: EloColors,
) {
    // 2nd
    val secondPriceLabel =
        if (tournament.jewelRewardSecond <= 0) {
            stringResource(R.string.tournament_medal_2nd_price)
        } else {
            stringResource(
                R.string.tournament_medal_2nd_price_with_reward,
                tournament.jewelRewardSecond
            )
        }
    // rememberTextWithIcons yields the display text and the inline content that Text needs to
    // render any icons embedded in the label.
    val (secondPriceText, secondPriceContent) = rememberTextWithIcons(text = secondPriceLabel)
    Text(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 6.dp),
        text = secondPriceText,
        style = typography.button,
        color = colors.contentColor,
        textAlign = TextAlign.Center,
        inlineContent = secondPriceContent
    )

    // 1st
    val firstPriceLabel =
        if (tournament.jewelRewardFirst <= 0) {
            stringResource(R.string.tournament_medal_1st_price)
        } else {
            stringResource(
                R.string.tournament_medal_1st_price_with_reward,
                tournament.jewelRewardFirst
            )
        }
    val (firstPriceText, firstPriceContent) = rememberTextWithIcons(text = firstPriceLabel)
    Text(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 6.dp),
        text = firstPriceText,
        style = typography.button,
        color = colors.contentColor,
        textAlign = TextAlign.Center,
        inlineContent = firstPriceContent
    )

    // top 10%
    val topTenPriceLabel =
        if (tournament.jewelRewardTop10Percent <= 0) {
            stringResource(R.string.tournament_medal_top_ten_percent_price)
        } else {
            stringResource(
                R.string.tournament_medal_top_ten_percent_price_with_reward,
                tournament.jewelRewardTop10Percent
            )
        }
    val (topTenPriceText, topTenPriceContent) = rememberTextWithIcons(text = topTenPriceLabel)
    Text(
        modifier = Modifier
            .weight(1f)
            .padding(horizontal = 6.dp),
        text = topTenPriceText,
        style = typography.button,
        color = colors.contentColor,
        textAlign = TextAlign.Center,
        inlineContent = topTenPriceContent
    )
}

/**
 * Fills the medal row: a shared stand for second and third place, a raised first-place stand, and
 * a top-ten-percent stand. Each stand shows a jewel image only when its reward is positive.
 */
@Composable
private fun RowScope.TournamentTrophies(
    typography: EloTypography,
    tournament: Tournament.Regular,
    gamePackage: GamePackage
) {
    TournamentMedal(
        modifier = Modifier.weight(1f),
        text = stringResource(R.string.tournament_2nd_and_3rd_place),
        textStyle = typography.caption,
        longBanner = false
    ) {
        // Third place is emitted first so second place overlaps it. Both 85 dp trophies are
        // shifted, then rotated (-10 and 20 degrees) around their bottom center, so they fan out
        // from a common base.
        TournamentTrophy(
            tournamentId = tournament.tournamentId,
            trophy = Trophy.ThirdPlace,
            gamePackage = gamePackage,
            modifier = Modifier
                .align(Alignment.Center)
                .size(85.dp)
                .offset(x = (-10).dp, y = (-7).dp)
                .graphicsLayer(
                    rotationZ = -10f,
                    transformOrigin = TransformOrigin(0.5f, 1f)
                ),
            withMedalBand = true
        )
        TournamentTrophy(
            tournamentId = tournament.tournamentId,
            trophy = Trophy.SecondPlace,
            gamePackage = gamePackage,
            modifier = Modifier
                .align(Alignment.Center)
                .size(85.dp)
                .offset(x = 5.dp, y = 0.dp)
                .graphicsLayer(
                    rotationZ = 20f,
                    transformOrigin = TransformOrigin(0.5f, 1f)
                ),
            withMedalBand = true
        )
        // The shared stand shows the jewel image if either the second or the third reward is
        // positive. For example, second 0 and third 20 still shows it.
        if (tournament.jewelRewardSecond > 0 || tournament.jewelRewardThird > 0) {
            EloImage(
                data = TournamentUris.price2,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = (-15).dp, y = 2.dp)
                    .size(width = 73.dp, height = 41.dp)
            )
        }
    }
    // The 10 dp bottom padding, together with the row's bottom alignment, lifts the first-place
    // stand above its neighbours.
    TournamentMedal(
        modifier = Modifier
            .weight(1f)
            .padding(bottom = 10.dp),
        text = stringResource(R.string.tournament_1st_place),
        textStyle = typography.button,
        longBanner = false
    ) {
        // withMedalBand is left at its default, but FirstPlace never gets a band, so only the
        // trophy image is drawn.
        TournamentTrophy(
            tournamentId = tournament.tournamentId,
            trophy = Trophy.FirstPlace,
            gamePackage = gamePackage,
            modifier = Modifier
                .align(Alignment.Center)
                .size(85.dp),
        )
        if (tournament.jewelRewardFirst > 0) {
            EloImage(
                data = TournamentUris.price1,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = (-15).dp, y = 2.dp)
                    .size(width = 73.dp, height = 41.dp)
            )
        }
    }
    // The top-ten-percent trophy uses EnteredTopTen with the band turned off. Its jewel image
    // depends only on jewelRewardTop10Percent being positive.
    TournamentMedal(
        modifier = Modifier.weight(1f),
        text = stringResource(R.string.tournament_top_10_percent),
        textStyle = typography.caption,
        longBanner = false
    ) {
        TournamentTrophy(
            tournamentId = tournament.tournamentId,
            trophy = Trophy.EnteredTopTen,
            gamePackage = gamePackage,
            modifier = Modifier
                .align(Alignment.Center)
                .size(85.dp),
            withMedalBand = false
        )
        if (tournament.jewelRewardTop10Percent > 0) {
            EloImage(
                data = TournamentUris.price3,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .offset(x = (-15).dp, y = 2.dp)
                    .size(width = 73.dp, height = 41.dp)
            )
        }
    }
}
