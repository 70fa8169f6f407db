/*
 * A game card player backed by an NPC, carrying the shared player fields plus the npc itself.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.user.NPC

data class NPCPlayer(
    override val index: Int,
    override val player: PlayerInput,
    override val color: Int,
    override val rank: Int?,
    override val isActive: Boolean,
    val npc: NPC
) : GameCardPlayer {
    /**
     * Leaves out player and npc.
     */
    override fun toString(): String {
        return "NPCPlayer(index=$index, color=$color, rank=$rank, isActive=$isActive)"
    }
}
