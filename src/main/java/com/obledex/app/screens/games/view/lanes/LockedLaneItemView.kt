/*
 * Shows a locked-lane card driven by a LaneItem.Locked model. The watcher compares each new model
 * with the previous one and refreshes only the parts whose fields changed. The task type sets the
 * headline and description text. Progress and task type together rebuild the progress markers, and
 * completion switches the lock tint, the pulsing lock animation and the action button. Tapping the
 * card or its info button opens an info dialog for the current task type.
 */
package com.obledex.app.screens.games.view.lanes

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.view.isGone
import com.obledex.app.core.android.animation.ViewAnimator
import com.obledex.app.core.android.animation.pulse2
import com.obledex.app.core.android.drawable.RoundRectDrawable
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.model.LaneItem
import com.obledex.app.screens.games.model.LockedLaneTaskType
import com.google.android.flexbox.AlignSelf
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import kotlin.math.roundToInt
import org.koin.core.component.get
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.dsl.constraintlayout.bottomOfParent
import splitties.views.dsl.constraintlayout.bottomToBottomOf
import splitties.views.dsl.constraintlayout.bottomToTopOf
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToEndOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.startToEndOf
import splitties.views.dsl.constraintlayout.startToStartOf
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.constraintlayout.topToTopOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.view
import splitties.views.dsl.core.wrapContent
import splitties.views.existingOrNewId
import splitties.views.textAppearance

class LockedLaneItemView(context: Context) : AbstractModelView<LaneItem.Locked>(context) {

    override val watcher: ModelWatcher<LaneItem.Locked> = ModelWatcher.Builder<LaneItem.Locked>().apply {
        // Resource names are built from the task type's simple class name, so each task type
        // subclass needs a matching headline and description string, and the description takes
        // maxCount as its format argument. getIdentifier returns 0 when no such resource exists,
        // and getString then throws.
        watch(LaneItem.Locked::taskType) { type ->

            // maxCount dependent strings
            description.text = context.resources.getString(
                resources.getIdentifier(
                    "LockedLaneTask.${type.javaClass.simpleName}", "string",
                    context.packageName
                ), type.maxCount
            )
            headline.text = context.resources.getString(
                resources.getIdentifier(
                    "LockedLaneTask.Headline.${type.javaClass.simpleName}", "string",
                    context.packageName
                )
            )

        }
        // Selects the whole model and re-renders whenever progress or task type differ between the
        // old and new model, since together they decide how many markers appear and what kind they
        // are.
        watch(
            { it },
            { s1, s2 -> s1.progress != s2.progress || s1.taskType != s2.taskType }
        ) { renderProgress(it) }
        watch(
            { it },
            { s1, s2 -> s1.isCompleted != s2.isCompleted }
        ) {
            // Completed items use the base colour and pending ones the primary colour, applied to
            // both the lock's background tint and its image tint.
            val itemColor = if (it.isCompleted) colorScheme.baseColorSL
            else colorScheme.primaryColorSL

            lock.backgroundTintList = itemColor
            lock.imageTintList = itemColor

            // Button visibility is also written by the next watch, which fires on the same
            // isCompleted change and additionally shows the button for the invitation bonus.
            button.isVisible = it.isCompleted

            // The info button hides once the task is completed, except for task types whose
            // maxCount is -1, where it stays visible.
            infoButton.isGone = it.isCompleted && it.taskType.maxCount != -1

            // The pulse repeats forever, so it must be ended explicitly when the item is no longer
            // completed; onModelCleared ends it too.
            if (it.isCompleted) {
                animator.start()
            } else {
                animator.end()
            }
        }
        watch(
            { it },
            { s1, s2 -> s1.isCompleted != s2.isCompleted || s1.taskType != s2.taskType }
        ) {
            // For the invitation bonus the button shows before completion with the invite label
            // and switches to the open-playground label afterwards; for other types it appears
            // only once completed.
            val isInvitationBonus = it.taskType is LockedLaneTaskType.UnlockInvitationBonus
            button.isVisible = it.isCompleted || isInvitationBonus
            button.setText(
                if (!it.isCompleted) R.string.locked_lane_invite_friend
                else R.string.locked_lane_open_playground
            )

            // A completed invitation bonus hides its description, leaving the headline, progress
            // area and button.
            description.isGone = it.isCompleted && isInvitationBonus

        }
    }.build()

