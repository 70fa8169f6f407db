/*
 * Renders one horizontally scrolling lane of matches with a headline and a cluster of header
 * controls, laid out differently for five `LaneItem` variants. The watcher picks a child watcher
 * by the bound model's runtime class; it calls that variant's `renderHeadline` and `renderItems`
 * overloads when the watched value changes. The view is reused across variants, so each
 * `renderHeadline` sets the visibility of every header control, plus the badge dot and the
 * headline click listener, overwriting whatever the previous variant left behind. Clicks are
 * turned into `GamesEvent`s and passed to `onEvent`. Each lane's match list goes to the shared
 * `recycler`.
 */
package com.obledex.app.screens.games.view.lanes

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obledex.app.core.android.drawable.BadgeDrawable
import com.obledex.app.core.android.recyclerview.OrientationAwareRecyclerView
import com.obledex.app.core.android.recyclerview.dsl.Recycler
import com.obledex.app.core.android.utils.formatRemainingTime
import com.obledex.app.core.android.widget.AbstractModelView
import com.obledex.app.core.android.widget.BaseButton
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.EloPlusBadgeView
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.gamepackage.api.localization
import com.obledex.app.core.components.list.view.SpacingItemDecoration
import com.obledex.app.core.models.list.Item
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.legacy.R
import com.obledex.app.screens.games.bloc.GamesEvent
import com.obledex.app.screens.games.model.LaneItem
import java.util.Locale
import kotlin.math.max
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import splitties.dimensions.dip
import splitties.resources.drawable
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.BarrierType
import splitties.views.dsl.constraintlayout.barrier
import splitties.views.dsl.constraintlayout.endOfParent
import splitties.views.dsl.constraintlayout.endToStartOf
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.constraintlayout.startOfParent
import splitties.views.dsl.constraintlayout.topOfParent
import splitties.views.dsl.constraintlayout.topToBottomOf
import splitties.views.dsl.core.add
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

class PoolMatchesItemView(context: Context) : AbstractModelView<LaneItem>(context) {

    /**
     * Receives every event produced by the header controls. While it is null, clicks do nothing
     * and are not queued.
     */
    var onEvent: ((GamesEvent) -> Unit)? = null

    /**
     * The map key is the concrete `LaneItem` class, so a model is handled only by the builder
     * registered for its exact type. For the first four variants, both watches select the whole
     * model and compare it by equality, so any change to any field reruns both the headline and
     * the items rendering.
     */
    override val watcher: ModelWatcher<LaneItem> = ModelWatcher.Builder<LaneItem>().apply {
        childWatchers[LaneItem.GameBookmark::class.java] = ModelWatcher.Builder<LaneItem.GameBookmark>().apply {
            watch({ it }, { previous, current -> previous == current }) { renderHeadline(it) }
            watch({ it }, { previous, current -> previous == current }) { renderItems(it) }
        }.build()
        childWatchers[LaneItem.Pool::class.java] = ModelWatcher.Builder<LaneItem.Pool>().apply {
            watch({ it }, { previous, current -> previous == current }) { renderHeadline(it) }
            watch({ it }, { previous, current -> previous == current }) { renderItems(it) }
        }.build()
        childWatchers[LaneItem.Friends::class.java] = ModelWatcher.Builder<LaneItem.Friends>().apply {
            watch({ it }, { previous, current -> previous == current }) { renderHeadline(it) }
            watch({ it }, { previous, current -> previous == current }) { renderItems(it) }
        }.build()
        childWatchers[LaneItem.GameOfTheWeek::class.java] = ModelWatcher.Builder<LaneItem.GameOfTheWeek>().apply {
            watch({ it }, { previous, current -> previous == current }) { renderHeadline(it) }
            watch({ it }, { previous, current -> previous == current }) { renderItems(it) }
        }.build()
        childWatchers[LaneItem.NewbiePool::class.java] = ModelWatcher.Builder<LaneItem.NewbiePool>().apply {
            // For this variant the headline compares the model with `byRef()` instead of equality.
            // The items rerender only when the `matches` list itself changes by equality.
            watch({ it }, byRef()) { renderHeadline(it) }
            watch({ it.matches }, { previous, current -> previous == current }) { renderItems(it) }
        }.build()
    }.build()

