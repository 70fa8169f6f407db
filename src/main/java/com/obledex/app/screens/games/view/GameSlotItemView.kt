/*
 * Shows one game slot as a square tile: an icon area, an overlay caption, a name label, a corner
 * lock or favorite marker and a premium badge. The watcher hands the current GameSlotItem to a
 * child watcher picked by the model's class, and that child calls one of four render methods. Each
 * render method rewrites the visibility, tint, scale and background it relies on, so a reused view
 * drops the previous slot type's look. isLocked and isFavorite drive the same corner ImageView, so
 * the setter that ran last picks its icon and tint.
 */
package com.obledex.app.screens.games.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.view.updateStyle
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.premium.premiumBannerMaxi
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.GameSlotItem
import splitties.dimensions.dip
import splitties.resources.colorSL
import splitties.views.dsl.constraintlayout.endToEndOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.constraintlayout.topToTopOf
import splitties.views.dsl.core.view
import splitties.views.existingOrNewId
import splitties.views.textAppearance

/**
 * All child views are created and constrained once in init; later model changes only restyle or
 * toggle them.
 */
class GameSlotItemView(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractModelView<GameSlotItem>(context, attributeSet, defStyleAttr) {

    /**
     * Square icon area; every other child is positioned against its bounds.
     */
    private val imageView: ImageView

    /**
     * Starts GONE and every render method sets it GONE again.
     */
    private val textView: TextView

    /**
     * Public label placed under the icon; only renderBookmark writes its text.
     */
    val gameName: TextView

    /**
     * 36dp marker at the icon's top-end corner, shared by the lock and favorite states.
     */
    private val locked: ImageView

    /**
     * Sits at the same corner as locked; only renderAllGames can show it, when the actor is not
     * premium.
     */
    private val premiumBadge: TextView

    var isLocked: Boolean = false
        set(locked) {
            // Skips the icon reload when the value is unchanged, e.g. setting true twice loads the
            // lock drawable once.
            if (field == locked) return
            field = locked
            this.locked.setImageResource(R.drawable.icon_lock)
            this.locked.imageTintList = colorScheme.contentColorSL
            // The marker is shown only for a Bookmark; for other slot types the icon is still
            // swapped but stays hidden, and renderBookmark later applies isLocked itself.
            val isBookmark = watcher.currentModel is GameSlotItem.Bookmark
            this.locked.isVisible = locked && isBookmark
        }

    var isFavorite: Boolean = false
        set(favorite) {
            // Same early return as isLocked; e.g. isLocked = true followed by isFavorite = true
            // turns the marker into a filled favorite tinted with the warning color.
            if (field == favorite) return
            field = favorite
            locked.setImageResource(R.drawable.icon_favorite_filled)
            locked.imageTintList = colorScheme.warningColor2SL
            val isBookmark = watcher.currentModel is GameSlotItem.Bookmark
            locked.isVisible = favorite && isBookmark
        }

    override val watcher: ModelWatcher<GameSlotItem>

    init {
        imageView = view<ImageView>()

        textView = view<TextView> {
            textAppearance = R.style.Text_Caption
            updateStyle(Typeface.BOLD)
            setText(R.string.game_slot_all_games)
            setTextColor(colorScheme.contentColorSL)
            visibility = View.GONE
            gravity = Gravity.CENTER
            val padding = dip(10)
            setPadding(padding, padding, padding, padding)
        }

        gameName = view<TextView> {
            textAppearance = R.style.Text_Overline
            gravity = Gravity.CENTER
            visibility = View.GONE
            setTextColor(colorScheme.contentColorSL)
        }

        locked = view<ImageView> {
            setImageResource(R.drawable.icon_lock)
            imageTintList = colorScheme.contentColorSL
            scaleType = ImageView.ScaleType.FIT_XY
        }

        premiumBadge = premiumBannerMaxi {
            visibility = View.GONE
        }

        // One child watcher per slot type, keyed by the model class
        watcher = ModelWatcher.Builder<GameSlotItem>().apply {

            childWatchers[GameSlotItem.AllGames::class.java] = ModelWatcher.Builder<GameSlotItem.AllGames>().apply {
                watch({ it }, byRef()) { renderAllGames(it) }
            }.build()

            childWatchers[GameSlotItem.Premium::class.java] = ModelWatcher.Builder<GameSlotItem.Premium>().apply {
                watch({ it }, byRef()) { renderPremium() }
            }.build()

            childWatchers[GameSlotItem.Add::class.java] = ModelWatcher.Builder<GameSlotItem.Add>().apply {
                // Add and Empty share one render method, which branches on the subclass.
                watch({ it }, byRef()) { renderEmptyOrAdd(it) }
            }.build()

            childWatchers[GameSlotItem.Empty::class.java] = ModelWatcher.Builder<GameSlotItem.Empty>().apply {
                watch({ it }, byRef()) { renderEmptyOrAdd(it) }
            }.build()

            // The comparator returns true only when the ids differ, so a new Bookmark with the
            // same id but a new name or icon URL does not re-render.
            childWatchers[GameSlotItem.Bookmark::class.java] = ModelWatcher.Builder<GameSlotItem.Bookmark>().apply {
                // Re-render only when the bookmarked game changes
                watch({ it }, { s1, s2 -> s1.gamePackage.id != s2.gamePackage.id }) { renderBookmark(it) }
            }.build()
        }.build()

        // A 0x0 size with start and end pinned to the parent and a 1:1 ratio makes the width match
        // the parent and the height equal that width.
        addView(imageView, lParams(0, 0) {
            topOfParent()
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            dimensionRatio = "1:1"
        })

        addView(textView, lParams(0, 0) {
            // existingOrNewId gives imageView an id if it has none, which the constraints below
            // require.
            val imageViewId = imageView.existingOrNewId
            topToTop = imageViewId
            leftToLeft = imageViewId
            bottomToBottom = imageViewId
            rightToRight = imageViewId
        })

        // Zero width between the parent edges fills the tile width, minus 2dp on each side.
        addView(gameName, lParams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topToBottomOf(imageView)
            val margin = dip(2)
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            leftMargin = margin
            rightMargin = margin
        })

        addView(locked, lParams(dip(36), dip(36)) {
            topToTopOf(imageView)
            endToEndOf(imageView)
        })

        // Shares the corner with locked; each render method leaves at most one of the two visible.
        addView(premiumBadge, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topToTopOf(imageView)
            endToEndOf(imageView)
        })
    }

    private fun renderAllGames(state: GameSlotItem.AllGames) {
        textView.visibility = View.GONE
        locked.visibility = View.GONE
        // The image is cleared through imageLoader before the static drawable is set, and the tint
        // is reset because the Premium and Add renders set one.
        imageLoader.clear(imageView)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.imageTintList = null
        imageView.setImageResource(R.drawable.allgames)
        // The background is chosen from actorIsPremium, and the badge shows only when it is false.
        imageView.setBackgroundResource(if (state.actorIsPremium) R.drawable.game_slot_all_games_background else R.drawable.game_slot_all_games_premium_background)
        premiumBadge.isVisible = !state.actorIsPremium
    }

    private fun renderPremium() {
        textView.visibility = View.GONE
        locked.visibility = View.GONE
        imageLoader.clear(imageView)
        // A tinted add icon is centered unscaled over the premium background.
        imageView.imageTintList = colorSL(R.color.light_mode_base_color)
        imageView.scaleType = ImageView.ScaleType.CENTER
        imageView.setImageResource(R.drawable.icon_add)
        imageView.setBackgroundResource(R.drawable.game_slot_premium_background)
        premiumBadge.isVisible = false
    }

    private fun renderEmptyOrAdd(it: GameSlotItem) {
        textView.visibility = View.GONE
        locked.visibility = View.GONE
        imageLoader.clear(imageView)
        if (it is GameSlotItem.Add) {
            imageView.setImageResource(R.drawable.icon_add)
            imageView.imageTintList = colorScheme.neutralDarkColorSL
            imageView.scaleType = ImageView.ScaleType.CENTER
        } else {
            // Empty leaves no drawable, so only the shared add background is visible.
            imageView.setImageDrawable(null)
        }
        imageView.setBackgroundResource(R.drawable.game_slot_add_background)
        premiumBadge.isVisible = false
    }

    private fun renderBookmark(bookmark: GameSlotItem.Bookmark) {
        textView.visibility = View.GONE
        // Visibility follows isLocked alone; the icon stays whichever drawable the lock or
        // favorite setter last set.
        locked.isVisible = isLocked

        // Resets the tint, scale and background that other slot types may have left, then loads
        // the icon from the package's URL.
        imageView.imageTintList = null
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.background = null
        imageLoader.renderGameIcon(imageView, bookmark.gamePackage.iconUrl)
        gameName.text = bookmark.gamePackage.name
        premiumBadge.isVisible = false
    }
}
