/*
 * Shows the players of a game card as avatar views inside a ConstraintLayout and, when there are
 * exactly two players, two Lottie layers between them: a connecting line and a pulse. Setting
 * model drives everything. A change in player count rebuilds the views, either as two chained
 * avatars with the animation layers or as a freely positioned set with the layers removed. An
 * unchanged count rebinds players in place, recolours the layers and picks a pulse direction. The
 * connection property chooses which named Lottie scripts play, cardState pauses or resumes both
 * layers, and isShowingResults hides them; the asset load runs on Dispatchers.IO and switches to
 * Dispatchers.Main before touching the layers.
 */
package com.obledex.app.game.gamecard.view

import android.animation.ArgbEvaluator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.CHAIN_PACKED
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.obledex.app.core.ColorUtils
import com.obledex.app.core.android.animation.doOnEnd
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.core.android.view.obtainStyledAttributes
import com.obledex.app.core.android.widget.ToolTipView
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.components.lottie.LottieAnimationManager
import com.obledex.app.core.components.lottie.model.LottieAnimation
import com.obledex.app.core.components.lottie.view.LottieAnimationView
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.dpToPx
import com.obledex.app.game.R
import com.obledex.app.game.databinding.GameCardPlayerBinding
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.AvatarPosition
import com.obledex.app.game.gamecard.model.AvatarPositionMode
import com.obledex.app.game.gamecard.model.AvatarPositioner
import com.obledex.app.game.gamecard.model.GameCardPlayer
import com.obledex.app.game.playerconnection.PlayerConnection
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import splitties.resources.color
import splitties.views.existingOrNewId
import splitties.views.textAppearance

/**
 * Implements KoinComponent so the Lottie manager can be fetched with get(). Implements
 * LifecycleOwnerAware so a host can supply the lifecycleOwner whose coroutine scope runs the asset
 * load and which is passed to every player binding.
 */
class GameCardPlayersView @kotlin.jvm.JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    KoinComponent, LifecycleOwnerAware {

    private val logger: Logger = EloLogger()

    private val inflater = LayoutInflater.from(context)

    /**
     * Bindings in display order; 6 is only the initial capacity and the list can grow.
     * removePlayer drops an entry at once even though its view is removed only after the fade-out.
     */
    private val _playerBindings = ArrayList<GameCardPlayerBinding>(6)
    val playerBindings: List<GameCardPlayerBinding> = _playerBindings

    /**
     * 12dp in pixels, truncated; for example a density of 2.0 gives 24px.
     */
    private var avatarTopMargin = (12 * context.resources.displayMetrics.density).toInt()

    /**
     * Built at the end of init, after the styled attributes are read, so it receives the styled
     * maxDistance.
     */
    private val avatarPositioner: AvatarPositioner

    /**
     * Read once in init and passed to avatarPositioner by value, so changing it later does not
     * move avatars.
     */
    var maxDistance = (24 * context.resources.displayMetrics.density).toInt()

    var maxOverlap = 0.65f

    /**
     * Set only by createTwoPlayers and nulled only by removeConnectingLine; clear() detaches both
     * layers from the view but keeps these references.
     */
    private var pulse: LottieAnimationView? = null
    private var connectingLine: LottieAnimationView? = null

    /**
     * Holds the coroutine that loads the connecting-line asset; clear and removeConnectingLine
     * assign null to it.
     */
    private var connectingLineJob: Job? by AutoCancelJobDelegate()

    /**
     * The identity check means an equal but new state object still runs the update. Example: going
     * from 2 to 3 players takes the createPlayers path and removes the layers; going from 2 to 2
     * players with a new lastMove takes updatePlayers and updatePulse.
     */
    var model: GameCardState? = null
        set(value) {
            if (field === value) return
            val oldPlayers = field?.players
            val newPlayers = value?.players
            // A null-to-list change counts as a size change, so the first non-null model always
            // builds views.
            val sizeChanged = field?.players?.size != value?.players?.size

            // Assigned before any rebuild, so the onAnimationLoaded callbacks and onSizeChanged
            // read the new state through model.
            field = value

            value?.let { state ->
                newPlayers?.let { players ->
                    if (sizeChanged) {
                        // Only exactly two players get the side-by-side chain and the connecting
                        // animations.
                        if (players.size == 2) {
                            createTwoPlayers(players)
                            updateConnectingLine(players)
                        } else {
                            createPlayers(state)
                            removeConnectingLine()
                        }
                    } else {
                        updatePlayers(state, players)
                        // Recolouring happens only when one of the first two colours differs and
                        // the list has two players.
                        if (playerColorsChanged(oldPlayers, players)) {
                            connectingLine?.let { updateConnectingLineColors(it, it.composition, players) }
                            pulse?.let { updatePulseColors(it, it.composition, players) }
                        }
                        updatePulse(oldPlayers, players)
                    }
                }
            } ?: clear()
        }

