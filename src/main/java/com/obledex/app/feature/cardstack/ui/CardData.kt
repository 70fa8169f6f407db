package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.obledex.app.core.android.lifecycle.EloLifecycle

internal class CardData(
    override val id: CardId,
    private val expandedState: State<Boolean>,
    private val dragging: State<DragIndexMode?>,
    internal val isRemovable: (Boolean) -> Boolean = { true },
    internal val onDismiss: (CardId) -> Unit = {},
    val content: @Composable (Modifier) -> Unit,
) : ParentDataModifier, CardState {
    /**
     * Whether the card is currently animating. Plain `Boolean`, not
     * observed as Compose state.
     */
    var isAnimating = false

    /**
     * Current drag offset of the card.
     */
    val offsetState = mutableStateOf(Offset.Zero)

    /**
     * Per-axis drag fractions of the card.
     */
    val xFraction = Animatable(0f)
    val yFraction = Animatable(0f)

    /**
     * This card's position within the card stack; -1 until assigned.
     */
    internal val indexState = mutableIntStateOf(-1)

    override val index: Int get() = indexState.intValue

    val offset: Offset get() = offsetState.value

    override val color: MutableState<Color> = mutableStateOf(Color.Unspecified)

    /**
     * Resumed only for the top card of an expanded stack that is neither
     * dragged nor displaced; started for the first two cards, created
     * for the rest.
     */
    private val lifecycleState = derivedStateOf {
        val index = indexState.intValue
        // Both fractions must be exactly 0f, so any partial displacement of the top card, such as
        // an xFraction of 0.1, drops it to Started. An unassigned index of -1 falls through to
        // Created.
        if (expandedState.value && index == 0 && dragging.value == null && xFraction.value == 0f && yFraction.value == 0f) {
            EloLifecycle.State.Resumed
        } else if (index == 0 || index == 1) {
            EloLifecycle.State.Started
        } else {
            EloLifecycle.State.Created
        }
    }

    override val lifecycle: EloLifecycle.State get() = lifecycleState.value

    /**
     * Backing storage for [focusMode].
     */
    private val _focusMode = mutableStateOf(false)

    override var focusMode: Boolean
        get() = _focusMode.value
        set(value) { _focusMode.value = value }

    /**
     * Header-only flag, written by [updateClipShape].
     */
    private val headerOnlyState = mutableStateOf(false)
    override val headerOnly: Boolean get() = headerOnlyState.value

    /** Cached clip shape, re-created in [updateClipShape] when its inputs change. */
    private var shape: Shape = RectangleShape
    private var shapeBottom = -1f
    private var shapeEnd = -1f
    private var shapeScale = -1f

    var fractionSnapshotX = -1f
    var fractionSnapshotY = -1f

    /** The X snapshot if non-zero, otherwise the Y snapshot if non-zero, otherwise 0. */
    val fraction: Float
        get() {
            // Until snapshotFraction runs, both snapshots are -1f, so this returns -1f. X takes
            // priority over Y.
            if (fractionSnapshotX != 0f) return fractionSnapshotX
            if (fractionSnapshotY != 0f) return fractionSnapshotY
            return 0f
        }

    // Later animation does not change fraction until this is called again.
    fun snapshotFraction() {
        fractionSnapshotX = xFraction.value
        fractionSnapshotY = yFraction.value
    }

    /**
     * Returns a shape clipping the card at the top of the next card (or at
     * [cardHeightPx] if there is none), plus [additionalHeight].
     */
    fun updateClipShape(
        offset: Offset,
        nextOffset: Offset?,
        additionalHeight: Float,
        cardHeightPx: Float,
        scale: Float,
        headerOnly: Boolean,
    ): Shape {
        // For example, offset.y 100, a next card at y 160 and additionalHeight 8 give a bottom of
        // 68. With no next card and cardHeightPx 400, the bottom is 308.
        val bottom = (nextOffset?.y ?: cardHeightPx) - offset.y + additionalHeight
        // This is written before the cache check, so the flag updates even when the cached shape
        // is returned.
        headerOnlyState.value = headerOnly
        // Floats are compared exactly, and a new Shape is built only when bottom, the x offset or
        // scale changes.
        if (shapeBottom == bottom && shapeEnd == offset.x && shapeScale == scale) {
            return shape
        }
        shapeBottom = bottom
        shapeEnd = offset.x
        shapeScale = scale
        shape = object : Shape {
            // The clip keeps the full width and cuts the height at bottom, regardless of
            // size.height.
            override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline =
                Outline.Rectangle(Rect(0f, 0f, size.width, bottom))
        }
        return shape
    }

    override fun dismiss() = onDismiss(id)

    override fun toString(): String {
        return "Card(id=$id, index='$index', isAni=$isAnimating, xFraction=${xFraction.value}, yFraction=${yFraction.value})"
    }

    // Equality and hashCode use id only, so two instances with the same id are equal whatever
    // their state.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as CardData

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    // This returns the card itself as parent data and discards any earlier value, so the layout
    // can read it from each measurable.
    override fun Density.modifyParentData(parentData: Any?): Any = this@CardData
}
