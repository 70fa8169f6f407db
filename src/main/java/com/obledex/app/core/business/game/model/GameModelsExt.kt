/*
 * Extension functions over match models that track which moves have been seen and reconcile two
 * copies of a match. An Acknowledgement holds three last-seen move indices: one over all moves,
 * one for backend moves and one per player. createAcknowledgement derives these indices from the
 * moves, merge takes the higher value of each, and isGreaterThan compares them. Match.merge
 * combines moves, players, dates and acknowledgements from another copy. hasMissingMoves then
 * checks whether each player's move indices run without gaps.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.business.game.sdkbridge.OutgoingPlayer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.contentLanguageLocale
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isDeleted
import kotlin.math.max

/**
 * Returns true only when every component is at least the other's and at least one is strictly
 * higher, and a null other always counts as lower. Player lists of different lengths are never
 * greater. For example, players [2,0] against [1,1] gives false.
 */
fun Acknowledgement.isGreaterThan(other: Acknowledgement?): Boolean {
    if (other == null) return true
    if (players.size != other.players.size) return false
    if (index < other.index || backend < other.backend) return false
    var playerIndexUp = false
    for (i in players.indices) {
        if (players[i] < other.players[i]) return false
        if (players[i] > other.players[i]) playerIndexUp = true
    }
    return playerIndexUp || index > other.index || backend > other.backend
}

/**
 * Takes the maximum of each component. For example, (index 4, backend 1, players [2,1]) merged
 * with (3, 2, [1,3]) gives (4, 2, [2,3]). The player list length follows the receiver.
 */
fun Acknowledgement?.merge(other: Acknowledgement?): Acknowledgement? {
    if (other == null) return this
    if (this == null) return other
    return copy(
        index = max(index, other.index),
        backend = max(backend, other.backend),
        players = players.mapIndexed { i, it -> max(it, other.players[i]) },
    )
}

fun Map<String, Any?>?.withContentLanguage(
    gamePackage: GamePackage,
    actorLanguages: List<String>,
): Map<String, Any?> {
    // An existing key is kept untouched, even when its value is null.
    if (this?.containsKey("contentLanguage") == true) return this
    // Copies the map so the caller's map is never changed.
    val result = if (this != null) HashMap(this) else HashMap<String, Any?>()
    val contentLanguage = gamePackage.contentLanguageLocale(actorLanguages)
    if (!result.containsKey("contentLanguage") && contentLanguage != null) {
        result["contentLanguage"] = contentLanguage
    }
    return result
}

val MatchInput.playerUserIds: List<String>
    get() = players.mapNotNull { it.takeIf { it.type == PlayerType.User }?.userId }

/**
 * A move whose playerIndex is null or negative counts as a backend move.
 */
val Match.backendMoveCount: Int
    get() = moves?.count { it.playerIndex ?: -1 < 0 } ?: 0

fun Match.playerByUserId(userId: String): Player? = players.firstOrNull { it.userId == userId }

fun Match.countMovesByPlayerIndex(playerIndex: Int): Int = moves?.filter { it.playerIndex == playerIndex }?.size ?: 0

fun Match.countMoves(userId: String): Int {
    // Returns 0 when the user is not a player in the match.
    val index = playerByUserId(userId)?.index ?: return 0
    return moves?.filter { it.playerIndex == index }?.size ?: 0
}

fun Match.ackIndex(userId: String): Int {
    // Returns -1 when the user is missing or there is no acknowledgement, which matches the
    // "nothing seen" value used by createAcknowledgement.
    val index = playerByUserId(userId)?.index ?: return -1
    return acknowledgement?.playerAckIndex(index) ?: -1
}

fun Match.isActive(userId: String?): Boolean = players.firstOrNull { it.userId == userId }?.active ?: false

fun Match.isQuit(userId: String?): Boolean {
    val player = players.firstOrNull { it.userId == userId } ?: return false
    return isQuit(player)
}

