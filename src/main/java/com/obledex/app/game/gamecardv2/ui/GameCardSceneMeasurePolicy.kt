/*
 * Serves as the scene host's measure policy: all children get the same constraints and overlap in
 * one box, with none offset from the others.
 */
package com.obledex.app.game.gamecardv2.ui

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

// Stacks all children at the origin; the layout takes the largest child width and height.
internal object GameCardSceneMeasurePolicy : MeasurePolicy {
  override fun MeasureScope.measure(
    measurables: List<Measurable>,
    constraints: Constraints,
  ): MeasureResult {
    // Constraints pass through unchanged, so each child may grow to whatever the parent allows.
    val placeables = measurables.map { it.measure(constraints) }

    // maxOf throws on an empty list. Widths 100 and 80 with heights 40 and 60 give a 100 by 60
    // layout.
    val maxWidth = placeables.maxOf { it.width }
    val maxHeight = placeables.maxOf { it.height }

    return layout(maxWidth, maxHeight) {
      placeables.forEach { placeable ->
        placeable.place(0, 0)
      }
    }
  }
}
