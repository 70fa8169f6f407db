/*
 * Pairs each ranking divider style with a drawable from the assets module, used as its background,
 * and the color for its text. Some entries share a drawable, as TopTenPercent and Played do, and
 * Others and Blue do.
 */
package com.obledex.app.feature.tournament.ui.rankings

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

import com.obledex.app.ui.assets.R

enum class RankingDividerType(
    @DrawableRes val background: Int,
    val textColor: Color
) {
    Top3(R.drawable.highscores_4, Color(0xFFFCB9FF)),
    TopTenPercent(R.drawable.highscores_3, Color(0xFF254A14)),
    Others(R.drawable.highscores_2, Color(0xFF14484D)),
    Ruby(R.drawable.highscores_6, Color.White),
    Gold(R.drawable.highscores_5, Color(0xFF5F3509)),
    Silver(R.drawable.highscores_1, Color(0xFF252727)),
    Blue(R.drawable.highscores_2, Color(0xFF3A3A3A)),
    Played(R.drawable.highscores_3, Color(0xFF254A14))
}