    var onlineStatus: Map<String, OnlineStatus>? = null
        set(value) {
            if (field === value) return
            field = value
            // Only existing player views are updated here; players created later receive the value
            // in initPlayer.
            playerBindings.forEach { it.gameCardPlayer.setOnlineStatus(value) }
        }

    private val argbEvaluator = ArgbEvaluator()

    var connection: PlayerConnection? = null
        set(value) {
            // updateConnection runs before field is overwritten so the old and new steps can be
            // compared.
            if (field === value) return
            updateConnection(field, value)
            field = value
        }
    private var toolTipView: ToolTipView? = null

    var cardState: CardState? = null
        set(value) {
            // Uses equality, unlike the identity checks on model and connection.
            if (field == value) return
            field = value
            updateAnimationRunningState(value)
        }

    override var lifecycleOwner: LifecycleOwner? = null

    /**
     * 90dp by default. createTwoPlayers restores defaultPlayerWidth, and createPlayers shrinks
     * this to the avatar size; the collapsed x-offset and the centre margins read it.
     */
    private var playerWidth = context.dpToPx(90f)
    private var defaultPlayerWidth: Int = playerWidth

    var marker: Marker? = null

    /**
     * While true, both layers and the tooltip are hidden, and updatePosition leaves avatars where
     * they are.
     */
    var isShowingResults: Boolean = false
        set(value) {
            if (field == value) return
            field = value

            val visibility = when (value) {
                true -> INVISIBLE
                else -> VISIBLE
            }
            connectingLine?.animateVisibility(visibility)
            pulse?.animateVisibility(visibility)

            if (value) {
                hideConnectionToolTip()
            }
        }

    init {
        setChildrenDrawingOrderEnabled(true)
        // Children are not clipped, so avatars translated or scaled by updatePosition can draw
        // past this view's bounds.
        setClipChildren(false)

        playerWidth = context.dpToPx(90f)
        defaultPlayerWidth = playerWidth
        attrs?.obtainStyledAttributes(context, R.styleable.GameCardPlayersView, defStyleAttr)?.let {
            maxDistance = it.getDimensionPixelSize(R.styleable.GameCardPlayersView_maxDistance, maxDistance)
            maxOverlap = it.getFloat(R.styleable.GameCardPlayersView_maxOverlap, maxOverlap)
            // Falls back to 90dp when the attribute is missing.
            playerWidth = it.getDimensionPixelSize(R.styleable.GameCardPlayersView_avatarWidth, context.dpToPx(90f))
            defaultPlayerWidth = playerWidth
        }

        val avatarSize = context.resources.getDimensionPixelSize(R.dimen.game_card_player_avatar_size)
        avatarPositioner = AvatarPositioner(
            avatarSize,
            maxDistance,
            (8 * context.resources.displayMetrics.density).toInt()
        )
    }

    private fun updateAnimationRunningState(value: CardState?) {
        // Example: Active or Full plays both layers; null or any other state pauses them.
        val paused = !(value == CardState.Active ||
                value == CardState.Full)
        connectingLine?.setPause(paused)
        pulse?.setPause(paused)
    }

    /**
     * Bindings are unbound before the views are removed. Running view animations are cancelled,
     * then every child is removed, including the Lottie layers and the tooltip.
     */
    private fun clear() {
        connectingLineJob = null
        connectingLine?.setAnimation(null as LottieAnimation?)
        pulse?.setAnimation(null as LottieAnimation?)

        _playerBindings.forEach {
            it.viewModel = null
            it.executePendingBindings()
        }
        repeat(childCount) { index -> getChildAt(index)?.animate()?.cancel() }
        removeAllViews()
        _playerBindings.clear()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only width matters because avatar positions depend on the container width.
        // updateAvatarPositions returns early while the width is 0, so this call positions the
        // avatars after the first layout.
        if (w != oldw) {
            model?.let { updateAvatarPositions(it) }
        }
    }

