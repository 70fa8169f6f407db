/*
 * Enumerates the three run types a puzzle can use.
 */
package com.obledex.app.feature.puzzle.domain.models

enum class PuzzleRunType {
    Anytime,
    Daily,
    DailyPlus
}
