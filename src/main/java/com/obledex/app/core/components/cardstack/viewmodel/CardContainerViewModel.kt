/*
 * Groups several card models into one card that forwards state and stack-visibility changes to its
 * children and tracks which child is shown. The view reports scrolling through
 * onScrollStateChanged, which stores the scroll state and position and recomputes child states.
 * While idle, only the card at the scroll position gets the container's own state and the others
 * become Inactive. While scrolling, every child becomes Full. visibleCard returns to defaultCard
 * when stack visibility is zero, the container goes Gone, or back is pressed. Disposable children
 * are collected in one composite and disposed with the container.
 */
package com.obledex.app.core.components.cardstack.viewmodel

import androidx.databinding.ObservableInt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.components.cardstack.model.CardContainerItems
import com.obledex.app.core.components.cardstack.model.ScrollState
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.Disposable

/**
 * ViewModel for a container holding multiple cards.
 *
 * State and stack visibility changes of this view model are broadcast to all children.
 */
class CardContainerViewModel(
    val defaultCard: Int,
    val itemList: List<CardModel>
) : CardModel, Disposable {

    private val logger = EloLogger(LogLevel.Info)
    /**
     * Built from the default card, so itemList must hold index defaultCard or construction throws.
     */
    private val marker = Marker(itemList[defaultCard].toString())

    private val disposable = CompositeDisposable()
    /**
     * Set once from the constructor list; isRemovable, onRemovedFromStack and toString read
     * children through it.
     */
    private val _items = MutableLiveData(CardContainerItems(itemList, defaultCard))
    val items: LiveData<CardContainerItems> = _items
    val defaultCardModel get() = itemList[defaultCard]

    val visibleCard = ObservableInt(defaultCard)

    private var state: CardState = CardState.Gone
    private var scrollState: ScrollState = ScrollState.IDLE
    /**
     * Starts at defaultCard, so an IDLE update before any scroll event keeps the default card
     * active.
     */
    private var scrollPosition: Int = defaultCard
    private var stackVisibility = 0f

    init {
        itemList.forEach {
            if (it is Disposable) {
                disposable += it
            }
        }
        // Pushes the initial Gone state to every child, so children start out matching the
        // container.
        itemList.forEach {
            it.onStateChanged(state)
        }
    }

    /**
     * Only moves the observable; child states change when the view then reports the scroll through
     * onScrollStateChanged.
     */
    fun scrollTo(position: Int = defaultCard) {
        visibleCard.set(position)
    }

    fun scrollTo(itemClass: Class<out CardModel>) {
        // The first match wins, so with two items of the class the lower index is shown; no match
        // leaves the visible card unchanged.
        val index = itemList.indexOfFirst { itemClass.isInstance(it) }
        if (index < 0) return

        scrollTo(index)
    }

    fun onScrollStateChanged(
        scrollState: ScrollState,
        position: Int
    ) {
        logger.verbose("onScrollStateChanged: scrollState={}, position={}", scrollState, position)
        this.scrollState = scrollState
        scrollPosition = position
        updateCardStackState()
    }

    private fun updateCardStackState() {
        when (scrollState) {
            ScrollState.IDLE -> {
                itemList.forEachIndexed { index, item ->
                    if (index == scrollPosition) {
                        item.onStateChanged(state)
                    } else {
                        item.onStateChanged(CardState.Inactive)
                    }
                }
                // Example: idle at position 2 with stack visibility 0.5 shows card 2, while
                // visibility 0 snaps back to defaultCard.
                if (stackVisibility != 0f) {
                    visibleCard.set(scrollPosition)
                } else {
                    visibleCard.set(defaultCard)
                }
            }

            else -> {
                itemList.forEach {
                    it.onStateChanged(CardState.Full)
                }
            }
        }
    }

    override fun onStateChanged(state: CardState) {
        this.state = state
        // Resetting visibility here makes the following idle update also select defaultCard.
        if (state == CardState.Gone) {
            stackVisibility = 0f
            visibleCard.set(defaultCard)
        }
        updateCardStackState()
    }

    override fun onStackVisibilityChanged(visibility: Float) {
        // Equal values return early, so children are not notified twice of the same visibility.
        if (stackVisibility == visibility) return
        stackVisibility = visibility
        itemList.forEach {
            it.onStackVisibilityChanged(visibility)
        }
        if (visibility == 0f) {
            visibleCard.set(defaultCard)
        }
    }

    override fun isRemovable(onTopCardDown: Boolean): Boolean {
        // Only the default card decides removability; a missing item list gives false.
        val model = _items.value?.items?.get(defaultCard) ?: return false
        return model.isRemovable(onTopCardDown)
    }

    override fun onRemovedFromStack() {
        _items.value?.items?.forEach {
            it.onRemovedFromStack()
        }
    }

    override fun onBackPressed(): Boolean {
        // Returns false when the default card is already shown, so back handling passes to the
        // caller.
        return if (visibleCard.get() == defaultCard) {
            false
        } else {
            visibleCard.set(defaultCard)
            true
        }
    }

    override fun toString(): String = _items.value?.items?.get(defaultCard)?.toString()
        ?: "CardContainer{empty}"

    /**
     * Reflects the composite that holds the disposable children.
     */
    override val isDisposed: Boolean
        get() = disposable.isDisposed

    override fun dispose() {
        disposable.dispose()
    }
}
