/*
 * Renders one player on a game card: avatar, name, status icon, a timeout countdown pill and an
 * optional new-player badge, driven by a GameCardPlayer model. Each watch re-renders only the
 * parts whose compared fields changed. The first watch wraps every model in a ViewModel and feeds
 * it to a second watcher, which animates the visibility of name, badge, icon, avatar and timeout.
 * The countdown re-renders itself every 30 seconds through a coroutine on the lifecycle owner's
 * scope. A looping pulse runs while under two hours remain. Online status comes from an external
 * map keyed by user id.
 */
package com.obledex.app.game.gamecard.view

import com.obledex.app.core.business.user.OnlineStatus
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.lifecycle.coroutineScope
import com.obledex.app.core.android.toColorStateList
import com.obledex.app.core.android.animation.Interpolators
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.bottomToBottomOf
import com.obledex.app.core.android.view.setDrawableStart
import com.obledex.app.core.android.view.isVisible
import com.obledex.app.core.android.widget.user.newOnEloBadge
import com.obledex.app.core.business.game.model.avatarUrl
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.mvi.byRef
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.withAlpha
import com.obledex.app.game.R
import com.obledex.app.game.databinding.GameCardPlayerBinding
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.obledex.app.core.android.widget.DataBindingModelView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import splitties.views.dsl.constraintlayout.lParams

/**
 * Compares only the status subclass, so two Online values with different contents count as the
 * same and the badge is not redrawn. Two nulls count as the same.
 */
private fun OnlineStatus?.isStateTheSame(other: OnlineStatus?) = when {
    this == null && other == null -> true
    this == null || other == null -> false
    else -> this::class == other::class
}