/**
 * A timeout requires a quit first, then either the player's timeout flag or a "timeout" move at
 * that player's index.
 */
fun Match.isTimeout(player: Player): Boolean {
    if (!isQuit(player)) return false
    if (player.timeout) return true
    return moves?.any { it.playerIndex == player.index && it.type == "timeout" } ?: false
}

fun Match.isTimeout(userId: String): Boolean {
    val player = playerByUserId(userId) ?: return false
    return isTimeout(player)
}

/**
 * Either the stored flag or any "quit" move at the player's index counts as a quit.
 */
fun Match.isQuit(player: Player): Boolean {
    if (player.quit) return true
    return moves?.any { it.type == "quit" && it.playerIndex == player.index } ?: false
}

fun PlayerInput.avatarUrl(user: User?, npc: NPC? = null): String? = type.avatarUrl(user, npc)

/**
 * A missing or deleted user gets the deleted asset and a suspended user gets the frozen asset. An
 * AI player falls back to the bot asset when there is no NPC URL, and types without a branch
 * return null.
 */
fun PlayerType.avatarUrl(user: User?, npc: NPC? = null): String? {
    return when (this) {
        PlayerType.User ->
            if (user == null || user.isDeleted) "file:///android_asset/avatars/avatardeleted.png"
            else if (user.isSuspended()) "file:///android_asset/avatars/avatarfrozen.png"
            else user.avatarURL
        PlayerType.AI -> (npc?.avatarURL ?: "file:///android_asset/avatars/bot.webp")
        PlayerType.Random -> "file:///android_asset/avatars/avatarrandom.png"
        else -> null
    }
}

val MatchInput.chatId: ChatId?
    get() {
        // Offers and games with more than two players always use the match chat.
        if (players.size > 2 || this is MatchOffer) return ChatId.Match(matchId)
        val id = ChatId.Direct(playerUserIds)
        // Only User-type players give ids, so a two-player game against an AI yields one id and no
        // chat.
        if (id.userIds.size != 2) return null
        return id
    }

fun MatchInput.firstOpponent(actorUserId: String): PlayerInput? {
    // With two players, players[0] is returned whenever the actor is not players[0].
    if (players.size == 2) {
        return if (players[0].userId == actorUserId) players[1] else players[0]
    }
    return players.firstOrNull { it.userId != actorUserId }
}

fun Match.isAnyPlayerCommitted(): Boolean = players.any { it.committed }

val Match.unquittedPlayerCount: Int
    get() = players.count { !it.quit }

/**
 * Also counts as finished when every player has quit or timed out, even if the flag is unset.
 */
fun Match.isFinished(): Boolean = finished || players.all { it.quit || it.timeout }

val Match.hasUnseenMoves: Boolean
    get() {
        // The acknowledgement index is the last seen move. With 5 moves, index 3 gives 4 < 5, so
        // there are unseen moves, while index 4 gives none. Without an acknowledgement, any move
        // is unseen.
        val count = moves?.size ?: 0
        if (count == 0) return false
        val index = acknowledgement?.index
        return if (index != null) index + 1 < count else true
    }

/**
 * Each field is a count minus one, so -1 means no moves. For example, two moves by player 0, one
 * by player 1 and one backend move give index 3, backend 0 and players [1,0]. Per-player counts
 * use list positions as player indices.
 */
fun Match.createAcknowledgement(): Acknowledgement = Acknowledgement(
    index = (moves?.size ?: 0) - 1,
    backend = backendMoveCount - 1,
    players = players.indices.map { countMovesByPlayerIndex(it) - 1 },
)

fun Match.acknowledgeOf(player: Player): Int = acknowledgement?.players?.getOrNull(player.index) ?: -1

/**
 * Picks the highest per-player index, not the latest in list order.
 */
fun Match.lastMoveOf(playerIndex: Int?): Move? = moves?.filter { it.playerIndex == playerIndex }?.maxByOrNull { it.index }

/**
 * Players are matched by index. The committed and quit flags can only turn on, existing rank and
 * score are kept, and active and color prefer the outgoing values.
 */
