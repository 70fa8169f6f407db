/*
 * Names two headline badge kinds: game of the week and favorite.
 */
package com.obledex.app.feature.gamestart.ui.desktop

enum class HeadlineBadge {
    GameOfTheWeek,
    Favorite,
}
