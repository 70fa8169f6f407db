/*
 * The game server stand-in's matches part (see GameServer): game packages, matches, match offers,
 * pool matches and scorings.
 *   - Game packages: the tester's data's "packageDetails" (RemotePackageDetail's JSON), answered by
 *     the selectors of GetPackageDetails; their files (the package index games-live.json, icons,
 *     package zips) are the tester's data's files/v3/..., served over HTTP by path.
 *   - Matches (state table "matches", by "matchId:round"): as core.business.game.model.Match's JSON,
 *     made by CreateMatch, JoinPoolMatch and StartMatchOffer. The stand-in judges no game: it keeps
 *     the moves that the players send (each player's moves numbered from 0, only from the player
 *     whose turn it is), hands the turn to the next player who hasn't quit, and tells each other
 *     player (MatchCreated, MoveProcessed, MatchUpdated). A match ends when a move's info gives the
 *     players' "ranks" (and "scores"), as the game's page reports its results, or when all but one
 *     player quit. Each player's acknowledgement is kept apart; a match whose result a player
 *     acknowledged is no longer among that player's matches.
 *   - Pool matches: a match with a Random player waits in the pool; GetPoolMatches lists the other
 *     users' ones and JoinPoolMatch takes the Random seat.
 *   - Match offers (state table "matchOffers"): as MatchOffer's JSON (UpdateMatchOffer sets its
 *     maxRounds); started, an offer becomes a match of its players under the offer's id.
 *   - Scorings (state tables "scorings" and "scoringProgress", by "context|userId", shared with the
 *     competitions part): a finished match counts in its players' statistics (contexts "abs" and
 *     "abs:gameId"), and a match of two users is the latest of their series (progress "rel:gameId:
 *     userIds", its trigger "matchId:round"); GetScorings and GetScoringProgress answer from them.
 *   - The dictionary service (POST /<language>/check, a Move whose info holds "language" and
 *     "words"): the result is true when every word is in the word list of that language in the
 *     tester's data's "dictionary" ({"language": "en", "words": [...]}; case ignored), else false.
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.push
import gameserver.GameServer.table
import gameserver.GameServer.testerData
import java.time.Instant
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal object Matches : Part {
    private val matches get() = table("matches")
    private val offers get() = table("matchOffers")

    /** The userIds of the players of match [matchId] (empty for a match that isn't held). */
    fun playerIds(matchId: String): List<String> =
        matches.values.filter { match(it)["matchId"] == matchId }.flatMap { userIds(match(it)) }.distinct()

    override fun serve(request: RecordedRequest, path: String, body: Map<String, Any?>): MockResponse? {
        val language = Regex("^/([^/]+)/check$").find(path)?.groupValues?.get(1)
        if (request.method != "POST" || language == null) return null
        val known = testerData("dictionary").map { it as Map<*, *> }.filter { it["language"] == language }
            .flatMap { (it["words"] as? List<*>).orEmpty() }.map { it.toString().lowercase() }.toSet()
        val words = ((body["info"] as? Map<*, *>)?.get("words") as? List<*>).orEmpty()
        return GameServer.reply(200, mapOf("type" to "elo_dictionaryResponse", "info" to mapOf("result" to words.all { it.toString().lowercase() in known })))
    }

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetPackageDetails" -> "PackageDetails" to mapOf("packageDetails" to packageDetails(data["selectors"] as? List<*>))
        "CreateMatch" -> create(userId, data)
        "GetMatches" -> "Matches" to mapOf("matches" to findMatches(userId, data["selectors"] as? List<*>))
        "ProcessMove" -> processMove(userId, data)
        "AcknowledgeMove" -> update(userId, data) { row, _ -> acks(row)[userId] = data["acknowledgement"]; "Ack" to null }
        "AcknowledgeResult" -> update(userId, data) { row, _ -> done(row).add(userId); "Ack" to null }
        "AcceptMatch" -> update(userId, data) { row, match ->
            setPlayer(match, userId) { it["joined"] = true }
            tellOthers(userId, row, "MatchUpdated")
            "MatchAccepted" to mapOf("matchId" to match["matchId"], "round" to match["round"])
        }
        "UpdateMatch" -> update(userId, data) { row, match ->
            (data["update"] as? Map<*, *>)?.let { match["maxRounds"] = it["maxRounds"] }
            tellOthers(userId, row, "MatchUpdated")
            "MatchUpdated" to mapOf("match" to view(row, userId))
        }
        "UpdatePlayer" -> update(userId, data) { _, match -> setPlayer(match, userId) { it["greetingAnimation"] = data["greetingAnimation"] }; "Ack" to null }
        "ReportMatch" -> update(userId, data) { row, _ -> row["reports"] = (row["reports"] as? List<*>).orEmpty() + data["description"]; "Ack" to null }
        "QuitMatch" -> update(userId, data) { row, match ->
            setPlayer(match, userId) { it["quit"] = true; it["active"] = false; it["quitReason"] = data["reason"] }
            val left = players(match).filter { it["quit"] != true }
            if (left.size <= 1) finish(match, players(match).map { if (it in left) 1 else 2 }, null)
            else if (players(match).none { it["active"] == true }) nextTurn(match, (players(match).first { it["userId"] == userId }["index"] as Number).toInt())
            touch(match)
            tellOthers(userId, row, "MatchUpdated")
            "MatchUpdated" to mapOf("match" to view(row, userId))
        }
        "GetPoolMatches" -> "PoolMatches" to mapOf("poolMatches" to poolMatches(userId, data["selectors"] as? List<*>))
        "JoinPoolMatch" -> update(userId, data) { row, match ->
            val seat = players(match).firstOrNull { it["type"] == "Random" }
            if (seat == null || match["finished"] == true || userId in userIds(match)) return@update "Error" to error("NotFound", "no free seat in the pool match")
            seat["type"] = "User"
            seat["userId"] = userId
            match["poolMatch"] = false
            touch(match)
            tellOthers(userId, row, "MatchUpdated")
            "MatchCreated" to mapOf("match" to view(row, userId))
        }
        "GetActiveMatchCount" -> "ActiveMatchCount" to mapOf(
            "activeMatchCount" to matches.values.map(::match).filter { it["finished"] != true }.groupingBy { it["gameId"] as String }.eachCount(),
        )
        "GetMatchOffers" -> "MatchOffers" to mapOf("matchOffers" to findOffers(userId, data["selectors"] as? List<*>))
        "CreateMatchOffer" -> {
            val now = Instant.now().toString()
            val offer = data.entries.associateTo(LinkedHashMap<String, Any?>()) { (key, value) -> key as String to value }.apply {
                remove("jewelPrice")
                this["creatorId"] = userId
                this["creationDate"] = now
                this["updateDate"] = now
                this["players"] = listOf(mapOf("userId" to userId, "joinDate" to now))
                this["started"] = false
                this["finished"] = false
            }
            offers[offer["matchOfferId"] as String] = offer
            "MatchOfferCreated" to mapOf("matchOffer" to offer)
        }
        "AddPlayerToMatchOffer" -> updateOffer(userId, data) { offer ->
            val now = Instant.now().toString()
            val added = (data["userIds"] as? List<*>).orEmpty().filterIsInstance<String>().filter { it !in offerUserIds(offer) }
            offer["players"] = (offer["players"] as List<*>) + added.map { mapOf("userId" to it, "joinDate" to now) }
            added.forEach { push(it, "MatchOfferCreated", mapOf("matchOffer" to offer)) }
        }
        "UpdateMatchOffer" -> updateOffer(userId, data) { offer -> offer["maxRounds"] = (data["update"] as? Map<*, *>)?.get("maxRounds") }
        "AcceptMatchOffer" -> updateOffer(userId, data) { offer ->
            if (userId !in offerUserIds(offer)) offer["players"] = (offer["players"] as List<*>) + mapOf("userId" to userId, "joinDate" to Instant.now().toString())
        }
        "RemoveMatchOfferPlayer" -> updateOffer(userId, data) { offer ->
            offer["players"] = (offer["players"] as List<*>).filter { (it as Map<*, *>)["userId"] != data["userId"] }
        }
        "StartMatchOffer" -> updateOffer(userId, data) { offer ->
            offer["started"] = true
            val userIds = offerUserIds(offer)
            val match = newMatch(
                userId, offer["matchOfferId"] as String, 1, offer["gameId"], gameVersion(offer["gameId"]), offer,
                userIds.map { mapOf("type" to "User", "userId" to it) },
            ).apply { this["matchOffer"] = true }
            val row = hold(match)
            userIds.forEach { push(it, "MatchCreated", mapOf("match" to view(row, it))) }
        }
        "DeleteMatchOffer" -> {
            val offer = offers.remove(data["matchOfferId"]) ?: return "Error" to error("NotFound", "no match offer ${data["matchOfferId"]}")
            offer["finished"] = true
            offerUserIds(offer).filter { it != userId }.forEach { push(it, "MatchOfferDeleted", mapOf("matchOffer" to offer)) }
            "MatchOfferDeleted" to mapOf("matchOffer" to offer)
        }
        "GetScorings" -> Competitions.scoreFinishedMatches().let { "Scorings" to mapOf("scorings" to scorings(data, "scorings")) }
        "GetScoringProgress" -> Competitions.scoreFinishedMatches().let { "ScoringProgress" to mapOf("progress" to scorings(data, "scoringProgress")) }
        "GetNPCs" -> "NPCs" to mapOf("npcs" to emptyList<Any>())
        else -> null
    }

    /** The tester's package details that any of [selectors] picks (by packageId and version, or changed since a date). */
    private fun packageDetails(selectors: List<*>?): List<Any?> = testerData("packageDetails").filterIsInstance<Map<*, *>>().filter { detail ->
        selectors.orEmpty().filterIsInstance<Map<*, *>>().any { selector ->
            (selector["packageId"] == null || selector["packageId"] == detail["packageId"]) &&
                (selector["packageVersion"] == null || selector["packageVersion"] == detail["packageVersion"]) &&
                (selector["modifiedSinceDate"] as? String)?.let { since ->
                    ((detail["updateDate"] ?: detail["startDate"]) as? String)?.let { Instant.parse(it) > Instant.parse(since) } ?: false
                } ?: true
        }
    }

    /** The latest version of game [gameId] in the tester's data. */
    private fun gameVersion(gameId: Any?): String? = testerData("packageDetails").filterIsInstance<Map<*, *>>()
        .lastOrNull { it["packageId"] == gameId }?.get("packageVersion") as? String

    private fun create(userId: String, data: Map<*, *>): Pair<String, Any?> {
        val key = "${data["matchId"]}:${(data["round"] as Number).toInt()}"
        matches[key]?.let { return "MatchCreated" to mapOf("match" to view(it, userId)) }
        val requested = (data["players"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        val match = newMatch(userId, data["matchId"] as String, (data["round"] as Number).toInt(), data["gameId"], data["gameVersion"], data, requested)
        match["poolMatch"] = requested.any { it["type"] == "Random" }
        // A Newbie's or Rookie's pool match is a reward match, as the app's names imply: it counts reward matches as
        // newbies' matches (CountNewbieMatches) and offers none to a Newbie or Rookie (DefaultPoolMatchManager).
        match["rewardMatch"] = match["poolMatch"] == true && Accounts.user(userId)?.get("experienceLevel") in setOf("Newbie", "Rookie")
        val row = hold(match)
        tellOthers(userId, row, "MatchCreated")
        return "MatchCreated" to mapOf("match" to view(row, userId))
    }

    /** A new match of [players] (CreateMatchPlayer's JSON), the first player's turn. */
    private fun newMatch(
        creatorId: String, matchId: String, round: Int, gameId: Any?, gameVersion: Any?, source: Map<*, *>, players: List<Map<*, *>>,
    ): MutableMap<String, Any?> {
        val now = Instant.now().toString()
        return mutableMapOf(
            "matchId" to matchId, "round" to round, "maxRounds" to source["maxRounds"], "previousMatchId" to source["previousMatchId"],
            "creationDate" to now, "updateDate" to now, "gameId" to gameId, "gameVersion" to gameVersion,
            "challengeId" to source["challengeId"], "groupId" to source["groupId"], "groupType" to source["groupType"],
            "settings" to source["settings"], "language" to source["language"], "region" to source["region"], "creatorId" to creatorId,
            "finished" to false, "moves" to emptyList<Any>(), "moveCount" to 0,
            "players" to players.mapIndexed { index, player ->
                (player.entries.associateTo(LinkedHashMap<String, Any?>()) { (key, value) -> key as String to value }).apply {
                    this["index"] = index
                    this["active"] = index == 0
                }
            },
        )
    }

    private fun hold(match: MutableMap<String, Any?>): MutableMap<String, Any?> =
        mutableMapOf<String, Any?>("match" to match, "acks" to mutableMapOf<String, Any?>(), "done" to mutableListOf<String>())
            .also { matches["${match["matchId"]}:${match["round"]}"] = it }

    private fun processMove(userId: String, data: Map<*, *>): Pair<String, Any?> = update(userId, data) { row, match ->
        val player = players(match).firstOrNull { it["userId"] == userId }
            ?: return@update "Error" to error("InvalidMove", "not a player of the match")
        val playerIndex = (player["index"] as Number).toInt()
        @Suppress("UNCHECKED_CAST")
        val move = (data["move"] as Map<String, Any?>).toMutableMap()
        val index = (move["index"] as? Number)?.toInt() ?: 0
        val moves = (match["moves"] as List<*>).filterIsInstance<Map<*, *>>()
        val count = moves.count { (it["playerIndex"] as? Number)?.toInt() == playerIndex }
        when {
            index < count -> return@update "Error" to error("DuplicateMove", "Move at index $index already exists")
            index > count -> return@update "Error" to error("InvalidMove", "move index $index, expected $count")
            match["finished"] == true -> return@update "Error" to error("InvalidMove", "the match is finished")
            player["active"] != true && move["type"] != "quit" -> return@update "Error" to error("InvalidMove", "Player is not active")
        }
        val now = Instant.now().toString()
        move["playerIndex"] = playerIndex
        move["creationDate"] = now
        match["moves"] = moves + move
        match["moveCount"] = moves.size + 1
        match["lastMoveDate"] = now
        player["lastMoveDate"] = now
        player["committed"] = true
        acks(row)[userId] = data["acknowledgement"]
        val info = move["info"] as? Map<*, *>
        val ranks = (info?.get("ranks") as? List<*>)?.map { (it as Number).toInt() }
        if (move["type"] == "quit") player["quit"] = true
        when {
            ranks != null -> finish(match, ranks, info["scores"] as? List<*>)
            players(match).count { it["quit"] != true } <= 1 -> finish(match, players(match).map { if (it["quit"] == true) 2 else 1 }, null)
            else -> nextTurn(match, playerIndex)
        }
        touch(match)
        tellOthers(userId, row, "MoveProcessed", listOf(move))
        "MoveProcessed" to mapOf("match" to view(row, userId), "moves" to listOf(move))
    }

    /** Hands the turn on from player [from] to the next one who hasn't quit. */
    private fun nextTurn(match: MutableMap<String, Any?>, from: Int) {
        val players = players(match)
        players.forEach { it["active"] = false }
        (1..players.size).map { players[(from + it) % players.size] }.firstOrNull { it["quit"] != true }?.set("active", true)
    }

    private fun finish(match: MutableMap<String, Any?>, ranks: List<Int>, scores: List<*>?) {
        match["finished"] = true
        players(match).forEachIndexed { i, player ->
            player["active"] = false
            player["rank"] = ranks.getOrNull(i)
            scores?.getOrNull(i)?.let { player["score"] = it }
        }
        if (match["tournamentId"] == null && match["puzzleId"] == null) count(match)
    }

    /** Counts a finished match in its players' statistics (scorings "abs" and "abs:gameId"): played, won, lost, tied, quit. */
    private fun count(match: Map<String, Any?>) {
        val ranks = players(match).map { (it["rank"] as? Number)?.toInt() }
        players(match).filter { it["userId"] != null }.forEach { player ->
            val rank = (player["rank"] as? Number)?.toInt()
            val outcome = when {
                player["quit"] == true -> "quitted"
                ranks.count { it == rank } > 1 -> "ties"
                rank == 1 -> "wins"
                else -> "losses"
            }
            listOf("abs", "abs:${match["gameId"]}").forEach { context ->
                val scoring = table("scorings").getOrPut("$context|${player["userId"]}") {
                    mutableMapOf("userId" to player["userId"], "context" to context, "scores" to emptyMap<String, Int>())
                }
                val statistic = (scoring["statistic"] as? Map<*, *>).orEmpty().mapKeys { it.key as String }
                fun plus(key: String) = key to ((statistic[key] as? Number)?.toInt() ?: 0) + 1
                scoring["statistic"] = statistic + plus("total") + plus(outcome)
                scoring["timestamp"] = Instant.now().toString()
            }
        }
        // Between two users the match is the latest of their series (the relative progress
        // "rel:gameId:userIds", its trigger "matchId:round"), which a new match between them continues.
        val userIds = userIds(match)
        if (userIds.size == 2) userIds.forEach { userId ->
            val context = "rel:${match["gameId"]}:${userIds.sorted().joinToString(":")}"
            table("scoringProgress")["$context|$userId"] = mutableMapOf(
                "userId" to userId, "context" to context, "trigger" to "${match["matchId"]}:${(match["round"] as Number).toInt()}", "timestamp" to Instant.now().toString(),
            )
        }
    }

    /** The rows of [name] ("scorings" or "scoringProgress") that the queries of [data] ask for, by the context, userId and trigger that each gives. */
    private fun scorings(data: Map<*, *>, name: String): List<Any?> = (data["queries"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()
        .flatMap { query -> table(name).values.filter { row -> listOf("context", "userId", "trigger").all { query[it] == null || row[it] == query[it] } } }.distinct()

    private fun touch(match: MutableMap<String, Any?>) {
        match["updateDate"] = Instant.now().toString()
    }

    /** Runs [block] on the held match that [data]'s matchId and round name, a player's command. */
    private fun update(
        userId: String, data: Map<*, *>, block: (MutableMap<String, Any?>, MutableMap<String, Any?>) -> Pair<String, Any?>,
    ): Pair<String, Any?> {
        val row = matches["${data["matchId"]}:${(data["round"] as? Number)?.toInt() ?: 1}"]
            ?: return "Error" to error("MatchNotFound", "no match ${data["matchId"]}")
        return block(row, match(row))
    }

    /** The matches that [selectors] pick for [userId]: their own (with moves or not), or by id with moves. */
    private fun findMatches(userId: String, selectors: List<*>?): List<Any?> =
        selectors.orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
            when (selector["type"]) {
                "MatchesForActor" -> matches.values.filter { row ->
                    userId in userIds(match(row)) && userId !in done(row) && players(match(row)).none { it["userId"] == userId && it["quit"] == true }
                }.map { view(it, userId, withMoves = selector["includeMoves"] == true) }
                "MatchById" -> listOfNotNull(matches["${selector["matchId"]}:${(selector["round"] as Number).toInt()}"]?.let { view(it, userId, withMoves = true) })
                else -> emptyList()
            }
        }

    /** The other users' unfinished matches with a free (Random) seat that [selectors] pick, as PoolMatch's JSON. */
    private fun poolMatches(userId: String, selectors: List<*>?): List<Any?> = matches.values.map(::match).filter { match ->
        match["finished"] != true && userId !in userIds(match) && players(match).any { it["type"] == "Random" } &&
            selectors.orEmpty().filterIsInstance<Map<*, *>>().any { it["name"] != "ByGameId" || it["gameId"] == match["gameId"] }
    }.map { match ->
        mapOf(
            "matchId" to match["matchId"], "round" to match["round"], "gameId" to match["gameId"], "gameVersion" to match["gameVersion"],
            "poolDate" to match["creationDate"], "challengeId" to match["challengeId"], "language" to match["language"],
            "region" to match["region"], "settings" to match["settings"], "rewardMatch" to (match["rewardMatch"] == true),
            "players" to players(match).map { mapOf("type" to it["type"], "userId" to it["userId"]) },
            "opponentIsOnline" to (match["creatorId"] in GameServer.onlineUserIds()),
        )
    }

    private fun findOffers(userId: String, selectors: List<*>?): List<Any?> = selectors.orEmpty().filterIsInstance<Map<*, *>>().flatMap { selector ->
        offers.values.filter { offer ->
            offer["started"] != true && when (selector["type"]) {
                "ForActor" -> userId in offerUserIds(offer)
                "GroupId" -> offer["groupId"] == selector["groupId"]
                "MatchOfferId" -> offer["matchOfferId"] == selector["matchOfferId"]
                else -> false
            }
        }
    }.distinct()

    /** Runs [block] on the offer that [data] names and tells its players (MatchOfferUpdated). */
    private fun updateOffer(userId: String, data: Map<*, *>, block: (MutableMap<String, Any?>) -> Unit): Pair<String, Any?> {
        val offer = offers[data["matchOfferId"]] ?: return "Error" to error("NotFound", "no match offer ${data["matchOfferId"]}")
        block(offer)
        offer["updateDate"] = Instant.now().toString()
        offerUserIds(offer).filter { it != userId }.forEach { push(it, "MatchOfferUpdated", mapOf("matchOffer" to offer)) }
        return "MatchOfferUpdated" to mapOf("matchOffer" to offer)
    }

    private fun offerUserIds(offer: Map<*, *>): List<String> = (offer["players"] as List<*>).mapNotNull { (it as Map<*, *>)["userId"] as? String }

    /** Sends [event] with the match (and [moves]) to each other user of the match, each with their own acknowledgement. */
    private fun tellOthers(userId: String, row: MutableMap<String, Any?>, event: String, moves: List<Any?>? = null) =
        userIds(match(row)).filter { it != userId }.forEach { other ->
            push(other, event, mapOf("match" to view(row, other)) + (moves?.let { mapOf("moves" to it) } ?: emptyMap()))
        }

    /** The match as [userId] reads it: with their acknowledgement; its moves only where asked for (events carry none). */
    private fun view(row: MutableMap<String, Any?>, userId: String, withMoves: Boolean = false): Map<String, Any?> {
        val match = match(row)
        val acknowledgement = acks(row)[userId] ?: mapOf("index" to -1, "backend" to -1, "players" to players(match).map { -1 })
        return match + mapOf("acknowledgement" to acknowledgement) + (if (withMoves) emptyMap() else mapOf("moves" to null))
    }

    @Suppress("UNCHECKED_CAST")
    private fun match(row: Map<String, Any?>) = row["match"] as MutableMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun players(match: Map<String, Any?>) = match["players"] as List<MutableMap<String, Any?>>

    private fun setPlayer(match: Map<String, Any?>, userId: String, block: (MutableMap<String, Any?>) -> Unit) =
        players(match).filter { it["userId"] == userId }.forEach(block)

    private fun userIds(match: Map<String, Any?>) = players(match).mapNotNull { it["userId"] as? String }

    @Suppress("UNCHECKED_CAST")
    private fun acks(row: MutableMap<String, Any?>) = row.getOrPut("acks") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>

    @Suppress("UNCHECKED_CAST")
    private fun done(row: MutableMap<String, Any?>) = (row["done"] as? MutableList<String>) ?: mutableListOf<String>().also { row["done"] = it }
}