fun List<Player>.mergeOutgoingPlayers(outgoingPlayers: List<OutgoingPlayer>): List<Player> = map {
    val outgoingPlayer = outgoingPlayers.firstOrNull { outgoing -> outgoing.index == it.index }
    it.copy(
        active = outgoingPlayer?.active ?: it.active,
        committed = it.committed || (outgoingPlayer?.committed ?: false),
        color = outgoingPlayer?.color ?: it.color,
        quit = it.quit || (outgoingPlayer?.quit ?: false),
        rank = it.rank ?: outgoingPlayer?.rank,
        score = it.score ?: outgoingPlayer?.score,
    )
}

/**
 * Returns null when the actor is not a player, has already quit without force, or any player's
 * quit move already exists. The new move's index is the actor's own move count, so it is the next
 * per-player index. The acknowledgement is computed on a copy that includes the move.
 */
fun Match.surrender(actorUserId: String, force: Boolean): Pair<Move, Acknowledgement>? {
    val player = playerByUserId(actorUserId) ?: return null
    if (isQuit(actorUserId) && !force) return null
    val quitMove = moves?.firstOrNull { it.type == "quit" }
    if (quitMove != null) return null
    val newMove = Move(
        index = countMoves(actorUserId),
        type = "quit",
        playerIndex = player.index,
        info = emptyMap(),
        secret = emptyMap(),
        shareSecret = emptyList(),
    )
    val moves = moves?.plus(newMove) ?: listOf(newMove)
    return Pair(newMove, copy(moves = moves).createAcknowledgement())
}

/**
 * True when every player except one is a Random placeholder.
 */
fun Match.isRandomOpponentOnly(): Boolean = players.count { it.type == PlayerType.Random } == players.size - 1

fun Match.actorSurrenderedBeforeCommitted(actorUserId: String): Boolean =
    !isCommitted(actorUserId) && (isQuit(actorUserId) || (finished && !players.any { it.quit }) || isRandomOpponentOnly())

fun Match.isNewerThan(other: Match): Boolean {
    // A missing last-move date counts as 0.
    if (updateDate.time > other.updateDate.time || (this.lastMoveDate?.time ?: 0) > (other.lastMoveDate?.time ?: 0)) return true
    return false
}

/** Merges [other] and the given [moves] into this match. */
fun Match.merge(other: Match, moves: List<Move>? = null): Match {
    // Players found only in the other list are dropped. Active comes from the newer side, the
    // sticky flags are combined with OR, and rank and score prefer the other side. Color, joined,
    // quitReason and jewelPrice prefer ours, and the timeout date and interval always come from
    // the other side.
    fun mergePlayers(ours: List<Player>, players: List<Player>, playersAreNewer: Boolean) = ours.map {
        val otherPlayer = players.firstOrNull { candidate -> candidate.index == it.index } ?: return@map it
        it.copy(
            active = if (playersAreNewer) otherPlayer.active else it.active,
            committed = it.committed || otherPlayer.committed,
            rank = otherPlayer.rank ?: it.rank,
            score = otherPlayer.score ?: it.score,
            quit = it.quit || otherPlayer.quit,
            color = it.color ?: otherPlayer.color,
            joined = it.joined ?: otherPlayer.joined,
            timeout = it.timeout || otherPlayer.timeout,
            timeoutDate = otherPlayer.timeoutDate,
            timeoutInterval = otherPlayer.timeoutInterval,
            quitReason = it.quitReason ?: otherPlayer.quitReason,
            jewelPrice = it.jewelPrice ?: otherPlayer.jewelPrice,
        )
    }

    fun mergeMoves(ours: MutableList<Move>, theirs: List<Move>): List<Move> {
        // Deduplicates on the pair of index and playerIndex, and the first copy wins. The list
        // passed in is changed and then returned.
        ours.addAll(theirs.filter { move -> !ours.any { it.index == move.index && it.playerIndex == move.playerIndex } })
        return ours
    }

    // The merge accepts a null receiver, so either side's acknowledgement is kept when the other has none.
    val acknowledgement = acknowledgement.merge(other.acknowledgement)
    // The order is this match's moves, then other's, then the extra moves, so earlier sources win
    // on duplicates.
    val mergedMoves = ArrayList<Move>((this.moves?.size ?: 0) + (other.moves?.size ?: 0) + (moves?.size ?: 0)).apply {
        this@merge.moves?.let { addAll(it) }
        other.moves?.let { mergeMoves(this, it) }
        moves?.let { mergeMoves(this, it) }
    }
    val finished = finished || other.finished
    val playersAreNewer = other.isNewerThan(this)
    val players = mergePlayers(players, other.players, playersAreNewer)
    // Taking the maximum keeps a partial move list from lowering the count.
    val moveCount = maxOf(moveCount, other.moveCount, mergedMoves.size)
    val rematchSettings = other.rematchSettings ?: rematchSettings
    // Our date wins on a tie, and if ours is null the other date is used, even when it is null.
    val lastMoveDate =
        if (this.lastMoveDate != null && (this.lastMoveDate?.time ?: 0) >= (other.lastMoveDate?.time ?: 0)) this.lastMoveDate
        else other.lastMoveDate
    val updateDate =
        if (this.updateDate.time < other.updateDate.time) other.updateDate
        else this.updateDate

    return copy(
        acknowledgement = acknowledgement,
        moves = mergedMoves,
        finished = finished,
        players = players,
        moveCount = moveCount,
        rematchSettings = rematchSettings,
        lastMoveDate = lastMoveDate,
        updateDate = updateDate,
    )
}

