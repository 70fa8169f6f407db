package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.model.hasMissingMoves
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.isFinished
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.business.game.model.mergeOutgoingPlayers
import com.obledex.app.core.business.game.model.surrender
import com.obledex.app.core.business.game.sdkbridge.OutgoingPlayer
import com.obledex.app.game.impl.MatchBehavior
import com.obledex.app.game.impl.update
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Date

/** The match rules that playing rests on: whose turn it is, each move seen and acknowledged once, the results. */
class MatchRulesTest {
	private val anna = Player(index = 0, type = PlayerType.User, userId = "anna", active = true)
	private val ben = Player(index = 1, type = PlayerType.User, userId = "ben")
	private val match = Match(
		matchId = "m", round = 1, creationDate = Date(0), updateDate = Date(1000), gameId = "stonerows", gameVersion = "1.0.0",
		players = listOf(anna, ben), moves = emptyList(),
	)
	private fun move(player: Int, index: Int) = Move(index = index, type = "drop", playerIndex = player)

	@Test
	fun theTurnFollowsTheNewerMatchAndThePage() {
		val bensTurn = match.copy(updateDate = Date(2000), players = listOf(anna.copy(active = false), ben.copy(active = true)))
		assertTrue(match.merge(bensTurn).isActive("ben"))
		assertFalse(match.merge(bensTurn).isActive("anna"))
		// an older copy of the match doesn't take the turn back
		assertTrue(bensTurn.merge(match).isActive("ben"))
		// a match (a series' next round too) goes on a player's card stack on their turn
		assertFalse(MatchBehavior().isAddableToCardStack(match.copy(round = 2), "ben"))
		assertTrue(MatchBehavior().isAddableToCardStack(bensTurn.copy(round = 2), "ben"))

		// the page's game info hands the turn on; a quit stays a quit, a rank once set stays
		val players = listOf(anna.copy(quit = true, rank = 2), ben).mergeOutgoingPlayers(
			listOf(OutgoingPlayer(index = 0, active = false, quit = false, rank = 1), OutgoingPlayer(index = 1, active = true)),
		)
		assertEquals(listOf(false, true), players.map { it.active })
		assertTrue(players[0].quit)
		assertEquals(2, players[0].rank)
	}

	@Test
	fun eachMoveIsKeptAndAcknowledgedOnce() {
		val first = match.copy(moves = listOf(move(0, 0)), moveCount = 1)
		// the same move sent back by the server, and again in the event's moves, is kept once
		val merged = first.merge(first.copy(updateDate = Date(2000)), listOf(move(0, 0), move(1, 0)))
		assertEquals(listOf(0 to 0, 1 to 0), merged.moves!!.map { it.playerIndex to it.index })
		assertEquals(Acknowledgement(1, -1, listOf(0, 0)), merged.createAcknowledgement())
		assertNull(merged.copy(moveCount = 2).hasMissingMoves())
		assertEquals(1 to 0, match.copy(moves = listOf(move(0, 0), move(1, 1)), moveCount = 2).hasMissingMoves())

		// a player's acknowledgement only grows, field by field
		assertEquals(Acknowledgement(1, 0, listOf(1, 0)), Acknowledgement(1, -1, listOf(0, 0)).merge(Acknowledgement(0, 0, listOf(1, -1))))
		assertTrue(merged.hasUnseenMoves)
		assertFalse(merged.copy(acknowledgement = merged.createAcknowledgement()).hasUnseenMoves)

		// a notification that brings nothing newer changes nothing
		assertNull(merged.update(merged))
	}

	@Test
	fun anAcknowledgementThatOnlyTheNewerMatchHoldsIsKept() {
		// the server's copy brings the acknowledgement that the local match doesn't hold yet
		val acknowledged = match.copy(updateDate = Date(2000), moves = listOf(move(0, 0)), moveCount = 1, acknowledgement = Acknowledgement(0, 0, listOf(0, 0)))
		val merged = match.merge(acknowledged)
		assertEquals(Acknowledgement(0, 0, listOf(0, 0)), merged.acknowledgement)
		assertFalse(merged.hasUnseenMoves)
	}

	@Test
	fun aMatchEndsWithItsResultsOrWhenEveryoneQuit() {
		val (quit, acknowledgement) = match.surrender("anna", force = false)!!
		assertEquals("quit", quit.type)
		assertEquals(0, quit.playerIndex)
		val surrendered = match.copy(moves = listOf(quit), acknowledgement = acknowledgement)
		// one quit move a match
		assertNull(surrendered.surrender("ben", force = true))

		assertFalse(match.isFinished())
		assertTrue(match.copy(finished = true).isFinished())
		assertTrue(match.copy(players = listOf(anna.copy(quit = true), ben.copy(timeout = true))).isFinished())
	}
}
