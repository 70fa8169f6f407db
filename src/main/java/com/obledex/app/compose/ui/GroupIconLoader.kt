/*
 * Builds a group's icon from up to four member avatars plus the icon URL of the group's first
 * game, and caches single-group results in an LRU map keyed by group type and id. A collector on
 * session events, started at construction, evicts entries when a group or a user shown in its
 * avatars is updated. The single-group load serves a cached icon only when its stored update date
 * still matches. The batch load fetches users for all groups in one call, and it neither reads nor
 * fills the cache.
 */
package com.obledex.app.compose.ui

import androidx.collection.LruCache
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.RemoteGroupApi
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.session.api.RemoteUserApi
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.limit
import com.obledex.app.core.utils.toMap
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * 在需要显示大量同一个群的图标时（例如列表页面）有重复计算或网络请求，
 * 所以用一个 [LruCache] 缓存来降低重复计算或网络请求的成本。
 * 缓存在以下时机清除：
 * 1. 群组数据更新了，清除该群的缓存
 * 2. 用户更新了，清除头像中包含该用户的群的缓存
 *
 * 另外，缓存结果带有 [Group.updateDate]，使用时与群的更新时间不一致就重新加载。
 */
class GroupIconLoader(val application: EloApplication) {

    /**
     * Holds at most 100 icons and drops the least recently used one first.
     */
    private val cache = LruCache<String, GroupIcon>(100)

    /**
     * Owns the event collector started in init.
     */
    private val coroutineScope = DisposableCoroutineScope(Job())

    init {
        application.sessionManager
            .events
            .filter { event -> event.data is RemoteUserApi.UserUpdatedData || event.data is RemoteGroupApi.GroupUpdatedData }
            .onEach { event ->
                val data = event.data
                if (data is RemoteUserApi.UserUpdatedData) {
                    // User updates can touch many groups, so every cached icon that shows this
                    // user is scanned for.
                    invalidate(data.user.userId)
                } else if (data is RemoteGroupApi.GroupUpdatedData) {
                    // The key is rebuilt from the updated group, so only the entry with the same
                    // type and id is removed.
                    cache.remove(getCacheKey(data.group))
                }
            }
            .launchIn(coroutineScope)
    }

    fun cached(group: Group): GroupIcon? {
        return cache[getCacheKey(group)]
    }

    /**
     * Iterates over a snapshot copy so that removing entries does not disturb the walk.
     */
    private fun invalidate(userId: String) {
        cache.snapshot()
            .filterValues { it.avatars.any { avatar -> avatar.userId == userId } }
            .forEach { cache.remove(it.key) }
    }

    suspend fun load(group: Group): GroupIcon {
        val key = getCacheKey(group)
        val cachedIcon = cache[key]
        // If the group was updated after the icon was cached, the dates differ and the icon is
        // rebuilt and overwritten.
        if (cachedIcon != null && cachedIcon.updateDate == group.updateDate) {
            return cachedIcon
        }
        val members = group.members.filterNot { it.role == MemberRole.Invitee }
        // Reads the time once so that every suspension check uses the same instant.
        val now = EloClock.currentTimeMillis()
        val userMap = application.userManager
            .usersByUserId(members.map { it.userId })
            .toMap { it.userId }
        // Members with no returned user are dropped. The sort on a boolean puts custom avatars
        // before default ones, while keeping member order within each kind, before limit(4).
        val avatars = members
            .mapNotNull { userMap[it.userId] }
            .filterNot { it.isDeleted || it.isSuspended(now) }
            .sortedByDescending { DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL).not() }
            .limit(4)
            .map { GroupIcon.Avatar(it.userId, avatarUrl(it)) }
        // A null attribute set or an empty game list gives a null iconUrl.
        val gameId = group.attributes?.gameIds?.firstOrNull()
        val iconUrl = gameId?.let { application.gamePackageManager.gamePackage(gameId) }?.iconUrl
        val icon = GroupIcon(avatars, iconUrl, group.updateDate)
        cache.put(key, icon)
        return icon
    }

    /**
     * Results are keyed by groupId alone, so a later group with the same id replaces an earlier
     * one.
     */
    suspend fun load(groups: Collection<Group>): Map<String, GroupIcon> {
        // The set removes duplicate users shared across groups, so usersByUserId gets each id
        // once.
        val userIds = HashSet<String>()
        for (group in groups) {
            val members = group.members.filterNot { it.role == MemberRole.Invitee }
            userIds.addAll(members.map { it.userId })
        }
        val now = EloClock.currentTimeMillis()
        val userMap = application.userManager.usersByUserId(userIds).toMap { it.userId }
        return groups.associate { group ->
            val members = group.members.filterNot { it.role == MemberRole.Invitee }
            val avatars = members
                .mapNotNull { userMap[it.userId] }
                .filterNot { it.isDeleted || it.isSuspended(now) }
                .sortedByDescending { DefaultAvatarUrls.isDefaultAvatarUrl(it.avatarURL).not() }
                .limit(4)
                .map { GroupIcon.Avatar(it.userId, avatarUrl(it)) }
            val iconUrl = group.attributes
                ?.gameIds?.firstOrNull()
                ?.let { application.gamePackageManager.gamePackage(it) }?.iconUrl
            group.groupId to GroupIcon(avatars, iconUrl, group.updateDate)
        }
    }

    /**
     * Joins the type and the id with a colon, so groups of different types that share an id get
     * separate entries.
     */
    private fun getCacheKey(group: Group) = "${group.type}:${group.groupId}"
}