internal class GameCardPlayerView @JvmOverloads constructor(
	context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : DataBindingModelView<GameCardPlayer, GameCardPlayerBinding>(
	context, attrs, defStyleAttr
) {
	var onlineStatus: Map<String, OnlineStatus>? = null
		set(value) {
			// Assigning the same map instance again does nothing, so the map is not read again.
			if (field === value) return
			field = value
			updateOnlineStatus(watcher.currentModel?.userId, value)
		}

	/**
	 * Read only when the experience-level watch fires, so changing it takes effect on the next
	 * change of user or level.
	 */
	var showPlayerBadge: Boolean = true

	val avatar : ImageView
		get() = binding.avatar

	private var userOnlineStatus: OnlineStatus? = null
	private var playerBadge: View? = null
	private var timeoutJob: Job? = null
	/**
	 * Only the top corners are rounded, with a radius of 20dp converted to pixels.
	 */
	private val timeoutBackground = MaterialShapeDrawable().apply {
		val radius = context.resources.displayMetrics.density * 20f
		shapeAppearanceModel = ShapeAppearanceModel.Builder()
			.setTopLeftCornerSize(radius)
			.setTopRightCornerSize(radius)
			.build()
	}
	/**
	 * Pulses the countdown's scale 1 → 1.1 → 1 once per second and repeats until end() is called.
	 */
	private val timeoutAnimation = ValueAnimator.ofFloat(1f, 1.1f, 1f).apply {
		repeatCount = ValueAnimator.INFINITE
		repeatMode = ValueAnimator.RESTART
		duration = 1000
		interpolator = Interpolators.EASE_IN_EASE_OUT
		addUpdateListener {
			val value = it.animatedValue as Float
			binding.timeout.scaleX = value
			binding.timeout.scaleY = value
		}
	}

	data class ViewModel(
		val isHidden: Boolean = false,
		val duration: Long,
		val model: GameCardPlayer,
	)

	override val watcher: ModelWatcher<GameCardPlayer> = ModelWatcher.Builder<GameCardPlayer>().apply {
		/**
		 * Compared by reference, so every new model pushes a ViewModel that keeps the current
		 * isHidden and duration, defaulting to false and 300.
		 */
		watch({ it }, byRef()) { state ->
			viewModelWatcher(ViewModel(
				isHidden = viewModelWatcher.currentModel?.isHidden ?: false,
				duration = viewModelWatcher.currentModel?.duration ?: 300,
				model = state,
			))
		}
		watch(
			{ it }, { s1, s2 -> s1.avatarURL != s2.avatarURL || s1.player.type != s2.player.type }
		) { state ->
			imageLoader.renderAvatar(binding.avatar, state.player.avatarUrl(state.user))
		}
		watch(
			{ it }, { s1, s2 -> s1.username != s2.username || s1.type != s2.type || s1.active != s2.active }
		) { state ->
			binding.username.text =
				if (state.type == PlayerType.Random && state.active)
					context.getString(R.string.game_card_player_searching)
				else
					state.username
		}
		watch({ it }, { s1, s2 -> s1.quit != s2.quit || s1.isTimeout != s2.isTimeout }) { state ->
			renderIcon(state)
		}
		watch(GameCardPlayer::active) { state ->
			binding.avatar.setActive(state)
		}
		watch(GameCardPlayer::color) { color: Int ->
			binding.avatar.borderColor = color
		}
		watch(GameCardPlayer::index) { index: Int ->
			binding.avatar.index = index
		}
		watch({ it }, { s1, s2 -> s1.timeoutDate != s2.timeoutDate || s1.type != s2.type }) { state ->
			renderTimeout(state)
		}
		/**
		 * The boolean is computed against the current clock, and the pulse is started or ended
		 * from it.
		 */
		watch({ showTimeoutAnimation(it, EloClock.currentTimeMillis()) }) { state ->
			when (state) {
				true -> timeoutAnimation.start()
				false -> timeoutAnimation.end()
			}
		}
		watch(
			{ it },
			{ s1, s2 ->
				s1.active != s2.active
					|| s1.type != s2.type
					|| s1.match?.finished != s2.match?.finished
			}
		) { state ->
			binding.avatar.enableAvatarRotation(state.active && (state.type == PlayerType.Random) && state.match?.finished != true)
		}
		watch(GameCardPlayer::userId) {
			updateOnlineStatus(it, onlineStatus)
		}
		watch({ it }, { s1, s2 -> s1.user?.experienceLevel != s2.user?.experienceLevel || s1.userId != s2.userId }) { state ->
			val experienceLevel = state.user?.experienceLevel
			// The badge is shown only for Rookie or Newbie users who are not the acting user.
			if ((experienceLevel == UserExperienceLevel.Rookie || experienceLevel == UserExperienceLevel.Newbie)
				&& state.actorUser.userId != state.userId
				&& showPlayerBadge
			) {
				// The guard keeps a single badge: it is created once and reused until the else
				// branch removes it.
				if (playerBadge == null) {
					val badge = newOnEloBadge(spacings = spacings, colorScheme = colorScheme)
					addView(badge, lParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT) {
						startToStart = ConstraintLayout.LayoutParams.PARENT_ID
						endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
						bottomToBottomOf(binding.avatar)
					})
					playerBadge = badge
				}
			} else {
				playerBadge?.let {
					removeView(it)
					playerBadge = null
				}
			}
		}
	}.build()

	/**
	 * Stops the pending avatar load, the pulse and the refresh job, and drops the job reference.
	 */
	override fun onModelCleared() {
		imageLoader.clear(binding.avatar)
		timeoutAnimation.end()
		timeoutJob?.cancel()
		timeoutJob = null
	}

	private val viewModelWatcher = ModelWatcher.Builder<ViewModel>().apply {
		watch(
			{ it },
			{ s1, s2 ->
				s1.model.isTimeout != s2.model.isTimeout
					|| s1.model.quit != s2.model.quit
					|| s1.isHidden != s2.isHidden
			}
		) { state ->
			val visibilityUsername = if (state.isHidden || state.model.quit || state.model.isTimeout) View.GONE else View.VISIBLE
			// The icon shows exactly when the name is hidden for quitting or timing out, so one
			// replaces the other. Hidden hides both.
			val visibilityIcon = if (state.isHidden || !state.model.quit && !state.model.isTimeout) View.GONE else View.VISIBLE
			val visibilityTimeout = if (state.isHidden || state.model.timeoutDate == null) View.GONE else View.VISIBLE
			// Hiding turns rotation off. Only the rotation watch turns it back on.
			if (state.isHidden) {
				binding.avatar.enableAvatarRotation(false)
			}
			binding.username.animateVisibility(
				visibilityUsername,
				state.duration
			)
			playerBadge?.animateVisibility(
				visibilityUsername,
				state.duration,
			)
			binding.icon.animateVisibility(
				visibilityIcon,
				state.duration
			)
			binding.avatar.animateVisibility(
				View.VISIBLE,
				state.duration
			)
			binding.timeout.animateVisibility(
				visibilityTimeout,
				state.duration
			)
		}
	}.build()

	override fun onInitBinding(binding: GameCardPlayerBinding) {
		binding.gameCardPlayer.clipChildren = false

		binding.avatar.apply {
			// Does nothing when no viewModel is bound. Otherwise the viewModel is passed to its
			// own onClicked.
			setOnClickListener { viewModel?.let { it.onClicked.invoke(it) } }
		}

		binding.username.apply {
			setTextColor(Color.WHITE)
			compoundDrawablePadding = (3 * this@GameCardPlayerView.context.resources.displayMetrics.density).toInt()
		}

		binding.icon.apply {
			imageTintList = Color.WHITE.toColorStateList()
		}

		binding.timeout.apply {
			background = timeoutBackground
		}
	}

	/**
	 * Example: a timeoutDate 90 minutes ahead gives hours 1 and minutes 30, drawn bold in the
	 * warning colour. At 13 hours it gives hours 13, so the pill is hidden and the method returns
	 * before a refresh is scheduled.
	 */
	private fun renderTimeout(state: GameCardPlayer) {
		val timeoutJob = timeoutJob
		// Cancels the previous refresh so that only one countdown job is pending.
		timeoutJob?.cancel()
		this.timeoutJob = null
		val timeoutDate = state.timeoutDate
		// Dates in the past and Random players always hide the pill.
		if (
			timeoutDate != null &&
			EloClock.currentTimeMillis() <= timeoutDate &&
			state.type != PlayerType.Random
		) {
			// Integer division truncates, so 59.9 remaining minutes shows as 0 hours 59 minutes.
			val remainingMinutes = (timeoutDate - EloClock.currentTimeMillis()) / DateUtils.MINUTE_IN_MILLIS
			val hours = remainingMinutes / 60
			if (hours > 12) {
				binding.timeout.isVisible = false
				return
			} else {
				val minutes = remainingMinutes % 60
				binding.timeout.isVisible = true
				binding.timeout.text = buildSpannedString {
					val message = context.getString(
						R.string.game_card_player_timeout,
						if (remainingMinutes < 0) 0 else hours,
						if (remainingMinutes < 0) 0 else minutes,
					)
					// Under two hours the text is bold and in the warning colour. Otherwise it
					// uses the player's colour, with the pill's background at 20% alpha of the
					// same colour.
					if (hours < 2) {
						bold {
							append(message)
						}
					} else {
						append(message)
					}
				}
				if (hours < 2) {
					binding.timeout.setTextColor(colorScheme.warningColor2)
					timeoutBackground.fillColor =
						colorScheme.warningColor2.withAlpha(0.2f).toColorStateList()
				} else {
					binding.timeout.setTextColor(state.color)
					timeoutBackground.fillColor = state.color.withAlpha(0.2f).toColorStateList()
				}
			}
			// Refresh the countdown every 30 seconds while resumed
			this.timeoutJob = lifecycleOwner?.lifecycle?.coroutineScope?.launchWhenResumed {
				// Re-renders from the same captured state after 30 seconds, and that call
				// schedules the next refresh. Without a lifecycle owner no job is created.
				delay(30_000)
				renderTimeout(state)
			}
		} else {
			binding.timeout.isVisible = false
		}
	}

	private fun renderIcon(model: GameCardPlayer) {
		if (model.isTimeout) {
			binding.icon.setImageResource(R.drawable.icon_timeout)
		} else if (model.quit) {
			binding.icon.setImageResource(R.drawable.icon_close)
		} else {
			binding.icon.setImageDrawable(null)
		}
	}

	/**
	 * A null or past timeoutDate gives false. Otherwise the result is true under two hours: 1h59m
	 * gives true, exactly 2h gives false.
	 */
	private fun showTimeoutAnimation(
		model: GameCardPlayer, currentDate: Long
	) = model.timeoutDate?.let { timeOutDate ->
		val remainingMillis = timeOutDate - currentDate
		if (remainingMillis < 0) {
			false
		} else remainingMillis < 2 * DateUtils.HOUR_IN_MILLIS
	} ?: false

	private fun updateOnlineStatus(
		userId: String?,
		onlineStatus: Map<String, OnlineStatus>?,
	) {
		// A null map or a user id missing from it gives a null status.
		val newOnlineStatus = onlineStatus?.get(userId)
		// If the status kind is unchanged, the new value is only stored and the drawable is left
		// as it is.
		if (userOnlineStatus.isStateTheSame(newOnlineStatus)) {
			userOnlineStatus = newOnlineStatus
			return
		}
		// Online gets a badge in the online colour, Active one in the warning colour, anything
		// else no badge. The padding is 8dp.
		binding.username.setDrawableStart(
			drawableProvider = if (newOnlineStatus is OnlineStatus.Online) {
				OnlineBadgeDrawable(context.resources.displayMetrics.density * 1f).apply {
					setTintList(colorScheme.onlineColorSL)
				}
			} else if (newOnlineStatus is OnlineStatus.Active) {
				OnlineBadgeDrawable(context.resources.displayMetrics.density * 1f).apply {
					setTintList(colorScheme.warningColorSL)
				}
			} else {
				null
			},
			compoundDrawablePadding = (8 * context.resources.displayMetrics.density).toInt()
		)
	}
}