    /**
     * Requires at least two players; the model setter calls it only when there are exactly two.
     */
    private fun createTwoPlayers(players: List<GameCardPlayer>) {
        // Copied with toList first because removePlayer mutates _playerBindings during the loop.
        _playerBindings.takeIf { it.isNotEmpty() }?.toList()?.forEach(::removePlayer)
        if (players.isNotEmpty()) {
            playerWidth = defaultPlayerWidth

            val leftPlayerBinding =
                GameCardPlayerBinding.inflate(inflater, this@GameCardPlayersView, false)
            leftPlayerBinding.root.id = R.id.player_1
            leftPlayerBinding.gameCardPlayer.setShowPlayerBadge(true)

            val rightPlayerBinding =
                GameCardPlayerBinding.inflate(inflater, this@GameCardPlayersView, false)
            rightPlayerBinding.root.id = R.id.player_2
            rightPlayerBinding.gameCardPlayer.setShowPlayerBadge(true)

            initPlayer(leftPlayerBinding, players[0])
            initPlayer(rightPlayerBinding, players[1])

            // The left and right avatars form a packed horizontal chain centred in the parent,
            // with a 2dp gap on each side of the join.
            ConstraintLayout.LayoutParams(playerWidth, WRAP_CONTENT).apply {
                topToTop = PARENT_ID
                topMargin = avatarTopMargin
                marginStart = marginStart
                startToStart = PARENT_ID
                marginEnd = (2 * context.resources.displayMetrics.density).toInt()
                endToStart = rightPlayerBinding.root.existingOrNewId
                horizontalChainStyle = CHAIN_PACKED
                validate()
                addView(leftPlayerBinding.root, this)
            }
            ConstraintLayout.LayoutParams(playerWidth, WRAP_CONTENT).apply {
                topToTop = PARENT_ID
                topMargin = avatarTopMargin
                marginStart = (2 * context.resources.displayMetrics.density).toInt()
                startToEnd = leftPlayerBinding.root.existingOrNewId
                marginEnd = marginEnd
                endToEnd = PARENT_ID
                validate()
                addView(rightPlayerBinding.root, this)
            }

            // Both layers start invisible with autoplay on; updateConnection, updatePulse and
            // isShowingResults change their visibility later.
            val connectingLineLayer1 = LottieAnimationView(context).apply {
                id = R.id.connecting_line_ltr
                visibility = INVISIBLE
                isAutoPlay = true
            }

            val pulseLtr = LottieAnimationView(context).apply {
                id = R.id.pulse_ltr
                visibility = INVISIBLE
                isAutoPlay = true
            }

            // Example: a playerWidth of 180px gives 90px margins, so the layers span from the
            // centre of the left avatar to the centre of the right one.
            val offsetCenterMargin = (playerWidth * .5f).roundToInt()
            val avatarSize = context.resources.getDimensionPixelSize(R.dimen.game_card_player_avatar_size)
            // The height equals the avatar size and the top is 16dp below the left avatar's top.
            // Each layer gets its own copy of these LayoutParams.
            ConstraintLayout.LayoutParams(0, avatarSize).apply {
                startToStart = leftPlayerBinding.root.existingOrNewId
                marginStart = offsetCenterMargin
                endToEnd = rightPlayerBinding.root.existingOrNewId
                marginEnd = offsetCenterMargin
                topToTop = leftPlayerBinding.root.existingOrNewId
                topMargin = (16 * context.resources.displayMetrics.density).toInt()
                validate()
                addView(connectingLineLayer1, ConstraintLayout.LayoutParams(this))
                addView(pulseLtr, ConstraintLayout.LayoutParams(this))
            }

            this.connectingLine = connectingLineLayer1
            this.pulse = pulseLtr

            // Applies the current cardState so the new layers start paused when the card is not
            // Active or Full.
            updateAnimationRunningState(cardState)
        }
    }

    private fun removeConnectingLine() {
        connectingLine?.let {
            removeView(it)
            it.setAnimation(null as LottieAnimation?)
            connectingLine = null
        }
        pulse?.let {
            removeView(it)
            it.setAnimation(null as LottieAnimation?)
            pulse = null
        }
        // Also drops the load job so a later load callback has no layers to configure.
        connectingLineJob = null
        hideConnectionToolTip()
    }

