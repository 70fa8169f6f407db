/*
 * Models each state of a game card as an immutable sealed hierarchy in which every state carries
 * the acting user, the player list and a match context. Callers change the actor or players
 * through update, which returns the same concrete variant via copy, so the kind of state never
 * changes. Loading and Error allow a null actor. Dismissed ignores updates. The other variants
 * require a non-null actor and force-unwrap it in update. Fields specific to a variant, such as
 * files, result or refund flags, are carried over unchanged by each update.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.poolmatches.domain.PoolMatchContext

sealed interface GameCardState {

    val actor: User?

    val players: List<GameCardPlayer>

    val matchContext: MatchContext

    /**
     * Both parameters default to the current values, so update(players = newList) keeps the
     * existing actor.
     */
    fun update(
        actor: User? = this.actor,
        players: List<GameCardPlayer> = this.players,
    ): GameCardState

    data class Loading(
        override val actor: User?,
        override val matchContext: MatchContext,
        override val players: List<GameCardPlayer> = emptyList(),
    ) : GameCardState {
        override fun update(
            actor: User?,
            players: List<GameCardPlayer>,
        ): Loading = copy(
            actor = actor,
            players = players
        )
    }

    /**
     * The error is kept by update, so refreshing players does not clear the failure.
     */
    data class Error(
        override val actor: User?,
        override val matchContext: MatchContext,
        override val players: List<GameCardPlayer> = emptyList(),
        val error: Throwable,
    ) : GameCardState {
        override fun update(
            actor: User?,
            players: List<GameCardPlayer>,
        ): Error = copy(
            actor = actor,
            players = players
        )
    }

    /**
     * Dismissed always reports a null actor and no players, regardless of what was shown before.
     */
    data class Dismissed(
        override val matchContext: MatchContext,
    ) : GameCardState {
        override val actor: User? = null
        override val players: List<GameCardPlayer> = emptyList()
        /**
         * Returns this and ignores both arguments, so updates after dismissal have no effect.
         */
        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): Dismissed = this
    }

    data class Introduction(
        override val actor: User,
        override val matchContext: AbstractMatchContext,
        override val players: List<GameCardPlayer> = emptyList(),
    ) : GameCardState {
        /**
         * Passing a null actor throws NullPointerException, so the actor can only be swapped for
         * another user, never cleared.
         */
        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): Introduction = copy(
            actor = actor!!,
            players = players,
        )
    }

    data class MatchOffer(
        override val actor: User,
        override val matchContext: MatchOfferContext,
        override val players: List<GameCardPlayer> = emptyList(),
    ) : GameCardState {

        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): MatchOffer = copy(
            actor = actor!!,
            players = players
        )
    }

    /**
     * Only actor and players change on update, so newbie and withRefund stay fixed for this state.
     */
    data class NewbieQuit(
        override val actor: User,
        override val matchContext: AbstractMatchContext,
        override val players: List<GameCardPlayer> = emptyList(),

        val newbie: UserPlayer,
        val withRefund: Boolean
    ) : GameCardState {

        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): NewbieQuit = copy(
            actor = actor!!,
            players = players
        )
    }

    data class PoolMatch(
        override val actor: User,
        override val matchContext: PoolMatchContext,
        override val players: List<GameCardPlayer> = emptyList(),
    ): GameCardState {

        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): PoolMatch = copy(
            actor = actor!!,
            players = players
        )
    }

    data class PlayerJoined(
        override val actor: User,

        override val matchContext: AbstractMatchContext,

        override val players: List<GameCardPlayer> = emptyList(),
    ) : GameCardState {

        /**
         * Computed once at construction, including inside copy. If no UserPlayer has isActor set,
         * first throws NoSuchElementException, so every players list given to this state or its
         * update must contain the actor.
         */
        val actorPlayer: UserPlayer =
            players.filterIsInstance<UserPlayer>().first { it.isActor }

        /**
         * Compares by reference, not equality, so a player equal to the actor but a distinct
         * instance counts as an opponent. For [actor, bot] this yields bot. If the actor is the
         * only entry, construction throws.
         */
        val opponent: GameCardPlayer = players.first { it !== actorPlayer }

        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): PlayerJoined = copy(
            actor = actor!!,
            players = players
        )
    }

    /**
     * A new Play starts with results neither preparing nor acknowledged and with hints enabled.
     * Update keeps these flags and the files.
     */
    data class Play(
        override val actor: User,

        override val matchContext: AbstractMatchContext,

        override val players: List<GameCardPlayer> = emptyList(),

        val files: GamePackageFiles,

        val preparingResults: Boolean = false,

        val acknowledgeResults: Boolean = false,

        val withHints: Boolean = true
    ) : GameCardState {

        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): Play = copy(
            actor = actor!!,
            players = players
        )
    }

    data class Results(
        override val actor: User,

        override val matchContext: AbstractMatchContext,

        override val players: List<GameCardPlayer> = emptyList(),

        val result: Match,
    ) : GameCardState {

        override fun update(
            actor: User?,
            players: List<GameCardPlayer>
        ): Results = copy(
            actor = actor!!,
            players = players
        )
    }
}
