package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * A shape providing rounded corners plus padding, i.e., it creates a rounded rectangle shape with
 * different corner sizes and optional padding.
 *
 * @property topStart The sizes of top start corner
 * @property topEnd The sizes of top end corner
 * @property bottomEnd The sizes of bottom end corner
 * @property bottomStart The sizes of bottom start corner
 */
internal class PaddedRoundedCornerShape(
    val topStart: CornerSize,
    val topEnd: CornerSize,
    val bottomEnd: CornerSize,
    val bottomStart: CornerSize,
    val padding: PaddingValues,
) : Shape {

    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val minDimension = size.minDimension  // Get the smallest dimension of the shape (width or height)

        // Calculate corner sizes in pixels, ensuring they do not exceed the smallest dimension
        var topStart = topStart.toPx(size, density).coerceAtMost(minDimension)
        var topEnd = topEnd.toPx(size, density).coerceAtMost(minDimension)
        // Each end-side pair is capped to fit the smallest dimension. With a minimum of 100 and
        // topEnd 70, bottomEnd is at most 30. The caps use the unpadded size.
        var bottomEnd = bottomEnd.toPx(size, density).coerceAtMost(minDimension - topEnd)
        var bottomStart = bottomStart.toPx(size, density).coerceAtMost(minDimension - topStart)

        // Ensure no corner size is negative
        require(topStart >= 0f && topEnd >= 0f && bottomEnd >= 0f && bottomStart >= 0f) {
            "Corner size in Px can't be negative(topStart = $topStart, topEnd = $topEnd, bottomEnd = $bottomEnd, bottomStart = $bottomStart)!"
        }

        // Left and right padding resolve through layoutDirection, so start and end padding swap in
        // RTL.
        val lowerBoundLeft = with(density) { padding.calculateLeftPadding(layoutDirection).toPx() }
        val lowerBoundRight = with(density) { padding.calculateRightPadding(layoutDirection).toPx() }
        val lowerBoundTop = with(density) { padding.calculateTopPadding().toPx() }
        val lowerBoundBottom = with(density) { padding.calculateBottomPadding().toPx() }

        // The outline is inset by the padding. A 200x100 size with 8 dp padding at density 1 gives
        // Rect(8, 8, 192, 92).
        val rect = Rect(
            left = lowerBoundLeft,
            top = lowerBoundTop,
            right = size.width - lowerBoundRight,
            bottom = size.height - lowerBoundBottom
        )

        // If all corner sizes are zero, return a simple rectangle outline
        if (topStart + topEnd + bottomEnd + bottomStart == 0.0f) {
            // A zero sum means every corner is zero only because the require above rejects
            // negatives. Keep that check before this one.
            return Outline.Rectangle(rect)
        }

        // Determine the corner radii based on layout direction
        val isLtr = layoutDirection == LayoutDirection.Ltr
        // RoundRect takes physical corners, so in RTL the start and end corners trade sides.
        val topLeft = if (isLtr) topStart else topEnd
        val topRight = if (isLtr) topEnd else topStart
        val bottomRight = if (isLtr) bottomEnd else bottomStart
        val bottomLeft = if (isLtr) bottomStart else bottomEnd

        // A single-value CornerRadius gives circular corners, with equal x and y radii.
        return Outline.Rounded(
            RoundRect(
                rect = rect,
                topLeft = CornerRadius(topLeft),
                topRight = CornerRadius(topRight),
                bottomRight = CornerRadius(bottomRight),
                bottomLeft = CornerRadius(bottomLeft)
            )
        )
    }

    fun copy(
        topStart: CornerSize,
        topEnd: CornerSize,
        bottomEnd: CornerSize,
        bottomStart: CornerSize,
        paddingValues: PaddingValues
    ): PaddedRoundedCornerShape = PaddedRoundedCornerShape(
        topStart = topStart,
        topEnd = topEnd,
        bottomEnd = bottomEnd,
        bottomStart = bottomStart,
        padding = paddingValues
    )

    override fun toString(): String {
        return "PaddedRoundedCornerShape(topStart = $topStart, topEnd = $topEnd, bottomEnd = " +
            "$bottomEnd, bottomStart = $bottomStart, padding = $padding)"
    }

    /**
     * equals and hashCode use the same five fields. A field added to one must be added to the
     * other.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaddedRoundedCornerShape) return false
        if (topStart != other.topStart) return false
        if (topEnd != other.topEnd) return false
        if (bottomEnd != other.bottomEnd) return false
        if (bottomStart != other.bottomStart) return false
        if (padding != other.padding) return false
        return true
    }

    override fun hashCode(): Int {
        var result = topStart.hashCode()
        result = 31 * result + topEnd.hashCode()
        result = 31 * result + bottomEnd.hashCode()
        result = 31 * result + bottomStart.hashCode()
        result = 31 * result + padding.hashCode()
        return result
    }
}