    private fun updateConnectingLine(players: List<GameCardPlayer>) {
        // Does nothing unless createTwoPlayers has created both layers.
        val connectingLineLayer1 = connectingLine ?: return

        pulse?.let { updateConnectingLine(connectingLineLayer1, it) }
    }

    private fun updateConnectingLine(
        connectingLineLayer1: LottieAnimationView,
        pulseLtr: LottieAnimationView
    ) {
        // No job starts when lifecycleOwner is null, and the layers then stay without an
        // animation.
        connectingLineJob = lifecycleOwner?.lifecycle?.coroutineScope?.launch(Dispatchers.IO) {
            val fetchStart = EloClock.currentTimeMillis()

            val manager = get<LottieAnimationManager>()
            // A null result ends the coroutine and leaves both layers empty.
            val source = manager.loadFromAssets(
                "connecting_line_description.json",
                "connecting_line.json"
            ) ?: return@launch
            val animation = source.copy("connecting_line")

            val fetchElapsed = EloClock.currentTimeMillis() - fetchStart

            // Colour callbacks are registered before setAnimation so colours apply as each
            // composition loads. They read model at load time, so they use the current players
            // rather than those at launch.
            connectingLineLayer1.setOnAnimationLoaded { composition ->
                val playersNotNull = model?.players ?: return@setOnAnimationLoaded
                updateConnectingLineColors(connectingLineLayer1, composition, playersNotNull)
            }
            pulseLtr.setOnAnimationLoaded { composition ->
                val playersNotNull = model?.players ?: return@setOnAnimationLoaded
                updatePulseColors(pulseLtr, composition, playersNotNull)
            }
            withContext(Dispatchers.Main) {
                connectingLineLayer1.setAnimation(animation)
                pulseLtr.setAnimation(animation)
                // Replays the current connection with old and new equal; the steps match, so it
                // proceeds only because a fresh layer has null scripts.
                connection?.let { updateConnection(it, it) }
            }
        }
    }

    private fun createPlayers(state: GameCardState) {
        val players = state.players
        // Diffs by player id. Example: bindings A, B, C and players A, C, D fade out B, create D,
        // and keep A and C.
        val bindingsToRemove = _playerBindings.filter { binding ->
            players.none { it.id == binding.viewModel?.id }
        }
        val playersToCreate = players.filterNot { player ->
            _playerBindings.any { it.viewModel?.id == player.id }
        }
        bindingsToRemove.forEach(::removePlayer)

        // With an empty player list only the removals happen.
        if (state.players.isNotEmpty()) {
            val minPlayerWidth = context.resources.getDimensionPixelSize(R.dimen.game_card_player_avatar_size)
            playerWidth = minPlayerWidth
            playersToCreate.forEach { player ->
                val layoutParams = ConstraintLayout.LayoutParams(minPlayerWidth, WRAP_CONTENT).apply {
                    startToStart = PARENT_ID
                    topToTop = PARENT_ID
                    topMargin = avatarTopMargin
                }
                GameCardPlayerBinding.inflate(inflater, this@GameCardPlayersView, false)
                    .apply {
                        gameCardPlayer.setShowPlayerBadge(false)
                        initPlayer(this, player)
                        addView(root, layoutParams)
                    }
            }
            // Every remaining binding, including any kept from a two-player chain, has its chain
            // constraints cleared and its width shrunk, so updatePosition can place it by
            // translation alone.
            _playerBindings.forEach {
                val view = it.root
                val params = view.layoutParams as ConstraintLayout.LayoutParams

                params.startToStart = PARENT_ID
                params.topToTop = PARENT_ID
                // -1 is ConstraintLayout's unset value.
                params.startToEnd = -1
                params.endToEnd = -1
                params.endToStart = -1
                params.topMargin = avatarTopMargin
                params.width = minPlayerWidth

                view.layoutParams = params

                val vm = it.viewModel
                val player = vm?.let { v -> players.firstOrNull { p -> p.id == v.id } }
                // Rebinds a kept player only when its content differs.
                if (vm != null && player != null && !player.isContentTheSame(vm)) {
                    it.viewModel = player
                    it.executePendingBindings()
                }
            }

            if (playersToCreate.isNotEmpty() || bindingsToRemove.isNotEmpty()) {
                if (_playerBindings.size > 1) {
                    // Sorting runs only when membership changed; a binding with a null viewModel
                    // index sorts first.
                    _playerBindings.sortBy { it.viewModel?.index }
                }
            }

            updateAvatarPositions(state)
        }
    }

