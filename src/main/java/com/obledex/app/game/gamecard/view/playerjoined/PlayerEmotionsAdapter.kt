/*
 * Lists the emotion animations a player can pick, with a leading "none" entry, and tracks which
 * one is selected. submit builds the models from the Lottie index, resets the selection to the
 * "none" entry, and sorts them. onBind marks each view selected or not and sends clicks to
 * selectItem, which flips isSelected on bound views directly. getSelectedEmotion reads that
 * selection back. renderEmotion fills a single view outside the list.
 */
package com.obledex.app.game.gamecard.view.playerjoined

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.recyclerview.AbstractModelViewAdapter
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.models.list.ItemKey
import com.obledex.app.core.models.list.StringItemKey
import com.obledex.app.core.models.list.itemKey
import com.obledex.app.game.gamecard.view.tertiaryBackgroundColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlayerEmotionsAdapter(
    private val context: Context,
    private val lottieAnimationManager: LottieAnimationManager,
    private val imageLoader: EloImageLoader
) : AbstractModelViewAdapter() {
    private var selectedItemKey: ItemKey? = null
    /**
     * The "none" entry uses this exact instance as its id, and getSelectedEmotion compares against
     * it by identity.
     */
    private val noneItemKey = "__none__".itemKey()

    /**
     * Returns null when nothing is selected, when the "none" entry is selected, or when the key is
     * not a StringItemKey; otherwise it returns the key's string value.
     */
    fun getSelectedEmotion(): String? {
        val key = selectedItemKey
        return if (key is StringItemKey && key !== noneItemKey) {
            key.value
        } else null
    }

    override fun onCreateView(
        parent: ViewGroup,
        viewType: Int
    ): View =
        PlayerEmotionView(context).apply {
            // Converts 90 dp to pixels for a square cell; with a density of 2.0 this gives 180 by
            // 180 px.
            val width = (90 * context.resources.displayMetrics.density).toInt()
            val height = (90 * context.resources.displayMetrics.density).toInt()
            layoutParams = RecyclerView.LayoutParams(width, height)
        }

    override fun onBind(view: View, item: Item?) {
        item ?: return
        (view as? PlayerEmotionView ?: return).apply {
            // Selection is recomputed on every bind, so a recycled view does not keep another
            // item's selected state.
            isSelected = item.id == selectedItemKey
            setOnClickListener {
                selectItem(item)
            }
        }
    }

    fun submit(gamePackage: GamePackage, avatarUrl: String?, commitCallback: ((List<Item>) -> Unit)? = null) {
        // When index() returns null, the submitted list is empty and selectedItemKey is left as it
        // was.
        submit(commitCallback) {
            lottieAnimationManager.index()?.let { index ->

                val tertiaryBackgroundColor = gamePackage.tertiaryBackgroundColor
                val backgroundColor = gamePackage.backgroundColor

                (listOf(
                    PlayerEmotion(
                        id = noneItemKey,
                        animation = null,
                        tertiaryBackgroundColor = tertiaryBackgroundColor,
                        backgroundColor = backgroundColor,
                        font = null,
                        playerAvatarUrl = avatarUrl
                    )
                ) + index.animations
                    .filter { it.type == "emotion" }
                    .mapNotNull { lottieAnimationManager.load(it.name) }
                    .map { animation ->
                        PlayerEmotion(
                            id = animation.description.name.itemKey(),
                            animation = animation,
                            tertiaryBackgroundColor = tertiaryBackgroundColor,
                            backgroundColor = backgroundColor,
                            font = null,
                            playerAvatarUrl = avatarUrl
                        )
                    })
                    .let { models ->
                        // Select item before sort, to use first model
                        selectedItemKey = models.firstOrNull()?.id
                        // The "none" entry has no animation and sorts with -1, so it comes before
                        // any emotion whose startIndex is 0 or more.
                        models.sortedBy { it.animation?.description?.startIndex ?: -1 }
                    }
            } ?: emptyList()
        }
    }

    /**
     * Changes views in place rather than rebinding them, and only touches views found in
     * boundViewHolders. Any other view picks up the new state at its next bind through onBind.
     */
    private fun selectItem(item: Item?) {
        val newKey = item?.id

        // Deselect the previous one if it exists
        selectedItemKey?.let { oldKey ->
            boundViewHolders[oldKey]?.itemView?.isSelected = false
        }

        // Update the selected key
        selectedItemKey = newKey

        // Select the new one (if not null)
        newKey?.let { key ->
            boundViewHolders[key]?.itemView?.isSelected = true
        }
    }

    fun renderEmotion(
        emotionView: PlayerEmotionView,
        gamePackage: GamePackage,
        avatarUrl: String?,
        name: String
    ) {
        // The animation loads inside the adapter's coroutineScope, and the view is updated on the
        // main thread. If load returns null, the view is left unchanged.
        coroutineScope.launch {
            lottieAnimationManager.load(name)?.let { animation ->
                val playerEmotionItem = PlayerEmotion(
                    id = name.itemKey(),
                    animation = animation,
                    tertiaryBackgroundColor = gamePackage.tertiaryBackgroundColor,
                    backgroundColor = gamePackage.backgroundColor,
                    font = null,
                    playerAvatarUrl = avatarUrl
                )
                withContext(Dispatchers.Main) { emotionView.setViewModel(playerEmotionItem) }
            }
        }
    }
}
