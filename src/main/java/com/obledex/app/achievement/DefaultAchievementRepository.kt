/*
 * Serves achievements from a Store for the acting user and straight from the remote source for
 * everyone else. On each new connected session it compares the newest remote achievement with
 * local storage and truncates local data if it is missing. It then listens to session events for
 * progress batches, starting with a remote list of current progresses. Each batch is consumed
 * remotely, written locally between acquireSync and releaseSync, and then published to observers
 * through a shared flow, skipping ids already held in progressIds.
 */
package com.obledex.app.achievement

import com.obledex.app.achievement.data.datasource.LocalAchievementDataSource
import com.obledex.app.achievement.data.datasource.RemoteAchievementDataSource
import com.obledex.app.achievement.data.entities.AchievementEntity
import com.obledex.app.achievement.mapper.AchievementSelectorMapper
import com.obledex.app.core.LruSet
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.achievement.AchievementRepository
import com.obledex.app.core.business.achievement.AchievementSelector
import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.SessionState
import kotlin.time.measureTimedValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.impl.extensions.get

class DefaultAchievementRepository(
	sessionManager: SessionManager,
	private val applicationScope: ApplicationScope,
	internal val localDataSource: LocalAchievementDataSource,
	internal val actorManager: ActorManager,
) : AchievementRepository {

	internal val logger = EloLogger()
	internal val remoteDataSource = RemoteAchievementDataSource(sessionManager)

	/**
	 * Replays up to 50 recent progresses to each new observer, with 50 more slots of extra buffer
	 * for tryEmit.
	 */
	private val progresses = MutableSharedFlow<AchievementProgress>(50, 50)
	private val progressIds = LruSet<String>(50)

	private val achievementSelectorMapper = AchievementSelectorMapper()
	/**
	 * With the cache disabled, each get reads the local source first; a null from query makes the
	 * Store call the fetcher, and the writer saves what it returns.
	 */
	private val store: Store<AchievementSelector, List<Achievement>> =
		StoreBuilder.from(fetcher = Fetcher.of { selector: AchievementSelector ->
			logger.debug { "fetching from remote: $selector" }
			// The mapper takes a collection, so the single key is wrapped in a list.
			remoteDataSource.listAchievements(achievementSelectorMapper.toNetwork(listOf(selector)))
		}, sourceOfTruth = SourceOfTruth.of(nonFlowReader = { selector ->
			logger.debug { "reading local $selector" }

			val ownerUserId = actorManager.actorUser().userId
			localDataSource.query(listOf(selector))?.map { it.toDomain(ownerUserId) }
		}, writer = { selector, achievements ->
			logger.debug { "writing local $selector" }
			localDataSource.put(listOf(selector), achievements.map { AchievementEntity.fromDomain(it) })
		}
		)
		)
			.disableCache().build()

	init {
		logger.debug("initializing")
		// Runs concurrently with the session collector below, so the two coroutines have no
		// guaranteed order.
		applicationScope.launch {
			localDataSource.initialize()
		}

		// distinctUntilChangedBy ignores repeated Connected states with the same sessionId, and
		// collectLatest cancels the previous session's work when a new sessionId arrives.
		applicationScope.launch {
			remoteDataSource.sessionManager.sessionState
				.filterIsInstance<SessionState.Connected>()
				.distinctUntilChangedBy(SessionState.Connected::sessionId)
				.collectLatest { sessionState ->
					logger.debug { "onSessionChanged: sessionId=${sessionState.sessionId}" }
					val actorUserId = actorManager.actorUser().userId
					val last = remoteDataSource.listAchievements(
						listOf(AchievementBackendApi.AchievementQueryLastByUser(actorUserId))
					).firstOrNull()

					// If the newest remote achievement is absent locally, local data is treated as
					// stale and truncated, so later Store reads go back to the fetcher. If the
					// remote list is empty, local data is kept.
					last?.let { lastAchievement ->
						val lastInLocal = localDataSource.queryByDomainId(lastAchievement.id)
						//an entry should be sync, clean local if not
						if(lastInLocal == null) {
							logger.debug { "onSessionChanged: out of sync; last achievement is ${lastAchievement.name}[${lastAchievement.origin}]" }
							localDataSource.truncate()
						}
					}

					// This collect keeps running until collectLatest cancels it for the next
					// session.
					remoteDataSource.sessionManager.events
						.filter { event -> event.data is AchievementBackendApi.AchievementProgressData }
						.mapNotNull { event ->
							(event.data as? AchievementBackendApi.AchievementProgressData)?.achievementProgress
						}.onStart {
							logger.debug { "fetching achievements progresses" }
							// The initial list is emitted before any event, and filterNot then
							// drops it when it is empty.
							val initialProgresses = remoteDataSource.listAchievementProgresses()
							emit(initialProgresses)
						}.filterNot { it.isEmpty() }
						.collect { progresses ->
							onAchievementProgress(progresses)
						}
				}
		}
	}

	/**
	 * Returns as soon as the work is launched. The work runs in applicationScope, so cancelling
	 * the session collector does not stop it, and any failure is logged rather than thrown to the
	 * caller.
	 */
	internal suspend fun onAchievementProgress(progresses: Collection<AchievementProgress>) {
		if(progresses.isEmpty()) {
			return
		}

		applicationScope.launch {
			with(this@DefaultAchievementRepository) {
				logger.debug { "onAchievementProgress: ${progresses.joinToString { "${it.name}[${it.origin}]" }}" }

				runCatching {
					consumeAchievementsProgress(progresses)
					// Emission happens only after consumeAchievementsProgress succeeds; if it
					// throws, no id is recorded and nothing is emitted.
					progresses.filter { !progressIds.contains(it.id) }.also { progressesToEmit ->
						for (it in progressesToEmit) {
							progressIds.add(it.id)
							this@DefaultAchievementRepository.progresses.tryEmit(it)
						}
					}
				}.onFailure {
					logger.error(it) { "unable to handle achievement progresses" }
				}
			}
		}
	}

	/**
	 * Only ByUser selectors are used. The actor's own selectors go through the Store one at a
	 * time, and all other users' selectors are sent together in a single remote call.
	 */
	override suspend fun listAchievements(selectors: Collection<AchievementSelector>): List<Achievement> {
		return measureTimedValue {
			val actorUser = actorManager.actorUser().userId
			val ownLocalAchievements = selectors.filterIsInstance<AchievementSelector.ByUser>()
				.filter { it.userId == actorUser }
				.map { store.get(it) }
				.flatten()

			val nonOwnRemoteAchievements = selectors.filterIsInstance<AchievementSelector.ByUser>()
				.filter { it.userId != actorUser }.let { selectors ->
					remoteDataSource.listAchievements(achievementSelectorMapper.toNetwork(selectors))
				}

			ownLocalAchievements + nonOwnRemoteAchievements
		}.also { result -> logger.debug { "listAchievements: ${selectors.size} selectors took ${result.duration}" } }.value
	}

	override suspend fun observeProgress(): Flow<AchievementProgress> {
		return progresses
	}

	/**
	 * The sync token is acquired before the remote call and released only after the returned
	 * achievements have been written locally.
	 */
	override suspend fun consumeAchievementsProgress(progresses: Collection<AchievementProgress>): Collection<Achievement> {
		logger.debug { "consumeAchievementsProgress: ${progresses.joinToString { "${it.name}[${it.origin}]" }}" }

		if(progresses.isEmpty()) {
			return emptyList()
		}

		val user = actorManager.actorUser().userId
		val syncToken = localDataSource.acquireSync()

		return remoteDataSource.consumeAchievementProgress(user, progresses.map { it.id })
			.also { remoteAchievements -> localDataSource.put(remoteAchievements.map { AchievementEntity.fromDomain(it) }) }
			.also { localDataSource.releaseSync(syncToken) }
	}
}