    internal val headline = textView()

    /**
     * Shown only by the `Pool` variant, and only when it has a non-null `ticketCount`. It shares
     * the parent-end position with `actionButton`, which works because no variant shows both.
     */
    private val eloPlusBadge = EloPlusBadgeView(context).apply {
        id = R.id.games_elo_plus_pool_matches_elo_plus_badge
        setText(R.string.games_elo_plus_pool_matches_elo_plus_badge_label)
    }

    private val eloPlusTicketCount = textView {
        textAppearance = R.style.Text_Button
        setTextColor(colorScheme.contentColor)
    }

    /**
     * Starts hidden. The `GameBookmark` and `GameOfTheWeek` variants show it to open rankings.
     */
    private val infoButton = DefaultButton(context).apply {
        makeIconButton(null, size = BaseButton.Size.Normal)

        visibility = View.GONE

        setIcon(drawable(R.drawable.icon_highscores))
        updateIconTint(colorScheme.contentColorSL)
        updateBackgroundColor(colorScheme.neutralLightColor)
    }

    /**
     * Starts hidden. Every variant that shows it calls `setProgress` again first, so the initial
     * 0.2 ring is replaced before it can be seen. The stroke width is in pixels: 3 dp, for example
     * 6 px at density 2.
     */
    private val actionButton = ProgressIconButton(context).apply {
        visibility = View.GONE

        makeIconButton(
            drawable(R.drawable.icon_exchange),
            colorScheme.neutralDarkColorSL
        )

        updateBackgroundColor(colorScheme.neutralLightColor)

        setProgress(0.2f)
        setStrokeColor(colorScheme.neutralDarkColor)
        setStrokeWidth(resources.displayMetrics.density * 3f)
    }

    /**
     * Small dot drawn over `actionButton` through its overlay. The bounds are relative to the
     * button: left 24 dp, top 0, 12 dp square, so at density 2 they are (48, 0, 72, 24). Only
     * `GameOfTheWeek` can make it visible.
     */
    private val actionButtonBadge = BadgeDrawable().apply {
        setTint(colorScheme.primaryColor)

        setBounds(
            (24 * resources.displayMetrics.density).toInt(),
            (0 * resources.displayMetrics.density).toInt(),
            (24 * resources.displayMetrics.density).toInt() + (12 * resources.displayMetrics.density).toInt(),
            (0 * resources.displayMetrics.density).toInt() + (12 * resources.displayMetrics.density).toInt()
        )
    }

    /**
     * Starts hidden. Only `GameOfTheWeek` shows it, and only when the current locale's
     * localization has an explain video.
     */
    private val explainVideoButton = DefaultButton(context).apply {
        makeIconButton(null, size = BaseButton.Size.Normal)

        visibility = View.GONE

        setIcon(drawable(R.drawable.icon_youtube))
        updateIconTint(colorScheme.contentColorSL)
        updateBackgroundColor(colorScheme.neutralLightColor)
    }