    private fun updateAvatarPositions(state: GameCardState) {
        // Two or fewer players are laid out by the chain, so no positions are computed for them.
        if (state.players.size <= 2) return

        val containerWidth = width
        if (containerWidth <= 0) return

        val positions = avatarPositioner.calculateAvatarPositions(state, containerWidth)

        // Each binding is matched to its player by id; unmatched bindings are skipped.
        playerBindings.forEach { playerBinding ->
            val vm = playerBinding.viewModel ?: return@forEach
            val player = state.players.find { it.id == vm.id } ?: return@forEach
            updatePosition(positions, player, playerBinding.gameCardPlayer)
        }
    }

    private fun updatePlayers(state: GameCardState, players: List<GameCardPlayer>) {
        if (state.players.isEmpty()) return

        _playerBindings.forEach { playerBinding ->
            val vm = playerBinding.viewModel ?: return@forEach
            // Matches by id first and then by index, so a seat whose player id changed still
            // updates its existing view.
            val player = players.firstOrNull { it.id == vm.id }
                ?: players.firstOrNull { it.index == vm.index }
                ?: return@forEach

            if (player.isContentTheSame(vm)) return@forEach

            playerBinding.viewModel = player
            playerBinding.executePendingBindings()
        }

        updateAvatarPositions(state)
    }

    private fun removePlayer(binding: GameCardPlayerBinding) {
        // Removed from the list immediately so later diffs ignore it; the view itself leaves after
        // the fade reaches 0.
        _playerBindings.removeAll { it === binding }
        binding.root.animate().alpha(0f)
            .doOnEnd {
                removeView(binding.root)
                binding.viewModel = null
                binding.executePendingBindings()
            }
    }

    /**
     * The view fades in from alpha 0, and the binding is appended to the end of the list.
     */
    private fun initPlayer(binding: GameCardPlayerBinding, player: GameCardPlayer) {
        binding.lifecycleOwner = lifecycleOwner
        binding.viewModel = player
        binding.executePendingBindings()
        binding.gameCardPlayer.setOnlineStatus(onlineStatus)
        binding.root.apply {
            alpha = 0f
            animate().alpha(1f)
        }

        _playerBindings.add(binding)
    }

    /**
     * Returns false when positions has no entry for the player's index, and true otherwise,
     * including while results are shown and nothing moves.
     */
    private fun updatePosition(
        positions: List<AvatarPosition>,
        player: GameCardPlayer,
        playerView: GameCardPlayerView
    ): Boolean {
        val position = positions.find { it.index == player.index } ?: return false

        if (isShowingResults) return true

        val scale = when (position.positionMode) {
            AvatarPositionMode.COLLAPSED -> 0.5f
            else -> 1.0f
        }
        // Example: with playerWidth 60 and xPosition 100, a collapsed avatar is placed at 85.
        val xPosition = when (position.positionMode) {
            // Moving left to compensate due to scaling
            AvatarPositionMode.COLLAPSED -> position.xPosition - (playerWidth * 0.25f)
            else -> position.xPosition
        }
        // Example: index 0 gets z 6 and index 3 gets z 3, so lower-index avatars sit above later
        // ones.
        val z = 6 - player.index.toFloat()

        playerView.animate()
            .translationX(xPosition)
            .translationY(0f)
            .z(z)
            .scaleX(scale)
            .scaleY(scale)
            .start()

        return true
    }

    private fun playerColorsChanged(oldPlayers: List<GameCardPlayer>?, newPlayers: List<GameCardPlayer>): Boolean {
        // Example: old colours red and blue with new red and green give true. A null old list also
        // gives true, and any new list whose size is not 2 gives false.
        return newPlayers.size == 2 &&
                (oldPlayers?.getOrNull(0)?.color != newPlayers.getOrNull(0)?.color ||
                        oldPlayers?.getOrNull(1)?.color != newPlayers.getOrNull(1)?.color)
    }

