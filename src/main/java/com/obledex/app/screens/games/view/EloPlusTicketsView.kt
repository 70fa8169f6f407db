/*
 * Builds a card that shows a character view over a fixed background image, with a headline above
 * and a description and one action button below, then redraws that card for each ticket or reward
 * state. When a new state arrives, the watcher sends it to the matching render overload. That
 * render rewrites the texts, the badge views, the optional avatar, the character's animation
 * script and the button's click handler and style. Every render first clears the views that the
 * previous render added, which are tracked in badges and avatarView. On the collect paths, the
 * button flies the badges to a badge elsewhere in the activity before it sends CollectTickets to
 * the bloc.
 */
package com.obledex.app.screens.games.view

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.android.animation.doOnEnd
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.widget.AbstractBlocView
import com.obledex.app.core.android.widget.EloPlusBadgeView
import com.obledex.app.core.android.widget.GradientButton
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.utils.Disposable
import com.obledex.app.screens.games.bloc.EloPlusTicketsEvent
import com.obledex.app.screens.games.bloc.EloPlusTicketsState
import com.obledex.app.ui.assets.AssetUris

import kotlin.random.Random

import org.koin.core.component.get

import splitties.dimensions.dip
import splitties.views.existingOrNewId
import splitties.views.onClick
import splitties.views.setTextAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.endMargin
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.startMargin
import splitties.views.dsl.core.textView

/**
 * The second type argument of AbstractBlocView is Any, so the bloc here accepts events of any
 * type; this class only sends EloPlusTicketsEvent values.
 */
class EloPlusTicketsView(context: Context) : AbstractBlocView<EloPlusTicketsState, Any>(context) {
    private val headline: TextView
    private val background: ImageView
    /**
     * The character view is centred on the background by constraining all four of its sides to the
     * background's sides; the description and the badges are then positioned relative to the
     * character view, not the background.
     */
    private val harry: HarryView
    private val description: TextView
    private val button: GradientButton
    /**
     * Holds the badge views currently added to this layout. Each render removes them and refills
     * the list, and animateTickets moves them into another parent. The list order sets each
     * badge's stagger index in that animation.
     */
    private val badges = mutableListOf<View>()
    /**
     * Holds the avatar image added by the TicketEarned and RewardEarned renders, so that the next
     * render can remove it from this layout.
     */
    private var avatarView: View? = null

    // One child watcher per state subclass, each rendering its own state
    override val watcher: ModelWatcher<EloPlusTicketsState> = ModelWatcher.Builder<EloPlusTicketsState>().apply {
        // The map is keyed by the Java class of each state subclass, so a new subclass of
        // EloPlusTicketsState needs its own entry here and a matching render overload. The
        // selector passes the whole state, and byRef() is the comparison the watcher uses for it.
        childWatchers[EloPlusTicketsState.OutOfTickets::class.java] =
            ModelWatcher.Builder<EloPlusTicketsState.OutOfTickets>().apply {
                watch({ it }, byRef()) {
                    render(it)
                }
            }.build()
        childWatchers[EloPlusTicketsState.Initial::class.java] =
            ModelWatcher.Builder<EloPlusTicketsState.Initial>().apply {
                watch({ it }, byRef()) {
                    render(it)
                }
            }.build()
        childWatchers[EloPlusTicketsState.RecptionInfo::class.java] =
            ModelWatcher.Builder<EloPlusTicketsState.RecptionInfo>().apply {
                watch({ it }, byRef()) {
                    render(it)
                }
            }.build()
        childWatchers[EloPlusTicketsState.TicketInfo::class.java] =
            ModelWatcher.Builder<EloPlusTicketsState.TicketInfo>().apply {
                watch({ it }, byRef()) {
                    render(it)
                }
            }.build()
        childWatchers[EloPlusTicketsState.TicketEarned::class.java] =
            ModelWatcher.Builder<EloPlusTicketsState.TicketEarned>().apply {
                watch({ it }, byRef()) {
                    render(it)
                }
            }.build()
        childWatchers[EloPlusTicketsState.RewardEarned::class.java] =
            ModelWatcher.Builder<EloPlusTicketsState.RewardEarned>().apply {
                watch({ it }, byRef()) {
                    render(it)
                }
            }.build()
    }.build()

