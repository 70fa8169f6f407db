/*
 * Holds the state of an animated stack of cards: a snapshot list of CardData, a visibility
 * Animatable that runs from 0 (collapsed) to 1 (expanded), and pixel geometry derived from the
 * container size. Public add, remove, expand and collapse calls launch coroutines in the injected
 * scope, so their effects land after the call returns. updateSize has to run before topOffset,
 * bottomOffset, swipe and swipeTo give useful numbers, because they read the header, card-height
 * and falloff fields it fills. A drag runs as onDragStarted, then repeated swipeTo, then
 * onDragStopped; these share the dragging state and dragTimestamp, and the stop step chooses
 * between a fling, a collapse, an expand or no change.
 */
package com.obledex.app.feature.cardstack.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.math.MathUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.lerp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class CardStackStateImpl internal constructor(
    internal val coroutineScope: CoroutineScope
) : CardStackState {

    internal val logger: Logger = EloLogger(LogLevel.Debug)
    /**
     * These three stay 0 until updateSize has run; until then every offset computed from them is
     * 0.
     */
    private var maxWidth: Float = 0f
    private var maxHeight: Float = 0f
    private var cardHeightPx: Float = 0f

    /**
     * Set by updateSize to half of visibleCardHeaderPx. It is the part of the first card that
     * stays visible when the stack is collapsed.
     */
    internal var collapsedVisibleHeader: Float = 0f
    internal var visibleCardHeaderPx: Float = 0f

    private val _cardHeight: MutableState<Dp> = mutableStateOf(0.dp)
    val cardHeight: Dp get() = _cardHeight.value

    /**
     * cards returns a copy through toList. Reading it still reads the snapshot list, so the
     * derivedStateOf values below track changes to _cards.
     */
    internal val _cards: SnapshotStateList<CardData> = mutableStateListOf()
    internal val cards: List<CardData> get() = _cards.toList()

    internal val _visibility: Animatable<Float, AnimationVector1D> = Animatable(0f)
    override val visibility: Float get() = _visibility.value

    val scale: State<Float> = derivedStateOf { 1.0f }

    /**
     * Both use exact float equality, so each is true only when the animation has settled exactly
     * on 0 or 1, not while it passes through.
     */
    override val isCollapsed: State<Boolean> = derivedStateOf { visibility == 0f }
    override val isExpanded: State<Boolean> = derivedStateOf { visibility == 1f }

    private val _cardHeightClass: MutableState<CardHeightClass> = mutableStateOf(CardHeightClass.Normal)
    override val cardHeightClass: CardHeightClass get() = _cardHeightClass.value

    override val cardCount: Int get() = _cards.size

    /**
     * Written by onDragStarted and by every swipeTo, so onDragStopped measures the time since the
     * last drag movement, not since the drag began.
     */
    private var dragTimestamp = 0L

    /**
     * Falloff geometry filled by updateSize; topOffset and bottomOffset use it to squeeze cards
     * that would not fit at full header spacing.
     */
    private var firstCardTopOffset: Float = 0f
    private var falloffIndex: Int = 0
    private var topFalloff: Float = 0f
    private var bottomFalloff: Float = 0f

    /**
     * The same MutableState instance is passed to every CardData, so each card can see which card,
     * if any, is being dragged.
     */
    private val dragging = mutableStateOf<DragIndexMode?>(null)

    private var originalHeight = 0

    val focusMode: State<Boolean> = derivedStateOf {
        cards.firstOrNull()?.focusMode ?: false
    }

    internal val topCard: State<CardData?> = derivedStateOf { cards.firstOrNull() }

    /**
     * The identity check skips only when the caller passes this same list object back. Any other
     * list replaces the contents at once, with no entry animation.
     */
    internal fun updateCards(cards: List<CardData>) {
        if(_cards === cards)
            return

        _cards.clear()
        _cards.addAll(cards)
    }

    @FeatureApi
    override fun removeCard(cardId: CardId): Boolean {
        // Returns true as soon as a matching id is found; the removal itself runs later in the
        // launched coroutine.
        val data = _cards.firstOrNull { it.id == cardId } ?: return false
        logger.debug { "removeCard: $cardId" }
        coroutineScope.launch {
            removeCardAndSwipe(data, cardId)
        }
        return true
    }

    @FeatureApi
    fun addCard(
        index: Int? = null,
        isRemovable: (Boolean) -> Boolean = { true },
        onRemoved: (() -> Unit)? = null,
        cardId: CardId = NanoIdKey(),
        content: @Composable BoxScope.() -> Unit,
    ) {
        // Insertion is deferred to addCardInternal, so a duplicate id is found and ignored there,
        // not here.
        val data = CardData(
            id = cardId,
            expandedState = isExpanded,
            dragging = dragging,
            isRemovable = isRemovable,
            onDismiss = AddCardRemover(this),
            content = {
                if (onRemoved != null)
                    DisposableEffect(cardId) {
                        AddCardDisposable(onRemoved)
                    }

                Card(
                    modifier = it,
                    content = content,
                )
            }
        )

        coroutineScope.launch {
            addCardInternal(data, index)
        }
    }

    @FeatureApi
    fun addCardContainer(
        pageCount: Int,
        defaultPageIndex: Int,
        index: Int? = null,
        isRemovable: (Boolean) -> Boolean = { true },
        onRemoved: (() -> Unit)? = null,
        cardId: CardId = NanoIdKey(),
        content: @Composable BoxScope.(Int) -> Unit,
    ) {
        // Pager state is remembered inside the card content, so pageCount and defaultPageIndex
        // apply only when that state is first created.
        val data = CardData(
            id = cardId,
            expandedState = isExpanded,
            dragging = dragging,
            isRemovable = isRemovable,
            onDismiss = AddCardContainerRemover(this),
            content = {
                val state =  rememberCardContainerState(
                    pageCount = pageCount,
                    defaultPageIndex = defaultPageIndex,
                )
                HorizontalPagerCardContainer(
                    state,
                    it,
                    content
                )

                if (onRemoved != null)
                    DisposableEffect(cardId) {
                        logger.debug { "CardContainerAdded: $cardId" }

                        AddCardContainerDisposable(this@CardStackStateImpl, onRemoved, cardId)
                    }
            }
        )

        coroutineScope.launch {
            addCardInternal(data, index)
        }
    }

    /**
     * Adds one card with an entry animation. If the stack is half open, it also moves the swipe
     * position so the cards already shown stay in place.
     */
    internal suspend fun addCardInternal(data: CardData, index: Int?) {
        when {
            // Duplicates are matched by id; the second add is logged and dropped.
            cards.any { it.id == data.id } -> {
                logger.warn { "card $data already in stack" }
                return
            }
        }

        logger.debug { "addCardInternal: ${data.id}; index=$index" }

        // While this flag is set, onDragStarted refuses the card and bringCardToFront skips it.
        data.isAnimating = true

        // An empty stack or an insert at index 0 starts the card one full fraction down (yFraction
        // 1) and animates it up. Every other insert starts it one fraction to the side (xFraction
        // 1).
        val slideRight = when {
            _cards.isEmpty() -> true
            index != null && index == 0 -> true
            else -> false
        }

        // Captured before the insert, because swipe() depends on the card count and would give a
        // different value afterwards.
        val originalSwipeOffset = swipe()
        val originalVisibility = visibility

        when (index) {
            // An index past the end is clamped to an append. A negative index is not clamped, so
            // the list add rejects it.
            null -> _cards.add(data)
            else -> _cards.add(index.coerceAtMost(_cards.size), data)
        }

        if (slideRight) {
            data.xFraction.snapTo(0f)
            data.yFraction.snapTo(1f)
        } else {
            data.xFraction.snapTo(1f)
            data.yFraction.snapTo(0f)
        }

        // Adds one header to the pixel offset. Example: openDistance 500, header 100, two cards at
        // visibility 0.5 give an offset of -300. After the insert, swipeTo(-400) over the new
        // distance of 700 sets visibility to about 0.571.
        if(_cards.size >= 2 && originalVisibility > 0f && originalVisibility < 1f) {
            runCatching {
                swipeTo(originalSwipeOffset - visibleCardHeaderPx)
            }.onFailure {
                logger.warn { "addCardInternal: ${data.id} -> swipeTo interrupted" }
            }
        }

        // runCatching also catches the CancellationException thrown when onDragStarted stops
        // yFraction, so an interrupted entry is only logged.
        runCatching {
            if (slideRight)
                data.yFraction.animateTo(0f, tween(500))
            else
                data.xFraction.animateTo(0f, tween(500))
        }.onFailure {
            logger.warn { "addCardInternal: ${data.id} -> interrupted" }
        }

        val ySnapValue = data.yFraction.value
        val xSnapValue = data.xFraction.value

        logger.debug { "addCardInternal: ${data.id} -> added ($xSnapValue / $ySnapValue)" }

        // Cleared whether the animation finished or was interrupted, so the card becomes draggable
        // again.
        data.isAnimating = false
    }

    /**
     * Batch form of addCardInternal. Unlike it, this does not check for duplicate ids. When
     * targetVisibility is given, visibility is animated to it instead of keeping the old swipe
     * offset.
     */
    internal suspend fun addCardsInternal(cards: Collection<CardData>, index: Int? = null, targetVisibility: Float? = null) {
        if (cards.isEmpty())
            return

        logger.debug { "addCardsInternal: ${cards.joinToString { it.id.toString() }}" }

        val originalSwipeOffset = swipe()
        val originalVisibility = visibility

        val slideRight = when {
            _cards.isEmpty() -> true
            index != null && index == 0 -> true
            else -> false
        }

        if (_cards.isEmpty() || index == null)
            _cards.addAll(cards)
        else
            _cards.addAll(index.coerceAtMost(_cards.size), cards)

        // Every card gets its flag and start position before any animation starts, so none of them
        // is drawn at its final place first.
        cards.forEach { data ->
            data.isAnimating = true

            if (slideRight) {
                data.xFraction.snapTo(0f)
                data.yFraction.snapTo(1f)
            } else {
                data.xFraction.snapTo(1f)
                data.yFraction.snapTo(0f)
            }
        }

        if(originalVisibility > 0f && originalVisibility < 1f && targetVisibility == null) {
            runCatching {
                // Shifts by one header per added card, for the same reason as in addCardInternal.
                swipeTo(originalSwipeOffset - cards.size * visibleCardHeaderPx)
            }.onFailure {
                logger.warn { "addCardsInternal -> swipeTo interrupted" }
            }
        }

        // The animations run as async children of the class scope, not of the caller, so they run
        // in parallel. Each one is awaited in turn, and a failure in one is logged without
        // skipping the others.
        val list = mutableListOf<Deferred<*>>()

        cards.forEach { data ->
            list.add(coroutineScope.async {
                AddCardsAnimation(slideRight, data).animate()
            })
        }

        if(targetVisibility != null) {
            list.add(coroutineScope.async {
                _visibility.animateTo(targetVisibility, tween(300))
            })
        }

        list.forEach { deferred ->
            runCatching {
                deferred.await()
            }.onFailure {
                logger.warn { "addCardsInternal -> interrupted" }
            }
        }

        cards.forEach {
            it.isAnimating = false
        }
    }

    /**
     * The early return skips all work when nothing changed. Geometry is recomputed only when
     * maxWidth or originalHeight changes; a change to maxHeight alone is just stored.
     */
    @FeatureInternalApi
    fun updateSize(
        maxWidth: Float,
        maxHeight: Float,
        density: Density,
        originalHeight: Int,
    ): CardStackConstraints {
        if(this.maxWidth == maxWidth && this.maxHeight == maxHeight && this.originalHeight == originalHeight) {
            return CardStackConstraints(maxWidth, maxHeight, visibleCardHeaderPx, cardHeightPx)
        }

        if (this.maxWidth != maxWidth || this.originalHeight != originalHeight) {
            val originalHeightDp = with(density) { originalHeight.toDp() }

            val cardHeightClass = when {
                originalHeightDp < 700.dp -> CardHeightClass.Normal
                else -> CardHeightClass.Expanded
            }

            _cardHeightClass.value = cardHeightClass
            logger.debug { "updateSize: heightDp=$originalHeightDp -> $cardHeightClass" }

            val extraHeight = when (cardHeightClass) {
                CardHeightClass.Expanded -> 185.dp
                else -> 155.dp
            }

            // Card height is the width in dp plus 155 dp, or 185 dp for Expanded. Example: a 360
            // dp width with a 640 dp originalHeight is Normal, giving 515 dp.
            _cardHeight.value = with(density) { maxWidth.toDp() } + extraHeight
            cardHeightPx = with(density) { cardHeight.toPx() }
            val cardHeaderPx = with(density) { visibleCardHeader.toPx() }
            visibleCardHeaderPx = cardHeaderPx
            collapsedVisibleHeader = visibleCardHeaderPx * 0.5f
            bottomFalloff = with(density) { (visibleCardHeader * 0.25f).toPx() }

            // The top of the front card when its bottom edge sits at the bottom of originalHeight.
            firstCardTopOffset = originalHeight - cardHeightPx
            val lowestLimit = minOf(visibleCardHeaderPx, firstCardTopOffset)
            val minimumVisibleHeight = visibleCardHeaderPx * 0.25f
            val minVisible = lowestLimit.coerceAtLeast(minimumVisibleHeight)

            val maxVisible = firstCardTopOffset

            // Counts how many header-spaced cards fit between minVisible and firstCardTopOffset.
            // Example: originalHeight 2000, card 1400 and header 100 give a first offset of 600
            // and minVisible 100. That makes falloffIndex (600-100)/100 = 5 and topFalloff 600-500
            // = 100.
            val maxAvailableIndexes = ((maxVisible - minVisible) / visibleCardHeaderPx).toInt().coerceAtLeast(0)
            falloffIndex = maxAvailableIndexes

            topFalloff = firstCardTopOffset - falloffIndex * visibleCardHeaderPx

            logger.debug { "originalHeight=$originalHeight; cardHeight=$cardHeightPx; falloffIndex=$falloffIndex; topFalloff=$minVisible" }
        }

        this.maxWidth = maxWidth
        this.maxHeight = maxHeight
        this.originalHeight = originalHeight

        return CardStackConstraints(maxWidth, maxHeight, visibleCardHeaderPx, cardHeightPx)
    }

    /**
     * Indexes up to falloffIndex step upward by one header each from firstCardTopOffset. Later
     * indexes share the remaining topFalloff band, spread by Interpolator. With the numbers above,
     * index 3 gives 300 and index 5 gives 100. With 10 cards, index 7 has multiplier (7-5)/(9-5) =
     * 0.5.
     */
    fun topOffset(index: Int, cardCount: Int): Float {
        val falloffOffset: Float
        val offset: Float
        if (index > falloffIndex) {
            val from = 0
            val to = cardCount - 1
            val i = index.coerceIn(minimumValue = from, maximumValue = to)
            // An out-of-range index is coerced and logged, not thrown.
            if (index !in 0 until cardCount)
                logger.warn(IllegalArgumentException()) { "index not in range: $from <= $index < $cardCount" }

            val multiplier = (i - falloffIndex).toFloat() / (to - falloffIndex)
            val fraction = Interpolator.transform(multiplier)

            falloffOffset = lerp(0f, topFalloff, fraction)
            offset = firstCardTopOffset - falloffIndex * visibleCardHeaderPx
        } else {
            falloffOffset = index * visibleCardHeaderPx
            offset = firstCardTopOffset
        }

        return offset - falloffOffset
    }

    /**
     * Collapsed positions. The front card, or a single card, sits at maxHeight minus
     * collapsedVisibleHeader. Later cards are lifted by up to bottomFalloff as the interpolated
     * index fraction grows. Any other out-of-range index fails require.
     */
    fun bottomOffset(index: Int, cardCount: Int): Float {
        if (index == 0 || cardCount == 1)
            return maxHeight - collapsedVisibleHeader

        require(index in 0 until cardCount)
        val multiplier = index.toFloat() / (cardCount - 1)
        val fraction = Interpolator.transform(multiplier)

        val lerped = lerp(0f, bottomFalloff, fraction)

        return (maxHeight - collapsedVisibleHeader) - lerped
    }

    /**
     * Returns null, and so starts no drag, for a card that is still animating. Cards above it that
     * are animating are left out of dragIndex.
     */
    internal suspend fun onDragStarted(data: CardData): DragIndexMode? {
        if(data.isAnimating)
            return null

        dragTimestamp = System.currentTimeMillis()

        // Despite its name, this holds the visibility fraction, not a pixel offset.
        val originalSwipeOffset = visibility
        val cardIndex = _cards.indexOf(data)
        var dragIndex = cardIndex

        // cards above the dragged one that are still animating don't count
        _cards.forEachIndexed { index, it ->
            if (index < cardIndex && it.isAnimating)
                dragIndex--
        }

        logger.debug { "onDragStarted: index=$dragIndex; visibility=$originalSwipeOffset; animating=${data.isAnimating}" }

        // Stopping both animations cancels any running expand, collapse or entry animation, whose
        // runCatching then logs an interruption.
        _visibility.stop()
        data.yFraction.stop()
        data.isAnimating = true

        // TopCard mode applies only when the front card is dragged on a fully expanded stack of
        // more than one card. Any other drag scrubs the whole stack's visibility.
        val mode = if (dragIndex == 0 && originalSwipeOffset == 1f && _cards.size > 1) DragMode.TopCard else DragMode.Default

        val dragIndexMode = DragIndexMode(
            mode = mode,
            card = data,
        )

        dragging.value = dragIndexMode
        return dragIndexMode
    }

    internal suspend fun onDragStopped(velocity: Float, density: Density, index: DragIndexMode? = null) {
        logger.debug { "onDragStopped: velocity=$velocity; index=$index"}
        // Cleared before the null checks, so cards see the drag end even when no mode was
        // recorded.
        dragging.value = null

        if(index == null)
            return

        val dragMode = index.mode ?: return

        val velocityThresholdPx = with(density) { VelocityThreshold.toPx() }

        when (dragMode) {
            DragMode.TopCard -> {
                val card = index.card
                coroutineScope.launch {
                    handleDragStopped(this@CardStackStateImpl, card, velocity, velocityThresholdPx)
                }
            }

            DragMode.Default -> {
                index.card.isAnimating = false

                // Counts as a fling when the last movement was at most 150 ms ago and the speed
                // reaches the threshold. Because swipeTo refreshes dragTimestamp, a slow drag that
                // is released quickly can still count.
                if (System.currentTimeMillis() - dragTimestamp <= 150 && !(abs(velocity) < velocityThresholdPx)) {
                    coroutineScope.launch {
                        settleDragStopped(this@CardStackStateImpl, velocity)
                    }
                    return
                }

                // Otherwise the decision is by position: the last card's y offset past half of
                // maxHeight collapses the stack, and a single card expands. In every other case
                // visibility stays where the drag left it.
                val top = _cards.lastOrNull()
                val bottomThreshold = maxHeight * 0.5f
                when {
                    (top?.offset?.y ?: 0f) > bottomThreshold -> doCollapse()
                    _cards.size == 1 -> doExpand()
                }
            }
        }
    }

    /**
     * Turns a visibility fraction into a pixel offset. Example: card 1400, collapsed header 50,
     * header 100, four cards and visibility 0.5 give (1350 + 300) * 0.5, returned as -825.
     */
    internal fun swipe(
        cardCount: Int = _cards.size,
        visibility: Float = _visibility.value,
        index: DragIndexMode? = null,
    ): Float {
        if(index?.mode == DragMode.TopCard && visibility == 1f)
            return 0f

        val openDistance =  cardHeightPx - collapsedVisibleHeader // this will put the last card in position

        val hiddenCount = (cardCount - 1)
        val hiddenSpace = (hiddenCount * visibleCardHeaderPx)

        val distance = openDistance + hiddenSpace

        return -distance * visibility
    }

    /**
     * In the default mode this is the inverse of swipe: -825 with the same numbers gives
     * visibility 0.5. In TopCard mode only the dragged card's yFraction moves. Example: maxHeight
     * 2000 and topOffset 600 give a limit of 1400, so offset 700 maps to 0.5, and offset 1500 is
     * clamped to 1300, about 0.929.
     */
    internal suspend fun swipeTo(offset: Float, index: DragIndexMode? = null) {
        var cardCount = _cards.size

        dragTimestamp = System.currentTimeMillis()

        when(index?.mode) {
            DragMode.TopCard -> {
                val card = index.card
                val targetIndex = _cards.indexOf(card).coerceAtLeast(0)
                val topOffset = topOffset(targetIndex, cardCount)
                val limit = maxHeight - topOffset

                val v = MathUtils.clamp(offset, 0f, limit - visibleCardHeaderPx)

                card.yFraction.snapTo(MathUtils.clamp(v / limit, 0f, 1f))
            }

            else -> {
                val openDistance = cardHeightPx - collapsedVisibleHeader
                cardCount--
                val distance = -(openDistance + cardCount * visibleCardHeaderPx)
                val progress = offset / distance
                val clamped = MathUtils.clamp(progress, 0f, 1f)
                _visibility.snapTo(clamped)
            }
        }
    }

    /**
     * Without an explicit velocity, the current velocity of visibility is passed on, so an ongoing
     * motion continues into the animation.
     */
    internal suspend fun doExpand(velocity: Float? = null) {
        logger.debug { "doExpand: $velocity"}

        _visibility.animateTo(
            1f,
            tween(animationDuration),
            velocity ?: _visibility.velocity
        )

        logger.debug { "expanded stack" }
    }
    internal suspend fun doCollapse(velocity: Float? = null) {
        logger.debug { "doCollapse: $velocity"}

        _visibility.animateTo(
            0f,
            tween(animationDuration),
            velocity ?: _visibility.velocity
        )

        logger.debug { "collapsed stack" }
    }

    /**
     * The index is looked up inside the coroutine, because the list may change before it runs; a
     * card that is gone by then is ignored.
     */
    internal fun onCardClicked(card: CardData) {
        if (_cards.isEmpty())
            return

        coroutineScope.launch {
            val index = _cards.indexOf(card)
            if (index < 0)
                return@launch

            bringCardToFront(index, true)
        }
    }

    private val animationDuration = 300

    /**
     * The card at index 0, a click on a collapsed stack, or a card that is still animating only
     * expands a collapsed stack. Otherwise the non-animating cards above are flagged and handed to
     * BringCardToFrontJob. coroutineScope makes the caller wait for the job's child coroutines. An
     * out-of-range index throws at the list lookup.
     */
    internal suspend fun bringCardToFront(index: Int, isClick: Boolean = false) {
        val card = _cards[index]
        val isAnimating = card.isAnimating

        logger.debug { "bringCardToFront: index=$index; isClick=$isClick; isAnimating=$isAnimating; ${card.id}" }

        if (index == 0 || (isClick && visibility == 0f) || isAnimating) {
            if (visibility == 0f) {
                expand()
            }

            return
        }

        val toMove = _cards.subList(0, index).filterNot { it.isAnimating }
        toMove.forEach {
            it.isAnimating = true
        }

        if (toMove.isEmpty())
            return

        return coroutineScope {
            BringCardToFrontJob(toMove, isClick, this@CardStackStateImpl, index)(this)
        }
    }

    /**
     * Both expand and collapse return at once; the animation runs in the injected scope.
     */
    override fun expand() {
        coroutineScope.launch {
            doExpand()
        }
    }
    override fun collapse() {
        coroutineScope.launch {
            doCollapse()
        }
    }
}
