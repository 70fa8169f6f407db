/*
 * Renders one GameComparisonItem as a row, loading the game icon through an injected
 * EloImageLoader and putting a lock icon on the challenge button for locked games. Assigning
 * viewModel passes the item to a ModelWatcher built with two watch callbacks, and those callbacks
 * write to the data binding. Assigning null resets the watcher and clears the icon view. The
 * binding is looked up lazily from this view, so the view must be inflated through data binding
 * before any callback runs.
 */
package com.obledex.app.achievement.viewmodel

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.obledex.app.achievement.R
import com.obledex.app.achievement.databinding.GameComparisonItemBinding
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.mvi.ModelWatcher
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GameComparisonItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), KoinComponent {
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        // getBinding returns null when no binding is attached, so the !! throws if the layout was
        // not inflated through data binding.
        DataBindingUtil.getBinding<ViewDataBinding>(this)!! as GameComparisonItemBinding
    }

    private val imageLoader: EloImageLoader by inject()

    init {
        // Defaults to full width and content height so the row fills its parent horizontally when
        // built in code without layout params.
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    private val watcher: ModelWatcher<GameComparisonItem> = ModelWatcher.Builder<GameComparisonItem>().apply {
        watch(GameComparisonItem::gameIconUrl) { iconUrl ->
            with(imageLoader) {
                renderGameIcon(binding.gameIcon, iconUrl)
            }
        }

        // Locked games show a lock icon on the challenge button
        watch(GameComparisonItem::isLocked) { show ->
            if(show) {
                // A locked item gets the lock drawable, and an unlocked one drops any icon, so a
                // reused view never keeps a stale lock.
                binding.challengeButton.setIcon(context.getDrawable(R.drawable.icon_lock))
            } else {
                binding.challengeButton.setIcon(null)
            }
        }
    }.build()

    var viewModel: GameComparisonItem? = null
        set(value) {
            // Assigning an item equal to the current one does nothing, so the watcher is not run
            // again.
            if (field == value) return
            field = value

            value?.let {
                watcher(it)
            } ?: run {
                // With no item, the watcher is reset and the loader clears the icon view, so a
                // recycled row shows no old image.
                watcher.clear()

                imageLoader.clear(
                    binding.gameIcon
                )
            }
        }
}
