/*
 * Shows a trainer opponent as a selectable game profile entry by filling the slots of
 * DefaultGameProfileItem with a headline, an info caption and a SelectPlayerItemAction button.
 * Selection state and its change callback pass straight through to the item. The trainer's
 * startable flag, the spinning flag and onPlayWith go only to the action button.
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.gamestart.R
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer

/**
 * onPlayWith defaults to a no-op, so the action button does nothing unless a caller supplies a
 * handler.
 */
@Composable
fun TrainerOpponent(
    gamePackage: GamePackage,
    trainer: GameStartPlayer.Trainer,
    selected: Boolean,
    spinning: Boolean,
    onSelectedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    selectedColor: Color = EloTheme.colors.primaryLightColor,
    onPlayWith: (Boolean) -> Unit = {},
) {
    // The trainer's startable flag is read once here and used only by the action button.
    val startable = trainer.startable
    val typography = EloTheme.typography
    val colors = EloTheme.colors
    // The icon and image slots get empty lambdas, so this entry draws no icon or image.
    DefaultGameProfileItem(
        modifier = modifier,
        selected = selected,
        onSelectedChange = onSelectedChange,
        icon = { _, _ -> },
        image = {},
        content = {
            Text(
                text = stringResource(
                    id = R.string.game_profile_trainer_opponent_headline
                ),
                color = colors.contentColor,
                style = typography.subtitle1
            )
            Text(
                text = buildString {
                    // The content lambda's Boolean argument picks the caption: true shows the
                    // expanded info string and false the short one. No else branch is needed
                    // because both values are covered.
                    when (it) {
                        true -> append(
                            stringResource(R.string.trainer_opponent_info_expanded)
                        )

                        false -> append(
                            stringResource(R.string.trainer_opponent_info)
                        )
                    }
                },
                color = colors.neutralDarkColor,
                style = typography.caption
            )
        },
        action = {
            SelectPlayerItemAction(
                gamePackage = gamePackage,
                startable = startable,
                placeholderText = stringResource(
                    id = R.string.trainer_opponent_button_label,
                ),
                defaultUsername = stringResource(
                    id = R.string.default_ai_username
                ),
                message = stringResource(
                    id = R.string.trainer_opponent_elo_plus_is_needed_subline
                ),
                spinning = spinning,
                onAction = onPlayWith
            )
        }
    )
}
