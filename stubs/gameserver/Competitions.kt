/*
 * The game server stand-in's part for tournaments, puzzles, challenges (the game of the week),
 * rankings and the daily streak (see GameServer). What only the live server makes comes from the
 * tester's data, in the JSON shapes of the app's own classes:
 *   "tournaments"          RemoteTournament (type "Regular"); participantCount counts those who
 *                          aren't users here, the users who joined are added
 *   "tournamentProgresses" RemoteTournamentProgress without userId: the progress that a user who
 *                          joins tournamentId starts with (eligible, canBuyOnFire; else eligible)
 *   "tournamentBatches"    TournamentBatch without batchId: size and closingIntervalMS of the
 *                          batches of tournamentId (else the app's defaults, 10 and 10000)
 *   "puzzles"              RemotePuzzle (type "League", "Event" or "Onboarding")
 *   "challenges"           Challenge (configuration VotableMatchConfiguration; progress, the
 *                          votes and congratulations of those who aren't users here)
 *   "rankings"             LeaderboardEntry with scoringContext and the nickname of an account held
 *                          here in place of userId: points in a ranking before any user played
 *   "dailyStreakConfigs"   RemoteDailyStreakConfig
 *   "unlockedLanes"        {nickname, lanes}: the lanes (UnlockedLane's names) that the live server
 *                          has unlocked for the user of that nickname, as for one who played enough
 *                          (gameOfTheWeek shows the game of the week without three bookmarks)
 * A date (a key ending in "Date") may be written relative to the stand-in's start: "now" or
 * "today" (UTC midnight), with an ISO-8601 duration added or taken away ("today+PT18H", "now-P1D").
 * What users send is kept in the state tables: tournamentProgresses, tournamentBatches,
 * puzzleProgresses, puzzleGameStatuses, challengeProgresses, and the scores shared with the matches
 * part: scorings (Scoring, by context and userId, of which the rankings are read) and
 * scoringProgress (ScoringProgress, a finished match's change of them, by its trigger matchId:round).
 * A tournament's batch takes players until it holds playerCount, then their match starts (the one
 * who filled it moves first); one that stays short for its closingIntervalMS closes without a
 * match when the interval ends, and its players are told. A tournament's or puzzle's match is held
 * with the matches part's matches (table "matches"), which plays it; once it has finished (scoredMatches: those counted), each player gets
 * its points: per place for a tournament, as the app counts them ([points]), the score for a
 * puzzle, whose game then has a status for the player.
 * It ranks nobody by rules of its own: a ranking is its scorings in the order of their points.
 * A user who has no daily streak gets the tester's first streak config (no day yet) when the app
 * first asks this part, as the app expects of every user.
 */
package gameserver