    /**
     * Needs both layers. A null connection fades both out and clears their scripts. Otherwise the
     * line restarts only when the old connection is null, the step changed, or the line has no
     * scripts yet; a repeated call with the same step does nothing.
     */
    internal fun updateConnection(
        oldConnection: PlayerConnection?,
        newConnection: PlayerConnection?
    ) {
        val connectingLineLayer1 = connectingLine ?: return
        val pulseLayer1 = pulse ?: return

        // Only react once both animations have been loaded
        if (connectingLineLayer1.animation != null && pulseLayer1.animation != null) {
            if (newConnection == null) {
                connectingLineLayer1.animateVisibility(
                    INVISIBLE
                ) { connectingLineLayer1.scripts = null }
                pulseLayer1.animateVisibility(
                    INVISIBLE
                ) { pulseLayer1.scripts = null }

                hideConnectionToolTip()
            } else if (oldConnection == null ||
                oldConnection.step != newConnection.step || connectingLineLayer1.scripts == null
            ) {
                connectingLineLayer1.animateVisibility(VISIBLE)
                updateStep(oldConnection, newConnection, connectingLineLayer1)
            }
        }
    }

    /**
     * Examples: old 0 to new 0 keeps the scripts; old 2 to new 0 gives disappear; old 0 to new 1
     * gives appear and level1; old null to new 1 gives only level1; old 1 to new 3 gives
     * upgrade1to3 and level3; old 2 to new 1 gives level1.
     */
    private fun updateStep(
        oldConnection: PlayerConnection?,
        newConnection: PlayerConnection,
        connectingLineLayer1: LottieAnimationView
    ) {
        if (newConnection.step == 0) {
            if (oldConnection == null || oldConnection.step == 0) return
            connectingLineLayer1.scripts = listOf("disappear")
        } else if (newConnection.step == 1 && oldConnection?.step == 0) {
            // Play both the appear and level animations
            connectingLineLayer1.scripts = listOf("appear", "level${newConnection.step}")
        } else if (oldConnection != null && newConnection.step > oldConnection.step) {
            connectingLineLayer1.scripts =
                listOf(
                    "upgrade${oldConnection.step}to${newConnection.step}",
                    "level${newConnection.step}"
                )
        } else {
            connectingLineLayer1.scripts =
                listOf("level${newConnection.step}")
        }
    }

    private fun updatePulse(
        oldPlayers: List<GameCardPlayer>?,
        newPlayers: List<GameCardPlayer>
    ) {
        // Needs the previous players to detect a new move.
        oldPlayers ?: return

        // Skipped unless there are exactly two players and a connection whose step is above 0.
        if (newPlayers.size != 2 || (connection?.step ?: 0) == 0) return

        pulse?.let { pulseLayer1 ->
            pulseLayer1.animateVisibility(VISIBLE)

            if (pulseLayer1.scripts?.contains("upgrade") == true && pulseLayer1.isAnimating) return

            // A missing lastMove counts as -1. If the left player's move index advanced, the pulse
            // runs left to right and the right player is not checked. Example: left goes from 3 to
            // 4, so pulse_ltr plays. If neither side advanced, the layer is still shown but its
            // scripts are unchanged.
            val leftPlayerIndex = newPlayers[0].lastMove?.index ?: -1
            val oldLeftPlayerIndex = oldPlayers[0].lastMove?.index ?: -1
            if (leftPlayerIndex > oldLeftPlayerIndex) {
                pulseLayer1.scripts = listOf("pulse_ltr")
            } else {
                val rightPlayerIndex = newPlayers[1].lastMove?.index ?: -1
                val oldRightPlayerIndex = oldPlayers[1].lastMove?.index ?: -1
                if (rightPlayerIndex > oldRightPlayerIndex) {
                    pulseLayer1.scripts = listOf("pulse_rtl")
                }
            }
        }
    }

    private fun showConnectionTooltip(
        connectingLine: LottieAnimationView
    ) {
        // Reads the first two bindings, so at least two players must be present.
        val player1 = playerBindings[0].root
        val player2 = playerBindings[1].root
        showConnectionTooltip(player1, player2, connectingLine, R.string.player_connection_tooltip)
    }

