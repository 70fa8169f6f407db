/*
 * Renders a language's flag as a clipped, cropped image loaded asynchronously with Coil. The
 * String overloads turn a language code into a Language via a LanguageRepository taken from Koin's
 * root scope, and the Dp overloads turn a corner size into a RoundedCornerShape. Every path ends
 * in the Language?/Shape? overload, which picks the URI and draws the Image.
 */
package com.obledex.app.compose.ui.language

import androidx.compose.foundation.Image
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import com.obledex.app.core.business.language.LanguageRepository
import com.obledex.app.core.business.language.model.Language
import com.obledex.app.ui.assets.AssetUris
import org.koin.core.context.GlobalContext

@Composable
fun LanguageFlag(
    language: String,
    cornerSize: Dp,
    modifier: Modifier = Modifier,
) {
    // Resolves the language code through the repository, if Koin has been started
    val languagesRow = remember(language) {
        // Keyed on the code, so the lookup reruns only when the code changes. If Koin is not
        // running or the mapping returns an empty list, the result is null and the placeholder
        // flag is shown.
        GlobalContext.getOrNull()?.scopeRegistry?.rootScope?.get<LanguageRepository>()
            ?.mapLanguages(listOf(language))?.firstOrNull()
    }
    LanguageFlag(
        language = languagesRow,
        modifier = modifier,
        shape = RoundedCornerShape(cornerSize),
        )
}

@Composable
fun LanguageFlag(
    language: String,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(2.dp),
    ) {
    // Resolves the language code through the repository, if Koin has been started
    val languagesRow = remember(language) {
        GlobalContext.getOrNull()?.scopeRegistry?.rootScope?.get<LanguageRepository>()
            ?.mapLanguages(listOf(language))?.firstOrNull()
    }
    LanguageFlag(
        language = languagesRow,
        modifier = modifier,
        shape = shape,
    )
}

@Composable
fun LanguageFlag(
    language: Language?,
    cornerSize: Dp,
    modifier: Modifier = Modifier,
) {
    LanguageFlag(
        language = language,
        modifier = modifier,
        shape = RoundedCornerShape(cornerSize),
    )
}

@Composable
fun LanguageFlag(
    language: Language?,
    modifier: Modifier = Modifier,
    shape: Shape? = RoundedCornerShape(2.dp),
) {
    // A null language, as from a failed lookup, shows the placeholder flag asset instead.
    val effectiveUri = language?.flagUri ?: AssetUris.placeholders.languageFlag

    Image(
        painter = rememberAsyncImagePainter(
            model = effectiveUri,
            filterQuality = FilterQuality.High),
        contentDescription = null,
        modifier = modifier
            .then(shape?.let { Modifier.clip(it) } ?: Modifier),
        contentScale = ContentScale.Crop,
    )
}