    /**
     * Rounded card behind the content, drawn in the primary light colour at 60% opacity: 255 × 0.6
     * rounds to 153.
     */
    private val background: ImageView = view<ImageView> {
        setImageDrawable(RoundRectDrawable().apply {
            color = colorScheme.primaryLightColor
            alpha = (255 * 0.6f).roundToInt()
            radius = dip(12f)
        })
    }

    private val lockBackground: ImageView = view<ImageView> {
        setImageResource(R.drawable.locked_lane_lock_background)
    }

    private val lock: ImageView = view<ImageView> {
        setImageResource(R.drawable.icon_lock)
        imageTintList = colorScheme.primaryColorSL
        scaleType = ImageView.ScaleType.FIT_XY
    }

    /**
     * Pulses the lock view; each cycle lasts 1000 ms and repeats until end() is called.
     */
    private val animator: AnimatorSet = ViewAnimator(lock)
        .pulse2()
        .apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1000L
        }
        .animatorSet()

    private val headline: TextView = view<TextView> {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColorSL)
        gravity = Gravity.START
    }
    private val description: TextView = view<TextView> {
        textAppearance = R.style.Text_Body1
        setTextColor(colorScheme.primaryDarkColor)
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }

    /**
     * Public, unlike the other children; its label and visibility are set by the watches above.
     */
    val button: ProgressIconButton = ProgressIconButton(context).apply {
        updateBackgroundColor(colorScheme.primaryLightColorSL)
        strokeColor = colorScheme.baseColor
        strokeWidth = dip(3f)
        progress = 1f
        setTextColor(colorScheme.primaryDarkColor)
        setText(R.string.locked_lane_open_playground)
    }

    /**
     * Wrapping flex container for the progress markers; renderProgress clears and refills it on
     * every relevant change.
     */
    private val progress = FlexboxLayout(context).apply {
        flexWrap = FlexWrap.WRAP
    }

    private val infoButton = DefaultButton(context).apply {
        makeIconButton(null, size = BaseButton.Size.Normal)
        icon = drawable(R.drawable.icon_info_circle)
        elevation = 0f
        updateBackgroundColor(Color.TRANSPARENT)
        updateIconTint(colorScheme.primaryDarkColorSL)
        setOnClickListener {
            showInfoDialog()
        }
    }

    /**
     * Ends the infinite lock pulse so it does not keep running once the view has no model.
     */
    override fun onModelCleared() {
        animator.end()
    }

    /**
     * Rebuilds the progress area from scratch each time, counting completed steps as the size of
     * model.progress.
     */
    private fun renderProgress(model: LaneItem.Locked) {
        with(progress) {

            val completed = model.progress.size
            removeAllViews()

            // Once completed reaches maxCount, the markers give way to a completed label, but only
            // when maxCount is positive. A maxCount of -1 or 0 is always met, since the size is at
            // least 0, and the area is left empty.
            if (completed >= model.taskType.maxCount) {
                if (model.taskType.maxCount > 0) {
                    // Completed label

                    addView(
                        textView {
                            setText(R.string.locked_lane_completed)
                            textAppearance = R.style.Text_Sub1
                            includeFontPadding = false
                            setTextColor(colorScheme.primaryDarkColor)
                        },
                        FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            } else if (model.taskType !is LockedLaneTaskType.UnlockInvitationBonus) {
                // Progress items
                val itemSize = dip(
                    if (model.taskType.maxCount >= 10) 14
                    else 22
                )
                // Invitation bonus tasks skip this branch, so their progress area stays empty
                // until completion. Markers are 14 dp when maxCount is 10 or more and 22 dp
                // otherwise, and spacers are 4 dp dots.
                val itemSpaceSize = dip(4)
                val progressViews = (0 until model.taskType.maxCount).map { index ->
                    createItemView(index, completed, model.taskType, model.progress)
                }
                // One spacer per gap between markers. Spacer i follows marker i and is tinted
                // primary when i < completed, so with 3 completed the spacers after markers 0, 1
                // and 2 are highlighted.
                val progressSpaces = (0 until (model.taskType.maxCount - 1)).map { index ->
                    view<ImageView> {
                        setImageResource(R.drawable.filled_circle)
                        imageTintList = if (index < completed) {
                            colorScheme.primaryColor.withAlpha(0.5f).toColorStateList()
                        } else {
                            colorScheme.baseColor.withAlpha(0.5f).toColorStateList()
                        }
                    }
                }
                progressViews.forEachIndexed { index, progressView ->

                    // Ten items per row, a spacer between neighbours of the same row
                    val rowIndex = index % 10

                    addView(
                        progressView,
                        FlexboxLayout.LayoutParams(
                            itemSize,
                            itemSize
                        ).apply {
                            // Index % 10 being 0 forces a line break before markers 0, 10, 20 and
                            // so on, whatever width is available.
                            isWrapBefore = rowIndex == 0
                            topMargin = dip(2)
                            bottomMargin = dip(2)
                        }
                    )
                    // Example with maxCount 12: markers 0–9 fill the first row with spacers after
                    // 0–8, then markers 10 and 11 follow with one spacer between them.
                    if (rowIndex != 9 && (index != model.taskType.maxCount - 1)) {
                        addView(
                            progressSpaces[index],
                            FlexboxLayout.LayoutParams(
                                itemSpaceSize,
                                itemSpaceSize
                            ).apply {
                                marginStart = dip(1)

                                marginEnd = dip(1)
                                // Centres the small dot vertically against the taller markers.
                                alignSelf = AlignSelf.CENTER

                            }
                        )
                    }

                }

            }

        }

    }

    /**
     * Picks the marker kind from the task type: friend and invitation tasks show the user at that
     * index, premium tasks the game package icon, and any other type a checkmark circle. A missing
     * entry, or one of another class, yields a null URL.
     */
    private fun createItemView(
        index: Int,
        completed: Int,
        taskType: LockedLaneTaskType<*>,
        progress: List<Any>
    ): ImageView {
        return when {
            taskType is LockedLaneTaskType.UnlockFriends ||
                    taskType is LockedLaneTaskType.UnlockInvitationBonus -> {

                val user = progress.getOrNull(index) as? User
                createItemUser(index, completed, user?.avatarURL)

            }
            taskType is LockedLaneTaskType.UnlockPremium -> {

                val gamePackage = progress.getOrNull(index) as? GamePackage
                createItemGame(index, completed, gamePackage?.iconUrl)

            }
            else -> {

                createItemCheckmark(index, completed)

            }
        }
    }

    private fun createItemCheckmark(index: Int, completed: Int): ImageView {

        // Completed steps get a faint primary circle with a primary checkmark on top; pending
        // steps get an empty base-colour circle at 50% opacity.
        return if (index < completed) {
            view<ImageView> {
                setBackgroundResource(R.drawable.filled_circle)
                backgroundTintList =
                    colorScheme.primaryColor.withAlpha(0.3f).toColorStateList()
                scaleType = ImageView.ScaleType.FIT_XY
                setImageDrawable(drawable(R.drawable.locked_lane_checkmark))
                imageTintList = colorScheme.primaryColorSL
                imageTintMode = PorterDuff.Mode.SRC_ATOP
            }
        } else {
            view<ImageView> {
                setBackgroundResource(R.drawable.filled_circle)
                backgroundTintList =
                    colorScheme.baseColor.withAlpha(0.5f).toColorStateList()
            }
        }
    }

    private fun createItemGame(index: Int, completed: Int, url: String?): ImageView {

        return view<ImageView> {

            // Only completed steps load a remote icon, whose URL may be null when the progress
            // entry was missing; pending steps show a tinted placeholder shape.
            when {
                index < completed -> {
                    imageLoader.renderGameIcon(this, url)
                }
                else -> {
                    setImageResource(R.drawable.shape_game)
                    imageTintList = colorScheme.baseColor.withAlpha(0.5f).toColorStateList()
                }
            }

        }
    }

    private fun createItemUser(index: Int, completed: Int, url: String?): ImageView {

        return view<ImageView> {
            // Same split as createItemGame, with an avatar instead of a game icon.
            when {
                index < completed -> {

                    imageLoader.renderAvatar(this, url)
                }
                else -> {
                    setImageResource(R.drawable.shape_avatar)
                    imageTintList = colorScheme.baseColor.withAlpha(0.5f).toColorStateList()
                }
            }

        }
    }

    fun showInfoDialog() {
        // Does nothing until a model is bound, or when the activity has no dialog controller. The
        // activity is obtained from Koin via get, not from this view's context.
        val taskType = viewModel?.taskType ?: return

        val dialogController = get<EloActivity>().dialogController ?: return

        // The dialog is rendered for the current task type, and its own button dismisses it
        // through the same controller.
        dialogController.showDialog(
            LockedLaneInfoDialog(context).apply {
                render(taskType)
                button.setOnClickListener {
                    dialogController.dismiss(this)
                }
            },
            true
        )
    }

    init {
        // Full width; the height wraps to the constrained content.
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setOnClickListener {
            showInfoDialog()
        }

        add(headline, lParams(matchConstraints, wrapContent) {
            topOfParent(spacings.dip.sm)
            val horizontalMargin = spacings.dip.m
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
        })

        // The card runs from below the headline to 18 dp above the button's bottom edge, so the
        // button overlaps the card's lower border. When the button is gone, goneBottomMargin
        // applies instead.
        add(background, lParams(matchConstraints, matchConstraints) {
            val horizontalMargin = spacings.dip.m
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            leftMargin = horizontalMargin
            rightMargin = horizontalMargin
            topToBottomOf(headline, spacings.dip.sm)
            bottomToBottomOf(button, dip(18))
            goneBottomMargin = spacings.dip.sm
        })

        // The 70 dp lock backdrop is pinned to the card's top, start and bottom, which centres it
        // vertically within the card.
        add(lockBackground, lParams(dip(70), dip(70)) {
            topToTopOf(background, spacings.dip.xs)
            startToStartOf(background, spacings.dip.xs)
            bottomToBottomOf(background, spacings.dip.xs)
        })
        // Constraining all four edges to the backdrop centres the 45 dp lock on it;
        // existingOrNewId gives the backdrop an id if it has none.
        add(lock, lParams(dip(45), dip(45)) {
            val lockBackgroundId = lockBackground.existingOrNewId
            topToTop = lockBackgroundId
            leftToLeft = lockBackgroundId
            bottomToBottom = lockBackgroundId
            rightToRight = lockBackgroundId
        })

        // Description and progress form a packed vertical chain between the card's top and bottom,
        // so they stay together and are centred vertically in the card. The chain style is read
        // from the head of the chain, this view.
        add(description, lParams(matchConstraints, wrapContent) {
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            startToEndOf(lockBackground, spacings.dip.m)
            endToEndOf(background, spacings.dip.xl)
            topToTopOf(background, spacings.dip.s)
            bottomToTopOf(progress)
        })

        add(progress, lParams(matchConstraints, wrapContent) {
            startToEndOf(lockBackground, spacings.dip.m)
            topToBottomOf(description)
            endToEndOf(background, spacings.dip.xs)
            bottomToBottomOf(background, spacings.dip.s)
        })

        // The button is placed relative to the parent rather than the card, which lets the card's
        // bottom constraint refer to it.
        add(button, lParams(wrapContent, wrapContent) {
            endOfParent(spacings.dip.s)
            bottomOfParent(spacings.dip.sm)
        })
        // Puts the info button in the card's top-end corner.
        add(infoButton, lParams(wrapContent, wrapContent) {
            endToEndOf(background)
            topToTopOf(background)
        })
    }
}