    init {

        // The headline has width 0 and is constrained to both parent edges, so it stretches
        // between them less the horizontal margins, and its text is centred in that span.
        headline = textView {
            setTextAppearance(com.obledex.app.feature.legacy.R.style.Text_Sub1)
            setTextColor(colorScheme.contentColorSL)
            gravity = Gravity.CENTER
        }

        // The background image is added with no drawable, and nothing in this class assigns one;
        // it still reserves the fixed 272 by 133 dip area that the character view centres on.
        background = imageView()

        harry = HarryView(context)

        description = textView {
            setTextAppearance(com.obledex.app.feature.legacy.R.style.Text_Body2)
            setTextColor(colorScheme.contentColorSL)
        }

        button = GradientButton(context)

        // The height is WRAP_CONTENT, so the card's height comes from the vertical chain: parent
        // top, headline, background and character, description, button, then parent bottom.
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        addView(headline, lParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = spacings.dip.sm
            horizontalMargin = spacings.dip.l
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        })

        addView(
            background,
            lParams(
                dip(272f),
                dip(133f)
            ) {
                topMargin = dip(52f)
                // existingOrNewId gives the headline a generated id if it has none, so that later
                // constraints can refer to it. The same call is used for every anchor view in this
                // class.
                topToBottom = headline.existingOrNewId

                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            })

