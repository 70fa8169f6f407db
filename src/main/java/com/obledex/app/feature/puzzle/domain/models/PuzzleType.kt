/*
 * Two puzzle kinds: onboarding and daily.
 */
package com.obledex.app.feature.puzzle.domain.models

enum class PuzzleType { Onboarding, Daily }