    /**
     * Horizontal list of the lane's matches. The decoration adds the `m` and `xs` spacings between
     * items.
     */
    internal val recyclerView = OrientationAwareRecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        addItemDecoration(SpacingItemDecoration(spacings.dip.m, spacings.dip.xs))
    }

    /**
     * Adopts the recycler view with an empty configuration block. The `renderItems` overloads feed
     * it their match lists.
     */
    private val recycler: Recycler<Item> = Recycler.adopt(recyclerView) { }

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )

        // Adding the badge to the overlay draws it on top of the button without affecting
        // measurement or layout.
        actionButton.overlay.add(actionButtonBadge)
        actionButton.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> }

        // The headline ends at the start edge of whichever of these four controls lies furthest
        // left, so its text never runs under them.
        val controlsBarrier = barrier(
            BarrierType.start,
            listOf(eloPlusTicketCount, explainVideoButton, infoButton, actionButton)
        )

        // The headline stretches from the parent start to the barrier, so its width shrinks as
        // more controls become visible.
        add(headline, lParams(matchConstraints, wrapContent) {
            topOfParent(spacings.dip.s)
            startOfParent(spacings.dip.m)
            endToStartOf(controlsBarrier, spacings.dip.xxs)
            goneEndMargin = spacings.dip.m
        })

        // Sits directly left of the badge, with a 4 dp gap. Like the other controls, it is
        // vertically centered on the headline.
        add(eloPlusTicketCount, lParams(wrapContent, wrapContent) {
            endToStartOf(eloPlusBadge, dip(4))
            val headlineId = headline.existingOrNewId
            topToTop = headlineId
            bottomToBottom = headlineId
        })

        add(eloPlusBadge, lParams(wrapContent, wrapContent) {
            endOfParent(spacings.dip.s)
            val headlineId = headline.existingOrNewId
            topToTop = headlineId
            bottomToBottom = headlineId
        })

        // Chained left of `infoButton`. When `infoButton` is GONE, `goneEndMargin` applies instead
        // of the normal end margin.
        add(explainVideoButton, lParams(wrapContent, wrapContent) {
            endToStartOf(infoButton, spacings.dip.s)
            goneEndMargin = spacings.dip.s
            val headlineId = headline.existingOrNewId
            topToTop = headlineId
            bottomToBottom = headlineId
        })

        add(infoButton, lParams(wrapContent, wrapContent) {
            endToStartOf(actionButton, spacings.dip.s)
            goneEndMargin = spacings.dip.s
            val headlineId = headline.existingOrNewId
            topToTop = headlineId
            bottomToBottom = headlineId
        })

        add(actionButton, lParams(wrapContent, wrapContent) {
            endOfParent(spacings.dip.s)
            val headlineId = headline.existingOrNewId
            topToTop = headlineId
            bottomToBottom = headlineId
        })

        // Fixed 110 dp height, full width, placed below whichever headline text is set, whether
        // one line or two.
        add(recyclerView, lParams(matchConstraints, dip(110)) {
            topToBottomOf(headline)
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })
    }

    /**
     * Member extension used on `actionButtonBadge`. The two-argument call resolves to `Drawable`'s
     * own `setVisible(Boolean, Boolean)`, so it does not recurse. `false` asks the drawable not to
     * restart any animation.
     */
    fun Drawable.setVisible(visible: Boolean) {
        setVisible(visible, false)
    }

    private fun renderHeadline(model: LaneItem.GameBookmark) {
        // Clamps negative counts to 0, so they fall into the "few" branch below.
        val onlineCount = max(model.activeMatchCount, 0)

        eloPlusBadge.visibility = View.GONE
        eloPlusTicketCount.visibility = View.GONE

        explainVideoButton.visibility = View.GONE
        infoButton.visibility = View.VISIBLE
        infoButton.setOnClickListener {
            onEvent?.invoke(GamesEvent.ShowRankings(model.gamePackage))
        }
        actionButton.visibility = View.VISIBLE
        actionButtonBadge.setVisible(false)
        actionButton.makeIconButton(
            drawable(R.drawable.icon_exchange),
            colorScheme.contentColorSL
        )
        // Reads `viewModel` at click time rather than the captured model, so the event carries the
        // currently bound index and package. If the view is bound to another variant, the click is
        // ignored.
        actionButton.setOnClickListener {
            val model = viewModel as? LaneItem.GameBookmark

            if (model != null) {
                onEvent?.invoke(
                    GamesEvent.EditBookmark(
                        model.index,
                        model.gamePackage
                    )
                )
            }
        }

        // An exactly full exchange (1f) clears the ring and switches the button to the default
        // style with `baseColor` tint. Any other value, such as 0.4, draws a 40 % ring on the
        // neutral background.
        val progress = model.bookmark.exchangeProgress()
        if (progress == 1f) {
            actionButton.setProgress(0f)
            actionButton.makeDefault()
            actionButton.updateIconTint(colorScheme.baseColorSL)
        } else {
            actionButton.setProgress(progress)
            actionButton.updateIconTint(colorScheme.neutralDarkColorSL)
            actionButton.updateBackgroundColor(colorScheme.neutralLightColor)
        }

        headline.text = buildSpannedString {
            inSpans(
                ForegroundColorSpan(colorScheme.primaryColor),
                TextAppearanceSpan(context, R.style.Text_Button)
            ) {
                // Counts below 50 show a generic string without a number: 49 or a clamped 0 shows
                // the "few" text, while 50 shows the formatted count 50.
                append(
                    if (onlineCount < 50) {
                        context.resources.getString(R.string.game_bookmark_online_count_few)
                    } else {
                        context.resources.getString(R.string.game_bookmark_online_count, onlineCount)
                    }
                )

                // The newline keeps the count on its own line above the game name, which uses a
                // different text appearance.
                append('\n')
            }

            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, R.style.Text_Sub1)
            ) {
                append(model.gamePackage.name)
            }
        }
        headline.setOnClickListener {
            onEvent?.invoke(GamesEvent.ShowRankings(model.gamePackage))
        }
    }

    private fun renderItems(model: LaneItem.GameBookmark) {
        recycler.submit { model.matches }
    }

    /**
     * Only this variant sets listeners on the badge and ticket count. Both controls send the same
     * tickets event.
     */
    private fun renderHeadline(model: LaneItem.Pool) {
        eloPlusBadge.setOnClickListener {
            onEvent?.invoke(GamesEvent.EloPlusTicketsClicked)
        }
        eloPlusTicketCount.setOnClickListener {
            onEvent?.invoke(GamesEvent.EloPlusTicketsClicked)
        }

        eloPlusBadge.visibility =
            if (model.ticketCount != null) View.VISIBLE
            else View.GONE
        eloPlusTicketCount.visibility =
            if (model.ticketCount != null) View.VISIBLE
            else View.GONE
        // The text is set even when `ticketCount` is null, but both views are hidden in that case.
        eloPlusTicketCount.text = buildSpannedString {
            append(context.resources.getString(R.string.integer_label, model.ticketCount))
        }

        infoButton.visibility = View.GONE
        actionButton.visibility = View.GONE
        actionButtonBadge.setVisible(false)
        explainVideoButton.visibility = View.GONE

        // A null count is not 0, so it takes the enabled branch. Only an explicit 0 disables the
        // badge and greys the count.
        if (model.ticketCount != 0) {
            eloPlusBadge.setEnabled(true)
            eloPlusTicketCount.setTextColor(colorScheme.contentColorSL)
        } else {
            eloPlusBadge.setEnabled(false)
            eloPlusTicketCount.setTextColor(colorScheme.neutralDarkColorSL)
        }

        headline.text = buildSpannedString {
            inSpans(
                ForegroundColorSpan(colorScheme.onlineColor),
                TextAppearanceSpan(context, R.style.Text_Button)
            ) {
                append(
                    context.resources.getString(R.string.games_pool_matches_online_count, model.onlineCount)
                )
                append('\n')
            }

            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, R.style.Text_Sub1)
            ) {
                append(context.resources.getString(R.string.games_premium_pool_matches_headline))
            }
        }
        // Removes the rankings click that a previous `GameBookmark` binding may have left on the
        // reused headline.
        headline.setOnClickListener(null)
    }

    private fun renderItems(model: LaneItem.Pool) {
        recycler.submit { model.matches }
    }

    private fun renderHeadline(model: LaneItem.Friends) {
        eloPlusBadge.visibility = View.GONE
        eloPlusTicketCount.visibility = View.GONE

        infoButton.visibility = View.GONE
        actionButton.visibility = View.GONE
        actionButtonBadge.setVisible(false)
        explainVideoButton.visibility = View.GONE

        headline.text = buildSpannedString {
            // The online line appears only for counts above 0. With 0 or a negative count, the
            // headline is just the friends title on one line.
            model.onlineCount
                .coerceAtLeast(0)
                .takeIf { it > 0 }
                ?.let { onlineCount ->
                    inSpans(
                        ForegroundColorSpan(colorScheme.secondaryColor),
                        TextAppearanceSpan(context, R.style.Text_Button)
                    ) {
                        append(
                            context.resources.getString(R.string.games_pool_matches_online_count, onlineCount)
                        )
                        append('\n')
                    }
                }

            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, R.style.Text_Sub1)
            ) {
                append(context.resources.getString(R.string.games_friends_pool_matches_headline))
            }
        }
        headline.setOnClickListener(null)
    }

    private fun renderItems(model: LaneItem.Friends) {
        recycler.submit { model.matches }
    }

    private fun renderHeadline(model: LaneItem.GameOfTheWeek) {
        eloPlusBadge.visibility = View.GONE
        eloPlusTicketCount.visibility = View.GONE

        infoButton.visibility = View.VISIBLE
        infoButton.setOnClickListener {
            // Unlike the bookmark lane, the rankings event here also carries the challenge id.
            onEvent?.invoke(GamesEvent.ShowRankings(
                model.gamePackage,
                model.challengeId
            ))
        }
        actionButton.visibility = View.VISIBLE
        actionButton.setProgress(0f)
        // The icon switches between filled and outline according to `actorVoted`. The badge dot
        // below is shown only while the actor has not voted, for example `actorVoted = false`
        // gives an outline icon plus the dot.
        actionButton.makeIconButton(
            drawable(
                if (model.actorVoted) R.drawable.icon_favorite_filled
                else R.drawable.icon_favorite
            ),
            colorScheme.contentColorSL
        )

        actionButtonBadge.setVisible(!model.actorVoted)
        actionButton.updateBackgroundColor(colorScheme.neutralLightColor)
        actionButton.setOnClickListener {
            onEvent?.invoke(GamesEvent.ShowGameOfTheWeekVoting)
        }

        // Localization is looked up for the device's current default locale. A null localization
        // leaves `explainVideo` null, which hides the button.
        val localization = model.gameJson.localization(Locale.getDefault())

        val explainVideo = localization?.explainVideo
        explainVideoButton.visibility =
            if (explainVideo != null) View.VISIBLE
            else View.GONE
        // The listener captures this binding's video value. If the value is null, the click does
        // nothing.
        explainVideoButton.setOnClickListener {
            explainVideo?.let {
                context.startActivity(it.asActionViewIntent())
            }
        }

        // The day count from `GameOfTheWeek.daysLeft` becomes a `Duration` in days before
        // formatting. For example, 3 becomes 3 days, which `formatRemainingTime` turns into text.
        val timeLeft = GameOfTheWeek.daysLeft(model.endDate.time)
            .toDuration(DurationUnit.DAYS)

        headline.text = buildSpannedString {
            inSpans(
                ForegroundColorSpan(colorScheme.warningColor),
                TextAppearanceSpan(context, R.style.Text_Button)
            ) {
                append(
                    context.resources.getString(
                        R.string.games_game_of_the_week_lane_remaining,
                        context.formatRemainingTime(timeLeft)
                    )
                )
            }

            // The remaining-time text and the lane title share the first line, joined by " - ".
            // Only then does the newline put the game name on the second line.
            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, R.style.Text_Button)
            ) {
                append(" - ")
                append(context.resources.getString(R.string.games_game_of_the_week_lane_headline))
            }

            append('\n')

            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, R.style.Text_Sub1)
            ) {
                append(model.gamePackage.name)
            }
        }
        headline.setOnClickListener(null)
    }

    private fun renderItems(model: LaneItem.GameOfTheWeek) {
        recycler.submit { model.matches }
    }

    /**
     * Shows the action button as a help icon with no progress ring and no badge dot. The headline
     * is a single line without an online count.
     */
    private fun renderHeadline(model: LaneItem.NewbiePool) {
        eloPlusBadge.visibility = View.GONE
        eloPlusTicketCount.visibility = View.GONE

        infoButton.visibility = View.GONE
        explainVideoButton.visibility = View.GONE

        actionButton.visibility = View.VISIBLE
        actionButton.setProgress(0f)
        actionButton.makeIconButton(
            drawable(R.drawable.icon_help_circle),
            colorScheme.contentColorSL
        )
        actionButton.updateBackgroundColor(colorScheme.neutralLightColor)
        actionButton.setOnClickListener {
            onEvent?.invoke(GamesEvent.ShowNewbiePoolInfo)
        }

        actionButtonBadge.setVisible(false)

        headline.text = buildSpannedString {
            inSpans(
                ForegroundColorSpan(colorScheme.contentColor),
                TextAppearanceSpan(context, R.style.Text_Sub1)
            ) {
                append(context.resources.getString(R.string.games_newbie_pool_headline))
            }
        }
        headline.setOnClickListener(null)
    }

    private fun renderItems(model: LaneItem.NewbiePool) {
        // Unlike the other variants, this passes the list directly with `submitList` instead of
        // the `submit` lambda.
        recycler.submitList(model.matches)
    }
}