        addView(
            harry,
            lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                topToTop = background.existingOrNewId
                bottomToBottom = background.existingOrNewId
                leftToLeft = background.existingOrNewId
                rightToRight = background.existingOrNewId
            })

        // The description sits below the character view rather than the background. If the
        // character is taller than the 133 dip background, the description moves down with it.
        addView(
            description,
            lParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                topMargin = spacings.dip.l
                topToBottom = harry.existingOrNewId
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                horizontalMargin = spacings.dip.xxl
            })

        // The button is tied to both the description and the parent bottom, which closes the
        // vertical chain that sets the card's wrapped height.
        addView(button, lParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = spacings.dip.l
            topToBottom = description.existingOrNewId
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            bottomMargin = spacings.dip.xl
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        })

        // Turning off clipping lets the badges and the avatar draw beyond this layout's bounds.
        // The badges need this because of their large end margins, measured from the character's
        // end edge.
        clipChildren = false
    }

    override fun onLifecycleOwnerAttached(lifecycleOwner: LifecycleOwner) {
        // The lifecycle owner is only handed on to the character view; this class uses it for
        // nothing else.
        harry.lifecycleOwner = lifecycleOwner
    }

    override fun onBloc(bloc: Bloc<EloPlusTicketsState, Any>) {
        // The character's animation package is loaded once a bloc is attached, before any state
        // has rendered its scripts.
        harry.loadAnimationPackage()
    }

    override fun onClear() {
        // Resets the character view when the bloc view is cleared; the badges and the avatar are
        // left as they are.
        harry.reset()
    }

    /**
     * Like the other renders, this one removes earlier badges before adding its own.
     */
    private fun render(state: EloPlusTicketsState.Initial) {
        // The avatar from an earlier TicketEarned or RewardEarned render is removed, and the
        // description shown again, because those two renders set it to GONE.
        avatarView?.let { removeView(it) }
        description.visibility = View.VISIBLE
        this.badges.forEach {
            removeView(it)
        }
        this.badges.clear()

        // Five new badges are made each time. badge1 is anchored to the character's top-end
        // corner, 25 dip down and 250 dip in from the end. The others are offset from badge1: for
        // example, badge2 starts 16 dip below and 48 dip after badge1's top-start corner, and
        // badge5's end edge sits 46 dip before badge1's end.
        val badge1 = ticketBadgeView()
        val badge2 = ticketBadgeView()
        val badge3 = ticketBadgeView()
        val badge4 = ticketBadgeView()
        val badge5 = ticketBadgeView()
        addView(badge1, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topMargin = dip(25f)
            topToTop = harry.existingOrNewId
            endMargin = dip(250f)
            endToEnd = harry.existingOrNewId
        })
        addView(badge2, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topMargin = dip(16f)
            topToTop = badge1.existingOrNewId
            startMargin = dip(48f)
            startToStart = badge1.existingOrNewId
        })
        addView(badge3, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topMargin = dip(46f)
            topToTop = badge1.existingOrNewId
            startMargin = dip(30f)
            startToStart = badge1.existingOrNewId
        })
        addView(badge4, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topMargin = dip(55f)
            topToTop = badge1.existingOrNewId
            endMargin = dip(20f)
            endToEnd = badge1.existingOrNewId
        })
        addView(badge5, lParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            topMargin = dip(19f)
            topToTop = badge1.existingOrNewId
            endMargin = dip(46f)
            endToEnd = badge1.existingOrNewId
        })
        // The badges are listed in creation order, so badge1 flies first and badge5 is given the
        // largest start delay in animateTickets.
        badges.addAll(listOf(badge1, badge2, badge3, badge4, badge5))


        harry.message.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_initial_message)
        headline.setText(com.obledex.app.feature.legacy.R.string.games_premium_pool_matches_headline)
        headline.visibility = View.VISIBLE

        // With no entrance price, a fixed string is used. Otherwise the price both chooses the
        // plural form and fills the format argument; a price of 3, for example, is passed as
        // quantity 3 and argument 3.
        description.text = if (state.tournamentEntrancePrice == null) {
            context.resources.getString(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_initial_description)
        } else {
            context.resources.getQuantityString(com.obledex.app.feature.legacy.R.plurals.elo_plus_tickets_initial_tournament_description, state.tournamentEntrancePrice, state.tournamentEntrancePrice)
        }

        button.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_initial_button)

        // nextInt(until = 4) returns a value from 0 to 3, which picks one of the Happy script
        // variants on each render.
        harry.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(until = 4))

        // onClick replaces any listener a previous render set, so every render installs its own
        // handler; this one routes the button to the collect flow.
        this.renderCollectTicketsButton()

        button.makeDefault()
    }

    private fun renderCollectTicketsButton() {
        // The button is made unclickable on the first tap, so a second tap cannot start a second
        // flight or send a second CollectTickets event.
        button.onClick{
            button.isClickable = false

            // Koin resolves EloActivity. Its activity value can be null, and then both view
            // lookups below are null too, which leads to the plain event branch.
            val activity: Activity? = get<EloActivity>().activity.value
            // findViewById searches the whole activity's view tree, so the target badge and the
            // main layout can live outside this card.
            val badgeView: EloPlusBadgeView? = activity?.findViewById(com.obledex.app.feature.legacy.R.id.games_elo_plus_pool_matches_elo_plus_badge)
            val mainLayout: ConstraintLayout? = activity?.findViewById(com.obledex.app.feature.legacy.R.id.main_layout)
            // The flight only runs when both the target badge and the main layout exist. It is
            // deferred to the target's next pre-draw, and invalidate() forces that draw, so that
            // window positions are read after layout.
            if (badgeView != null && mainLayout != null) {
                val vto = badgeView.viewTreeObserver
                val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        animateTickets(badgeView, mainLayout)
                        // The listener removes itself after its first call, so animateTickets runs
                        // once per tap. A ViewTreeObserver can stop being alive, and calling
                        // remove on a dead one throws IllegalStateException, so the view's current
                        // observer is used instead.
                        if (vto.isAlive) {
                            vto.removeOnPreDrawListener(this)
                        } else {
                            badgeView.viewTreeObserver.removeOnPreDrawListener(this)
                        }
                        return true
                    }
                }
                vto.addOnPreDrawListener(preDrawListener)
                badgeView.invalidate()

                val disposable = object : Disposable {
                    private var disposed: Boolean = false

                    override val isDisposed: Boolean
                        get() = disposed

                    override fun dispose() {
                        if (isDisposed) {
                            return
                        }
                        disposed = true

                        if (vto.isAlive) {
                            vto.removeOnPreDrawListener(preDrawListener)
                        } else {
                            badgeView.viewTreeObserver.removeOnPreDrawListener(preDrawListener)
                        }
                    }
                }

            } else {
                // Without the target views, the event is sent at once and the badges stay where
                // they are.
                bloc?.add(EloPlusTicketsEvent.CollectTickets)
            }
        }
    }

    /**
     * Reparents each badge from this card into mainLayout at the same on-screen spot, then
     * translates it onto the target badge. Window coordinates are used throughout, so all three
     * positions share one origin.
     */
    private fun animateTickets(badgeDst: EloPlusBadgeView, mainLayout: ConstraintLayout) {
        val viewLocation = intArrayOf(0, 0)
        val bageDstLocation = intArrayOf(0, 0)
        val mainLayoutLocation = intArrayOf(0, 0)
        // The window positions of the target and of the main layout are read once, before any
        // badge is moved.
        badgeDst.getLocationInWindow(bageDstLocation)
        mainLayout.getLocationInWindow(mainLayoutLocation)
        this.badges.forEachIndexed { index, view ->
            val last = index == (badges.size - 1)

            // The position must be read before removeView, while the badge is still laid out in
            // this card. The width and height passed to lParams are read before removal for the
            // same reason.
            view.getLocationInWindow(viewLocation)

            // Преносим бейдж на mainLayout с абсолютными координатами
            view.z = 1000f //Необходимо чтобы бейдж был выше mainLayout-а
            this.removeView(view)
            // The margins turn window coordinates into positions inside mainLayout. For example, a
            // badge at (300, 900) in a layout at (0, 80) gets startMargin 300 and topMargin 820.
            // If the target is at (40, 120), the translation is then (-260, -780).
            mainLayout.addView(view, lParams(view.width, view.height) {
                startMargin = viewLocation[0] - mainLayoutLocation[0]
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID

                topMargin = viewLocation[1] - mainLayoutLocation[1]
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            })

            // Анимируем движение бейджа к badgeDst
            view.animate()
                .translationX((bageDstLocation[0] - viewLocation[0]).toFloat())
                .translationY((bageDstLocation[1] - viewLocation[1]).toFloat())
                .setStartDelay(index * Random.nextLong(from = 50, until = 150))
                .setInterpolator(Interpolators.EASE_IN_EASE_OUT)
                .setDuration(500)
                .doOnEnd {
                    // Each badge is removed from mainLayout only when its own animation ends, so
                    // none of them stays on the main layout afterwards.
                    mainLayout.removeView(view)
                }
                .start()
        }

        // The moved badges now belong to mainLayout, so the list is emptied; later renders then do
        // not try to remove them from this card.
        badges.clear()

        // The event is sent as soon as the animations are started, not when they finish, so the
        // next state can render while the badges are still in flight.
        bloc?.add(EloPlusTicketsEvent.CollectTickets)
    }

    /**
     * Shows no badges. A null matchId selects the second set of strings; any other value selects
     * the first set.
     */
    private fun render(state: EloPlusTicketsState.OutOfTickets) {
        avatarView?.let { removeView(it) }
        description.visibility = View.VISIBLE
        this.badges.forEach {
            removeView(it)
        }
        this.badges.clear()

        if (state.matchId == null) {
            headline.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_headline_2)
            harry.message.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_no_tickets_2_message)
            description.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_no_tickets_2_description)
            button.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_no_tickets_2_button)
        } else {
            headline.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_headline)
            harry.message.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_no_tickets_message)
            description.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_no_tickets_description)
            button.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_no_tickets_button)
        }
        // nextInt(4) picks one of the Sad script variants, from 0 to 3.
        harry.animationView.scripts = HarrysOnboardingAnimationScript.Sad.scripts(Random.nextInt(4))

        // This state's button leads to the subscription flow instead of collecting tickets, and it
        // is styled as premium.
        button.onClick { bloc?.add(EloPlusTicketsEvent.GotoSubscription) }

        button.makePremium()
    }

    /**
     * Uses the same two badge positions as the first two badges of the Initial render, and the
     * button closes the card.
     */
    private fun render(state: EloPlusTicketsState.RecptionInfo) {
        avatarView?.let { removeView(it) }
        description.visibility = View.VISIBLE
        this.badges.forEach {
            removeView(it)
        }
        this.badges.clear()

        // Only the two badges are added here, so a later collect flight would move two badges.
        val badge1 = ticketBadgeView()
        val badge2 = ticketBadgeView()
        addView(badge1, lParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = dip(25f)
            topToTop = harry.existingOrNewId
            endMargin = dip(250f)
            endToEnd = harry.existingOrNewId
        })
        addView(badge2, lParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = dip(16f)
            topToTop = badge1.existingOrNewId
            startMargin = dip(48f)
            startToStart = badge1.existingOrNewId
        })
        badges.addAll(listOf(badge1, badge2))

        headline.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_reception_headline)
        headline.visibility = View.VISIBLE
        harry.message.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_reception_message)
        description.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_reception_description)
        button.setText(com.obledex.app.feature.legacy.R.string.button_label_got_it)
        harry.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(4))

        button.onClick {
            bloc?.add(EloPlusTicketsEvent.Close)
        }

        button.makeDefault()
    }

    /**
     * Same layout and Close button as RecptionInfo; only the headline, message and description
     * strings differ.
     */
    private fun render(state: EloPlusTicketsState.TicketInfo) {
        avatarView?.let { removeView(it) }
        description.visibility = View.VISIBLE
        this.badges.forEach {
            removeView(it)
        }
        this.badges.clear()

        val badge1 = ticketBadgeView()
        val badge2 = ticketBadgeView()
        addView(badge1, lParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = dip(25f)
            topToTop = harry.existingOrNewId
            endMargin = dip(250f)
            endToEnd = harry.existingOrNewId
        })
        addView(badge2, lParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            topMargin = dip(16f)
            topToTop = badge1.existingOrNewId
            startMargin = dip(48f)
            startToStart = badge1.existingOrNewId
        })
        badges.addAll(listOf(badge1, badge2))

        headline.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_info_headline)
        headline.visibility = View.VISIBLE
        harry.message.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_info_message)
        description.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_info_description)
        button.setText(com.obledex.app.feature.legacy.R.string.button_label_got_it)
        harry.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(4))

        button.onClick {
            bloc?.add(EloPlusTicketsEvent.Close)
        }

        button.makeDefault()
    }

    /**
     * Shows one badge together with the user's avatar, hides the description, and lets the button
     * collect the single badge.
     */
    private fun render(state: EloPlusTicketsState.TicketEarned) {
        avatarView?.let { removeView(it) }
        this.badges.forEach {
            removeView(it)
        }
        this.badges.clear()

        val ticket = ticketBadgeView()

        addView(ticket,lParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ) {
            // The single badge is placed 75 dip below the character's top and 175 dip in from its
            // end, further in than badge1 of the multi-badge layouts.
            topMargin = dip(75f)
            topToTop = harry.existingOrNewId
            endMargin = dip(175f)
            endToEnd = harry.existingOrNewId
        })
        badges.add(ticket)

        val userView = imageView()
        // The avatar is stored so that the next render, whatever its state, removes it.
        avatarView = userView
        addView(userView,lParams(
            dip(90f),
            dip(90f)
        ) {
            // The avatar is a 90 by 90 dip square, aligned to the character's top and placed 50
            // dip in from its start.
            startMargin = dip(50f)
            startToStart = harry.existingOrNewId

            topToTop = harry.existingOrNewId
        })

        imageLoader.renderAvatar(userView, state.user.avatarURL)

        headline.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_headline)
        headline.visibility = View.VISIBLE
        // The user's name is the format argument of the earned message.
        harry.message.text = context.resources.getString(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_message, state.user.username)
        description.visibility = View.GONE
        button.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_button)
        harry.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(4))

        renderCollectTicketsButton()

        button.makeDefault()
    }

    /**
     * The reward view depends on the asset: a jewel picture for Asset.Jewel, and a ticket badge
     * for any other asset.
     */
    private fun render(state: EloPlusTicketsState.RewardEarned) {
        avatarView?.let { removeView(it) }
        this.badges.forEach {
            removeView(it)
        }
        this.badges.clear()

        val reward = if (state.asset == Asset.Jewel) {
            jewelsView()
        } else {
            ticketBadgeView()
        }

        // The jewel picture is anchored to the character's bottom-end corner at a fixed 180 by 160
        // dip, while the ticket badge uses the same top-end placement as in TicketEarned.
        if (state.asset == Asset.Jewel) {
            addView(reward, lParams(
                dip(180f),
                dip(160f)
            ) {
                bottomMargin = dip(50f)
                bottomToBottom = harry.existingOrNewId
                endMargin = dip(105f)
                endToEnd = harry.existingOrNewId
            })
        } else {
            addView(reward, lParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ) {
                topMargin = dip(75f)
                topToTop = harry.existingOrNewId
                endMargin = dip(175f)
                endToEnd = harry.existingOrNewId
            })
        }
        // The reward is added to badges whichever kind it is, so the collect flight also moves a
        // jewel picture, not only ticket badges.
        badges.add(reward)

        val userView = imageView()
        avatarView = userView
        addView(userView, lParams(
            dip(90f),
            dip(90f)
        ) {
            startMargin = dip(50f)
            startToStart = harry.existingOrNewId

            topToTop = harry.existingOrNewId
        })

        imageLoader.renderAvatar(userView, state.user.avatarURL)

        headline.setText(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_headline)
        headline.visibility = View.VISIBLE
        harry.message.text = if (state.asset == Asset.Jewel) {
            // state.count chooses the plural form, and the user's name is the only format
            // argument.
            context.resources.getQuantityString(com.obledex.app.feature.legacy.R.plurals.elo_plus_tickets_jewels_earned_message,state.count, state.user.username)
        } else {
            context.resources.getString(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_message, state.user.username)
        }
        description.visibility = View.GONE
        button.text = if (state.asset == Asset.Jewel) {
            // Here state.count only chooses the plural form; no format arguments are passed.
            context.resources.getQuantityString(com.obledex.app.feature.legacy.R.plurals.elo_plus_tickets_jewels_earned_button, state.count)
        } else {
            context.resources.getString(com.obledex.app.feature.legacy.R.string.elo_plus_tickets_ticket_earned_button)
        }
        harry.animationView.scripts = HarrysOnboardingAnimationScript.Happy.scripts(Random.nextInt(4))

        renderCollectTicketsButton()

        button.makeDefault()
    }

    /**
     * Each call makes a new, unattached badge labelled with the ticket string; the caller adds it
     * to a parent and to badges.
     */
    private fun ticketBadgeView(): EloPlusBadgeView {
        return EloPlusBadgeView(context).apply {
            setText(com.obledex.app.feature.legacy.R.string.elo_plus_ticket)
        }
    }

    /**
     * The gem drawable is set first, and then the loader is asked to load the shop asset into the
     * same image view.
     */
    private fun jewelsView(): ImageView {
        return imageView {
            setImageResource(com.obledex.app.feature.legacy.R.drawable.icon_gem)
            imageLoader.load(context, AssetUris.create("tournament/shop1.webp")) {
                target(this@imageView)
            }
        }
    }

}