    private fun showConnectionTooltip(
        player1: View,
        player2: View,
        connectingLine: LottieAnimationView,
        text: Int
    ) {
        // Stored as toolTipView before it is added, so hideConnectionToolTip can find it.
        ToolTipView(context).apply toolTip@{
            id = R.id.tooltip
            textAppearance = R.style.Text_Caption
            setTextColor(context.color(R.color.dark_text_color))
            gravity = android.view.Gravity.CENTER
            setPointerGravity(android.view.Gravity.BOTTOM)
            setPointerSize((12 * context.resources.displayMetrics.density).toInt())
            setCornerRadius(8f * context.resources.displayMetrics.density)
            setText(text)
            visibility = GONE
            this.elevation = 10f * context.resources.displayMetrics.density
            outlineProvider = ViewOutlineProvider.BACKGROUND
            setPadding(paddingLeft, (24 * context.resources.displayMetrics.density).toInt(), paddingRight, paddingBottom)

            toolTipView = this

            // Spans from player1's start to player2's end and sits half a player width below the
            // top of the connecting line.
            ConstraintLayout.LayoutParams(0, WRAP_CONTENT).apply {
                endToEnd = player2.existingOrNewId
                marginEnd = marginEnd
                startToStart = player1.existingOrNewId
                marginStart = marginStart

                val offsetCenterMargin = (playerWidth * .5f).roundToInt()
                topToTop = connectingLine.existingOrNewId
                topMargin = offsetCenterMargin
                validate()
                addView(this@toolTip, this)
            }

            animateVisibility(VISIBLE)
            // The delayed hide passes this exact instance, so it is ignored if a newer tooltip has
            // replaced it.
            postDelayed({ hideConnectionToolTip(this) }, 5000L)
        }
    }

    private fun hideConnectionToolTip(
        toolTipView: ToolTipView? = this.toolTipView
    ) {
        toolTipView ?: return

        // The identity check stops a stale delayed hide from removing a newer tooltip.
        if (toolTipView !== this.toolTipView) return

        // Cleared before the fade starts, so repeated calls become no-ops while the view is fading
        // out.
        this.toolTipView = null
        toolTipView.animateVisibility(
            GONE
        ) {
            removeView(toolTipView)
        }
    }

    private fun updateConnectingLineColors(
        connectingLineLayer1: LottieAnimationView,
        composition: LottieComposition?,
        players: List<GameCardPlayer>
    ) {
        // A null composition means nothing is loaded yet, so no callbacks are added.
        composition ?: return
        // Requires at least two players.
        val startColor = players[0].color
        val endColor = players[1].color
        val averageColor =
            ColorUtils.averageColor(startColor, endColor)
        // The three-stop gradient uses both player colours plus their average as the middle stop;
        // the second gradient has only the two end stops. The "**" key paths match layers of these
        // names at any depth.
        val gradientColors = arrayOf(startColor, averageColor, endColor)
        val fill2Colors = arrayOf(startColor, endColor)
        connectingLineLayer1.addValueCallback(
            KeyPath("**", "colorgradient"),
            LottieProperty.GRADIENT_COLOR
        ) { gradientColors }
        connectingLineLayer1.addValueCallback(
            KeyPath("**", "colorgradient_2"),
            LottieProperty.GRADIENT_COLOR
        ) { fill2Colors }
        connectingLineLayer1.addValueCallback(
            KeyPath("**", "colorfill_1"),
            LottieProperty.COLOR
        ) { startColor }
        connectingLineLayer1.addValueCallback(
            KeyPath("**", "colorfill_2"),
            LottieProperty.COLOR
        ) { endColor }
    }

    private fun updatePulseColors(
        pulseLayer1: LottieAnimationView,
        composition: LottieComposition?,
        players: List<GameCardPlayer>
    ) {
        composition ?: return
        val startColor = players[0].color
        val endColor = players[1].color
        pulseLayer1.addValueCallback(
            KeyPath("**", "colorpulse_ltr"),
            LottieProperty.COLOR
        ) {
            // Interpolates by keyframe progress, so at progress 0.5 the left-to-right pulse shows
            // the midpoint of the two colours. The right-to-left pulse below runs the same
            // interpolation in reverse. as? Int yields null if the result is not an Int.
            argbEvaluator.evaluate(
                it.interpolatedKeyframeProgress,
                startColor,
                endColor
            ) as? Int
        }
        pulseLayer1.addValueCallback(
            KeyPath("**", "colorpulse_rtl"),
            LottieProperty.COLOR
        ) {
            argbEvaluator.evaluate(
                it.interpolatedKeyframeProgress,
                endColor,
                startColor
            ) as? Int
        }
        pulseLayer1.addValueCallback(
            KeyPath("**", "colorfill_1"),
            LottieProperty.COLOR
        ) { startColor }
        pulseLayer1.addValueCallback(
            KeyPath("**", "colorfill_2"),
            LottieProperty.COLOR
        ) { endColor }
    }
}