import gameserver.GameServer.error
import gameserver.GameServer.push
import gameserver.GameServer.table
import gameserver.GameServer.testerData
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal object Competitions : Part {

    /** Closes the batches that stay short, when their closing interval ends. */
    private val closer = Executors.newSingleThreadScheduledExecutor { Thread(it, "tournament batches").apply { isDaemon = true } }

    /** The instant that the tester's relative dates count from. */
    private val origin: Instant = Instant.now()

    private val tournamentProgresses get() = table("tournamentProgresses")
    private val batches get() = table("tournamentBatches")
    private val puzzleProgresses get() = table("puzzleProgresses")
    private val gameStatuses get() = table("puzzleGameStatuses")
    private val challengeProgresses get() = table("challengeProgresses")
    private val scorings get() = table("scorings")

    override fun answer(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? {
        startDailyStreak(userId)
        scoreFinishedMatches()
        return answerCommand(userId, name, data)
    }

    private fun answerCommand(userId: String, name: String, data: Map<*, *>): Pair<String, Any?>? = when (name) {
        "GetTournaments" -> "Tournaments" to mapOf("tournaments" to selectors(data).flatMap { selector ->
            val all = tester("tournaments")
            when (selector["type"]) {
                "Upcoming" -> all.filter { t ->
                    Instant.parse(t["endDate"] as String) > Instant.now() && (t["region"] ?: "Global") in setOf("Global", selector["region"]) &&
                        (selector["language"] == null || t["language"] == null || t["language"] == selector["language"])
                }
                "TournamentId" -> all.filter { it["tournamentId"] == selector["tournamentId"] }
                "Joined" -> all.filter { tournamentProgresses.containsKey(key(it["tournamentId"], selector["userId"])) }
                else -> all.filter { it["type"] == selector["type"] }
            }
        }.distinctBy { it["tournamentId"] }.map(::tournament))
        "JoinTournament" -> tester("tournaments").firstOrNull { it["tournamentId"] == data["tournamentId"] }?.let { t ->
            val id = t["tournamentId"] as String
            if (!tournamentProgresses.containsKey(key(id, userId))) {
                if (!pay(userId, t["entrancePrice"], "TournamentEntrance", id)) return "Error" to error("InsufficientFunds", "too few jewels")
                val start = tester("tournamentProgresses").firstOrNull { it["tournamentId"] == id }.orEmpty()
                tournamentProgresses[key(id, userId)] = mutableMapOf(
                    "userId" to userId, "tournamentId" to id, "eligible" to (start["eligible"] ?: true), "points" to 0,
                    "canBuyOnFire" to (start["canBuyOnFire"] ?: false), "matchStartCount" to emptyList<Int>(), "pointsPerRun" to emptyList<Int?>(),
                )
                push(userId, "TournamentProgressUpdated", mapOf("progress" to tournamentProgresses[key(id, userId)]))
            }
            "TournamentUpdated" to mapOf("tournament" to tournament(t))
        } ?: ("Error" to error("NotFound", "no tournament ${data["tournamentId"]}"))
        "JoinCurrentTournamentBatch" -> joinBatch(userId, data["tournamentId"] as? String, (data["runIndex"] as? Number)?.toInt())
        "GetTournamentBatches" -> "TournamentBatches" to mapOf("batches" to selectors(data).mapNotNull { selector ->
            closeShortBatches()
            when (selector["type"]) {
                "Current" -> tester("tournaments").firstOrNull { it["tournamentId"] == selector["tournamentId"] }?.let { currentBatch(it, userId) }
                else -> batches[selector["tournamentBatchId"]]
            }
        })
        "GetTournamentProgresses" -> "TournamentProgresses" to mapOf("progresses" to selectors(data).mapNotNull { tournamentProgresses[key(it["tournamentId"], userId)] })
        "TournamentBuyIn" -> buy(userId, data["tournamentId"], "buyInPrice", "TournamentBuyIn") { it["eligible"] = true }
        "TournamentBuyOnFire" -> buy(userId, data["tournamentId"], "onFirePrice", "TournamentBuyOnFire") { it["canBuyOnFire"] = false }

        "GetPuzzles" -> "Puzzles" to mapOf("puzzles" to selectors(data).flatMap { selector ->
            tester("puzzles").filter { selector["type"] == "ForActor" || it["puzzleId"] == selector["puzzleId"] }
        }.distinctBy { it["puzzleId"] }.map { p ->
            p + ("participantCount" to number(p["participantCount"]) + puzzleProgresses.values.count { it["puzzleId"] == p["puzzleId"] })
        })
        "GetPuzzleProgresses" -> "PuzzleProgresses" to mapOf("progresses" to selectors(data).flatMap { selector ->
            puzzleProgresses.values.filter { it["userId"] == userId && (selector["type"] == "ForActor" || it["puzzleId"] == selector["puzzleId"]) }
        }.distinct())
        "GetPuzzleGameStatuses" -> "PuzzleGameStatuses" to mapOf("statuses" to selectors(data).flatMap { selector ->
            gameStatuses.values.filter { it["userId"] == (selector["userId"] ?: userId) && (selector["gameId"] == null || it["gameId"] == selector["gameId"]) }
        }.distinct())
        "StartPuzzleMatch" -> startPuzzleMatch(userId, data)

        "GetChallenges" -> "Challenges" to mapOf("challenges" to tester("challenges").filter { c ->
            val now = Instant.now()
            val ended = (c["endDate"] as? String)?.let { Instant.parse(it) < now } ?: false
            val list = selectors(data)
            list.isEmpty() || list.any { s ->
                (s["challengeId"] == null || s["challengeId"] == c["challengeId"]) &&
                    (s["active"] == null || s["active"] == (Instant.parse(c["startDate"] as String) < now && !ended))
            }
        }.map(::challenge))
        "GetChallengeProgresses" -> "ChallengeProgresses" to mapOf("challengeProgresses" to selectors(data).flatMap { s ->
            challengeProgresses.values.filter { it["userId"] == s["userId"] && (s["challengeId"] == null || it["challengeId"] == s["challengeId"]) }
        })
        "JoinChallenge" -> "UserJoinedChallenge" to mapOf("challengeProgress" to challengeProgress(userId, data["challengeId"] as String))
        "UpdateChallengeProgress" -> {
            val progress = challengeProgress(userId, data["challengeId"] as String)
            val action = data["action"] as? Map<*, *> ?: emptyMap<String, Any?>()
            when (action["type"]) {
                "VotableMatchVote" -> progress["vote"] = action["packageId"]
                "VotableMatchCongratulate" -> progress["congratulated"] = true
                else -> progress["resultAcknowledged"] = true
            }
            progress["updateDate"] = Instant.now().toString()
            "ChallengeProgressUpdated" to mapOf("challengeProgress" to progress)
        }

        "GetRankings" -> "Rankings" to mapOf("results" to (data["queries"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().map { query ->
            val ranking = ranking(query["scoringContext"] as String, query["ranking"] as? String)
            val rankings = when (query["type"]) {
                "List" -> ranking.drop(number(query["start"]) - 1).take(number(query["length"]))
                "Around" -> ranking.indexOfFirst { it["userId"] == query["userId"] }.takeIf { it >= 0 }?.let { at ->
                    ranking.subList((at - number(query["lookbehind"])).coerceAtLeast(0), (at + number(query["lookahead"]) + 1).coerceAtMost(ranking.size))
                }.orEmpty()
                else -> ranking.filter { it["userId"] in (query["userIds"] as? List<*>).orEmpty() }
            }
            mapOf("id" to query["id"], "rankings" to rankings)
        })
        "GetRankingProgresses" -> "RankingProgresses" to mapOf("progresses" to emptyList<Any>())

        "GetDailyStreakConfig" -> tester("dailyStreakConfigs").firstOrNull { it["configId"] == data["configId"] }
            ?.let { "DailyStreakConfig" to mapOf("config" to it) } ?: ("Error" to error("NotFound", "no daily streak config ${data["configId"]}"))
        "ClaimDailyStreakReward" -> claimDailyStreakReward(userId)
        else -> null
    }

    /**
     * A new match of [userIds] in game [gameId] (the tester's latest package version) with the
     * Match fields [fields], the first player's turn: held where the matches part keeps its matches
     * (table "matches", by matchId:round), which plays it; answered as a new match, without moves.
     */
    private fun newMatch(userIds: List<String>, gameId: String, fields: Map<String, Any?>): Map<String, Any?> {
        val now = Instant.now().toString()
        val version = testerData("packageDetails").filterIsInstance<Map<*, *>>().lastOrNull { it["packageId"] == gameId }?.get("packageVersion")
        val match = mutableMapOf<String, Any?>(
            "matchId" to UUID.randomUUID().toString(), "round" to 1, "creationDate" to now, "updateDate" to now, "gameId" to gameId,
            "gameVersion" to version, "creatorId" to userIds.first(), "finished" to false, "moves" to emptyList<Any>(), "moveCount" to 0,
            "players" to userIds.mapIndexed { i, id -> mutableMapOf("index" to i, "type" to "User", "userId" to id, "active" to (i == 0)) },
        ).apply { putAll(fields) }
        table("matches")["${match["matchId"]}:1"] = mutableMapOf("match" to match, "acks" to mutableMapOf<String, Any?>(), "done" to mutableListOf<String>())
        return match + mapOf("moves" to null, "acknowledgement" to mapOf("index" to -1, "backend" to -1, "players" to userIds.map { -1 }))
    }

    /** Scores each tournament or puzzle match that has finished since this part last looked ([matchFinished]); the matches part calls it before it reads the scorings. */
    internal fun scoreFinishedMatches() {
        val scored = table("scoredMatches")
        table("matches").values.mapNotNull { it["match"] as? Map<*, *> }
            .filter { it["finished"] == true && (it["tournamentId"] != null || it["puzzleId"] != null) && it["matchId"] !in scored }
            .forEach { match ->
                scored[match["matchId"] as String] = mutableMapOf("date" to Instant.now().toString())
                matchFinished(match)
            }
    }

    /**
     * A tournament or puzzle match has finished: each player gets the points that its place or
     * score gives (see the header), in the scorings of the tournament's or puzzle's contexts and in
     * the progress, which is pushed to the player.
     */
    private fun matchFinished(match: Map<*, *>) {
        val players = (match["players"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>().filter { it["userId"] != null }
        val tournament = tester("tournaments").firstOrNull { it["tournamentId"] == match["tournamentId"] }
        val puzzle = tester("puzzles").firstOrNull { it["puzzleId"] == match["puzzleId"] }
        val trigger = "${match["matchId"]}:${number(match["round"], 1)}"
        for (player in players) {
            val userId = player["userId"] as String
            val score = (player["score"] as? Number)?.toInt() ?: 0
            if (tournament != null) {
                val id = tournament["tournamentId"] as String
                val progress = tournamentProgresses[key(id, userId)] ?: continue
                val points = points(tournament, players, player)
                batches.values.firstOrNull { b -> (b["participants"] as List<*>).any { (it as Map<*, *>)["matchId"] == match["matchId"] } }
                    ?.let { b -> if (match["matchId"] !in finishedMatches(b)) b["finishedMatchIds"] = finishedMatches(b) + match["matchId"] }
                val run = runIndex(tournament, (match["settings"] as? Map<*, *>)?.get("elo_run_index"))
                progress["points"] = number(progress["points"]) + points
                progress["pointsPerRun"] = (progress["pointsPerRun"] as List<*>).padded(run + 1, null)
                    .mapIndexed { i, p -> if (i == run) ((p as? Number)?.toInt() ?: 0) + points else p }
                score("tournament:$id", userId, tournament["rankingType"], points, trigger, add = true)
                score("tournament:$id:$run", userId, tournament["rankingType"], points, trigger, add = true)
                push(userId, "TournamentProgressUpdated", mapOf("progress" to progress))
            }
            if (puzzle != null) {
                val id = puzzle["puzzleId"] as String
                val progress = puzzleProgresses[key(id, userId)] ?: continue
                val run = number((match["settings"] as? Map<*, *>)?.get("elo_run_index"))
                progress["pointsPerRun"] = (progress["pointsPerRun"] as List<*>).padded(run + 1, null)
                    .mapIndexed { i, p -> if (i == run) score else p }
                progress["finished"] = (progress["pointsPerRun"] as List<*>).count { it != null } >= number(puzzle["runCount"])
                progress["matchId"] = null
                // a tournament's puzzle counts in the tournament's contexts, as the app reads them (PuzzleScoringContext)
                val context = (if (puzzle["tournamentId"] != null) "tournament:" else "puzzle:") + id
                score(context, userId, puzzle["rankingType"], score, trigger)
                score("$context:$run", userId, puzzle["rankingType"], score, trigger)
                push(userId, "PuzzleProgressUpdated", mapOf("progress" to progress))
                val gameId = puzzle["gameId"] as String
                if (!gameStatuses.containsKey(key(gameId, userId))) {
                    val league = puzzle["league"] ?: "Silver"
                    gameStatuses[key(gameId, userId)] = mutableMapOf(
                        "userId" to userId, "gameId" to gameId, "rewards" to emptyMap<String, Long>(),
                        "entitlement" to mapOf("current" to league, "previous" to null, "max" to league, "updateDate" to Instant.now().toString(), "count" to 1),
                    )
                    push(userId, "PuzzleGameStatusUpdated", mapOf("status" to gameStatuses[key(gameId, userId)]))
                }
            }
        }
    }

    /**
     * The points of [player] for its place among [players], as the app counts them
     * (TournamentActorResult): spread from winPoints to losePoints among more than two, tiePoints
     * for a tie of two, winPoints for the first who didn't quit, and alone for a score above zero.
     */
    internal fun points(tournament: Map<String, Any?>, players: List<Map<*, *>>, player: Map<*, *>): Int {
        val (win, tie, lose) = listOf(number(tournament["winPoints"], 100), number(tournament["tiePoints"], 60), number(tournament["losePoints"], 20))
        val count = players.size
        val rank = number(player["rank"], count)
        val quit = player["quit"] == true || player["timeout"] == true
        return when {
            count > 2 -> ((count - rank) * win + (rank - 1) * lose) / (count - 1)
            count == 2 && players.map { number(it["rank"], count) }.distinct().size == 1 -> tie
            count == 2 && rank == 1 && !quit -> win
            count == 1 && !quit && number(player["score"]) > 0 -> win
            else -> lose
        }
    }

    /** The tester's list [name], its dates resolved. */
    @Suppress("UNCHECKED_CAST")
    private fun tester(name: String): List<Map<String, Any?>> = testerData(name).map { row ->
        (row as Map<String, Any?>).mapValues { (key, value) -> if (key.endsWith("Date") && value is String) date(value) else value }
    }

    /** A date of the tester's data: as written, or "now"/"today" with an ISO-8601 duration added or taken away. */
    internal fun date(value: String, from: Instant = origin): String {
        val relative = Regex("""(now|today)(?:([+-])(P\S+))?""").matchEntire(value) ?: return value
        val (base, sign, offset) = relative.destructured
        val start = if (base == "now") from else from.truncatedTo(ChronoUnit.DAYS)
        val duration = if (offset.isEmpty()) Duration.ZERO else Duration.parse(offset)
        return (if (sign == "-") start - duration else start + duration).toString()
    }

    private fun selectors(data: Map<*, *>) = (data["selectors"] as? List<*>).orEmpty().filterIsInstance<Map<*, *>>()

    private fun key(first: Any?, userId: Any?) = "$first|$userId"

    private fun number(value: Any?, default: Int = 0) = (value as? Number)?.toInt() ?: default

    private fun List<*>.padded(size: Int, with: Any?): List<Any?> = this + List((size - this.size).coerceAtLeast(0)) { with }

    /** The tester's tournament with the users who joined it. */
    private fun tournament(t: Map<String, Any?>): Map<String, Any?> {
        val joined = tournamentProgresses.values.filter { it["tournamentId"] == t["tournamentId"] }.map { it["userId"] }
        return t + mapOf(
            "participantUserIds" to joined,
            "participantCount" to number(t["participantCount"]) + joined.size,
            "finished" to (t["finished"] == true || Instant.parse(t["endDate"] as String) <= Instant.now()),
        )
    }

    /** The run of [tournament] that [runIndex] names, or that today is (its day since the start). */
    private fun runIndex(tournament: Map<String, Any?>, runIndex: Any?): Int =
        (runIndex as? Number)?.toInt() ?: ChronoUnit.DAYS.between(Instant.parse(tournament["startDate"] as String), Instant.now()).toInt().coerceAtLeast(0)

    /** Takes [price] (an asset map) from the holdings of [userId]; false where they hold too few. */
    private fun pay(userId: String, price: Any?, type: String, subtype: String): Boolean {
        val assets = (price as? Map<*, *>).orEmpty().map { (asset, count) -> asset as String to -(count as Number).toLong() }.toMap().filterValues { it != 0L }
        return assets.isEmpty() || Shop.change(userId, assets, type, subtype) != null
    }

    private fun buy(userId: String, tournamentId: Any?, price: String, type: String, change: (MutableMap<String, Any?>) -> Unit): Pair<String, Any?> {
        val t = tester("tournaments").firstOrNull { it["tournamentId"] == tournamentId }
        val progress = tournamentProgresses[key(tournamentId, userId)]
        return when {
            t == null || progress == null -> "Error" to error("NotFound", "not joined to tournament $tournamentId")
            !pay(userId, t[price], type, tournamentId as String) -> "Error" to error("InsufficientFunds", "too few jewels")
            else -> "TournamentProgressUpdated" to mapOf("progress" to progress.also(change))
        }
    }

    private fun inBatch(batch: Map<*, *>, userId: String) = (batch["participants"] as List<*>).any { (it as Map<*, *>)["userId"] == userId }

    /**
     * The batch of tournament [t] that [userId] is in: its open one, or a closed one whose match the
     * user still plays; else the open batch that gathers the next players (a new one where none is).
     */
    private fun currentBatch(t: Map<String, Any?>, userId: String): MutableMap<String, Any?> {
        val own = batches.values.filter { it["tournamentId"] == t["tournamentId"] && inBatch(it, userId) }.maxByOrNull { number(it["index"]) }
        val playing = own?.let { (it["participants"] as List<*>).any { p -> (p as Map<*, *>)["userId"] == userId && p["matchId"] != null && p["matchId"] !in finishedMatches(it) } }
        if (own != null && (own["closed"] == false || playing == true)) return own
        val template = tester("tournamentBatches").firstOrNull { it["tournamentId"] == t["tournamentId"] }.orEmpty()
        return batches.values.firstOrNull { it["tournamentId"] == t["tournamentId"] && it["closed"] == false } ?: mutableMapOf<String, Any?>(
            "batchId" to UUID.randomUUID().toString(), "tournamentId" to t["tournamentId"], "index" to batches.values.count { it["tournamentId"] == t["tournamentId"] },
            "size" to number(template["size"], 10), "participants" to emptyList<Any>(), "closingIntervalMS" to number(template["closingIntervalMS"], 10000),
            "closed" to false, "creationDate" to Instant.now().toString(),
        ).also { batches[it["batchId"] as String] = it }
    }

    /** The matches of [batch] that have finished (kept beside the batch, which the app reads without them). */
    private fun finishedMatches(batch: Map<*, *>) = (batch["finishedMatchIds"] as? List<*>).orEmpty()

    /** Closes the open batches that stayed short of their players for their closing interval, and tells their players. */
    private fun closeShortBatches() {
        val now = Instant.now()
        batches.values.filter { it["closed"] == false && (it["participants"] as List<*>).isNotEmpty() && Instant.parse(it["creationDate"] as String).plusMillis(number(it["closingIntervalMS"]).toLong()) <= now }
            .forEach { batch ->
                batch["closed"] = true
                batch["updateDate"] = now.toString()
                tell(batch)
            }
    }

    private fun tell(batch: Map<*, *>) = (batch["participants"] as List<*>).forEach {
        push((it as Map<*, *>)["userId"] as String, "TournamentBatchUpdated", mapOf("batch" to batch))
    }

    /**
     * Puts [userId] into the open batch of the tournament (a new one where none is open); a batch
     * that so holds playerCount players starts their match, which the one who joined gets.
     */
    @Suppress("UNCHECKED_CAST")
    private fun joinBatch(userId: String, tournamentId: String?, runIndex: Int?): Pair<String, Any?> {
        val t = tester("tournaments").firstOrNull { it["tournamentId"] == tournamentId }
            ?: return "Error" to error("NotFound", "no tournament $tournamentId")
        val progress = tournamentProgresses[key(tournamentId, userId)] ?: return "Error" to error("NotJoined", "not joined to tournament $tournamentId")
        closeShortBatches()
        val now = Instant.now().toString()
        val batch = currentBatch(t, userId)
        if (inBatch(batch, userId)) return "TournamentBatchUpdated" to mapOf("batch" to batch)
        val run = runIndex(t, runIndex)
        progress["matchStartCount"] = (progress["matchStartCount"] as List<*>).padded(run + 1, 0)
            .mapIndexed { i, count -> if (i == run) number(count) + 1 else count }
        push(userId, "TournamentProgressUpdated", mapOf("progress" to progress))
        // the batch's closing interval runs from its first player's joining
        if ((batch["participants"] as List<*>).isEmpty()) batch["creationDate"] = now
        batch["participants"] = batch["participants"] as List<*> + mapOf("userId" to userId, "joinDate" to now)
        batch["updateDate"] = now
        val participants = (batch["participants"] as List<Map<String, Any?>>).map { it["userId"] as String }
        if (participants.size < number(t["playerCount"], 2)) {
            tell(batch)
            // where no one else joins, the batch closes at the end of its interval, and its players are told then
            closer.schedule({ synchronized(GameServer) { closeShortBatches() } }, number(batch["closingIntervalMS"]) + 100L, TimeUnit.MILLISECONDS)
            return "TournamentBatchUpdated" to mapOf("batch" to batch)
        }
        // the player who filled the batch is there to move first
        val match = newMatch(listOf(userId) + participants.filter { it != userId }, t["gameId"] as String, mapOf("tournamentId" to tournamentId, "settings" to mapOf("elo_run_index" to run)))
        batch["participants"] = (batch["participants"] as List<Map<String, Any?>>).map { it + ("matchId" to match["matchId"]) }
        batch["closed"] = true
        tell(batch)
        participants.filter { it != userId }.forEach { push(it, "MatchCreated", mapOf("match" to match)) }
        return "MatchCreated" to mapOf("match" to match)
    }

    private fun startPuzzleMatch(userId: String, data: Map<*, *>): Pair<String, Any?> {
        val puzzle = tester("puzzles").firstOrNull { it["puzzleId"] == data["puzzleId"] }
            ?: return "Error" to error("NotFound", "no puzzle ${data["puzzleId"]}")
        val id = puzzle["puzzleId"] as String
        val run = number(data["runIndex"])
        val progress = puzzleProgresses.getOrPut(key(id, userId)) {
            mutableMapOf("userId" to userId, "puzzleId" to id, "startsPerRun" to emptyList<Int>(), "pointsPerRun" to emptyList<Int?>(), "finished" to false)
        }
        val match = newMatch(listOf(userId), puzzle["gameId"] as String, mapOf("puzzleId" to id, "settings" to mapOf("elo_run_index" to run)))
        progress["startsPerRun"] = (progress["startsPerRun"] as List<*>).padded(run + 1, 0).mapIndexed { i, count -> if (i == run) number(count) + 1 else count }
        progress["timezoneOffset"] = data["timezoneOffset"]
        progress["matchId"] = match["matchId"]
        push(userId, "PuzzleProgressUpdated", mapOf("progress" to progress))
        return "MatchCreated" to mapOf("match" to match)
    }

    /** The tester's challenge with the votes and congratulations of the users who took part. */
    private fun challenge(c: Map<String, Any?>): Map<String, Any?> {
        val progresses = challengeProgresses.values.filter { it["challengeId"] == c["challengeId"] }
        val given = c["progress"] as? Map<*, *> ?: emptyMap<String, Any?>()
        val votes = (given["votes"] as? Map<*, *>).orEmpty().mapKeys { it.key as String }.mapValues { number(it.value) }.toMutableMap()
        progresses.mapNotNull { it["vote"] as? String }.forEach { votes[it] = (votes[it] ?: 0) + 1 }
        return c + ("progress" to mapOf(
            "challengeId" to c["challengeId"], "type" to (c["configuration"] as Map<*, *>)["type"], "version" to progresses.size + 1,
            "creationDate" to c["startDate"], "updateDate" to Instant.now().toString(),
            "playerCount" to number(given["playerCount"]) + progresses.size, "votes" to votes,
            "congratulations" to number(given["congratulations"]) + progresses.count { it["congratulated"] == true },
        ))
    }

    /** The progress of [userId] in challenge [challengeId], which it joins where it hasn't. */
    private fun challengeProgress(userId: String, challengeId: String) = challengeProgresses.getOrPut(key(challengeId, userId)) {
        val type = tester("challenges").firstOrNull { it["challengeId"] == challengeId }?.let { (it["configuration"] as Map<*, *>)["type"] }
        mutableMapOf(
            "userId" to userId, "challengeId" to challengeId, "type" to (type ?: "VotableMatch"), "updateDate" to Instant.now().toString(),
            "resultAcknowledged" to false, "vote" to null, "congratulated" to false,
        )
    }

    /**
     * Sets (or, with [add], adds to) the points of [userId] in the scoring of [context], under the
     * scoring type of [rankingType], and keeps the change as the scoring progress of match [trigger].
     */
    private fun score(context: String, userId: String, rankingType: Any?, points: Int, trigger: String, add: Boolean = false) {
        val type = (rankingType as? String)?.takeIf { it != "Match" } ?: "Tournament"
        val now = Instant.now().toString()
        val scoring = scorings.getOrPut(key(context, userId)) { mutableMapOf("userId" to userId, "context" to context, "scores" to emptyMap<String, Int>()) }
        val scores = (scoring["scores"] as Map<*, *>).mapKeys { it.key as String }
        val total = if (add) number(scores[type]) + points else points
        scoring["scores"] = scores + (type to total)
        scoring["timestamp"] = now
        table("scoringProgress")[key("$trigger|$context", userId)] = mutableMapOf(
            "userId" to userId, "context" to context, "trigger" to trigger, "deltaScores" to mapOf(type to total - number(scores[type])), "timestamp" to now,
        )
    }

    /**
     * The ranking of [context]: the users' scorings there and the tester's rankings, by their
     * points under the scoring type of [rankingType], most first (fewest for HighscoreMin).
     */
    private fun ranking(context: String, rankingType: String?): List<Map<String, Any?>> {
        val type = rankingType?.takeIf { it != "Match" } ?: "Tournament"
        val users = scorings.values.filter { it["context"] == context }.mapNotNull { s ->
            (s["scores"] as Map<*, *>)[type]?.let { Triple(s["userId"] as String, number(it), s["timestamp"]) }
        }
        val tester = tester("rankings").filter { it["scoringContext"] == context }.mapNotNull { entry ->
            Accounts.find(entry["nickname"] as String)?.let { Triple((it["user"] as Map<*, *>)["userId"] as String, number(entry["points"]), null) }
        }
        val all = (users + tester).distinctBy { it.first }
        return (if (type == "HighscoreMin") all.sortedBy { it.second } else all.sortedByDescending { it.second })
            .mapIndexed { i, (userId, points, date) -> mapOf("userId" to userId, "rank" to i + 1, "points" to points, "lastUpdate" to date) }
    }

    /**
     * The next day of the streak of [userId] (a new streak where the last day is older than
     * yesterday or the streak is at its end): its jewels are credited and the user is answered.
     */
    private fun claimDailyStreakReward(userId: String): Pair<String, Any?> {
        val user = Accounts.user(userId)!!
        val streak = user["dailyStreak"] as? Map<*, *> ?: return "Error" to error("NotFound", "no daily streak config")
        val config = tester("dailyStreakConfigs").firstOrNull { it["configId"] == streak["configId"] }
            ?: return "Error" to error("NotFound", "no daily streak config ${streak["configId"]}")
        val jewels = (config[if (user["premium"] == true) "jewelsPlus" else "jewelsBasic"] as List<*>).map { number(it) }
        val today = Instant.now().truncatedTo(ChronoUnit.DAYS)
        val last = (streak["date"] as? String)?.let { Instant.parse(it).truncatedTo(ChronoUnit.DAYS) }
        if (last != null && last >= today) return "Error" to error("AlreadyClaimed", "the daily streak's reward was claimed today")
        val index = if (last == null || last < today.minus(1, ChronoUnit.DAYS) || number(streak["index"]) + 1 >= jewels.size) 0 else number(streak["index"]) + 1
        if (!pay(userId, mapOf("Jewel" to -jewels[index]), "DailyStreak", streak["configId"] as String)) return "Error" to error("Failed", "no holdings")
        user["dailyStreak"] = mapOf("configId" to streak["configId"], "index" to index, "date" to Instant.now().toString())
        return "UserUpdated" to mapOf("user" to user)
    }

    /** The streak that a user who has none begins: the tester's first config, no day yet. */
    private fun newDailyStreak(): Map<String, Any?>? =
        tester("dailyStreakConfigs").firstOrNull()?.let { mapOf("configId" to it["configId"], "index" to -1, "date" to null) }

    /**
     * Adds to the settings of [userId] the lanes that the tester's data unlocks for its nickname, where they lack one, and tells the user.
     * Accounts calls it at sign-in, so that the user of every answer holds them (an earlier answer of the user, come after the push, would take them away).
     */
    internal fun unlockLanes(userId: String) {
        val user = Accounts.user(userId) ?: return
        val settings = (user["settings"] as? Map<*, *>).orEmpty().mapKeys { it.key.toString() }
        val held = (settings["unlockedLanes"] as? List<*>).orEmpty()
        val lanes = tester("unlockedLanes").filter { it["nickname"] == user["nickname"] }.flatMap { (it["lanes"] as? List<*>).orEmpty() }
        if (lanes.all { it in held }) return
        user["settings"] = settings + ("unlockedLanes" to (held + lanes).distinct())
        push(userId, "UserUpdated", mapOf("user" to user))
    }

    /** Gives [userId] a new streak where it has none and the tester's data holds one, as the live server gives each user, and tells the user. */
    private fun startDailyStreak(userId: String) {
        val user = Accounts.user(userId)?.takeIf { it["dailyStreak"] == null } ?: return
        user["dailyStreak"] = newDailyStreak() ?: return
        push(userId, "UserUpdated", mapOf("user" to user))
    }
}
