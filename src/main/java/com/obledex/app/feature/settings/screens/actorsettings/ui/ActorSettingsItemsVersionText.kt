/*
 * Renders a centred, padded row holding the version text in the neutral dark colour and overline
 * style. The text is built from the loaded config's versionName and versionCode. A debug suffix is
 * added when an EloBuildConfig, looked up from the global Koin root scope rather than passed in,
 * reports a debuggable build.
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import org.koin.core.context.GlobalContext

internal class ActorSettingsItemsVersionText(
    private val state: ActorSettingsState.Loaded,
    private val colors: EloColors,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = ActorSettingsDefaults.horizontalItemPadding,
                    vertical = 20.dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) {
            // Each step uses safe calls, so when no Koin application has been started the chain
            // gives null and no debug suffix is shown.
            val buildConfig: EloBuildConfig? = GlobalContext.getKoinApplicationOrNull()
                ?.koin
                ?.scopeRegistry
                ?.rootScope
                ?.get()

            // For example, versionName 2.3.1 and versionCode 231 give the argument "2.3.1 (231)",
            // which the settings_version string then formats.
            val version = stringResource(
                R.string.settings_version,
                state.config.versionName + " (" + state.config.versionCode + ")"
            )
            // The comparison with true makes a null buildConfig count as not debuggable; a
            // debuggable build appends " (DEBUG)" to the formatted version.
            val text = if (buildConfig?.isDebuggable == true) {
                "$version (DEBUG)"
            } else {
                version
            }

            Text(
                text = text,
                color = colors.neutralDarkColor,
                style = EloTheme.typography.overline
            )
        }
    }
}