/**
 * Returns the player index (-1 for backend moves, -2 when the move count does not match) paired with
 * the index before the first gap, or null when no moves are missing.
 */
fun Match.hasMissingMoves(): Pair<Int, Int>? {
    val moves = moves ?: return null
    // A count mismatch is reported before any per-player check.
    if (moveCount != moves.size) return Pair(-2, moveCount)

    fun findMissingMove(playerIndex: Int): Move? {
        // Walks the moves in list order, expecting the indices 0, 1, 2 for this player. The first
        // move that breaks the run is returned. For example, indices 0, 1, 3 return move 3, so the
        // pair is (player, 2).
        moves.fold(-1) { expectedIndex, move ->
            if ((move.playerIndex ?: -1) != playerIndex) return@fold expectedIndex
            if (move.index != expectedIndex + 1) return@findMissingMove move
            return@fold expectedIndex + 1
        }
        return null
    }

    // Backend moves are checked first, then the players in list order, and only the first gap
    // found is reported.
    findMissingMove(-1)?.let {
        return Pair(-1, it.index - 1)
    }
    for (player in players) {
        findMissingMove(player.index)?.let {
            return Pair(player.index, it.index - 1)
        }
    }
    return null
}

fun MatchInput.isInvitationFrom(userId: String): Boolean =
    creatorId == userId && players.any { it.type == PlayerType.Wildcard }

fun MatchInput.isMultiplayer(): Boolean = players.size > 2

/**
 * Entries that are only a PlayerInput, not a Player, count as inactive.
 */
fun MatchInput.isActive(userId: String?): Boolean = (players.firstOrNull { it.userId == userId } as? Player)?.active ?: false

fun MatchInput.isAnyActive(): Boolean = players.any { (it as? Player)?.active ?: false }

fun MatchInput.isCommitted(userId: String?): Boolean = (players.firstOrNull { it.userId == userId } as? Player)?.committed ?: false

fun MatchInput?.isCancelledMatchOffer(): Boolean {
    // Null or any non-offer input counts as cancelled.
    if (this !is MatchOffer) return true
    return finished || started
}

fun MatchInput.isActive(): Boolean {
    // A non-offer stays active until it is finished, while an offer must also not yet be started.
    if (this !is MatchOffer) return !finished
    return !started && !finished
}
