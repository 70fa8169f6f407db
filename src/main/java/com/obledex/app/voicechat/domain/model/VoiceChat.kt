/*
 * Models a voice chat group that Moshi can read through generated adapters, with helpers that look
 * up its users. Context and UserState each implement EnumClass as a sealed class: fixed singleton
 * objects for the known names plus an Unknown class that carries any other name. Every lookup
 * scans users in list order and returns the first match.
 */
package com.obledex.app.voicechat.domain.model

import com.obledex.app.core.json.EnumClass
import com.squareup.moshi.JsonClass
import java.util.Date
import java.util.LinkedHashSet

/**
 * Represents a user voice communication group.
 * @param creatorId The ID of the user who created this group.
 * @param users The users who are part of this group.
 */
@JsonClass(generateAdapter = true)
data class VoiceChat(
        val voiceChatId: String,
        val creationDate: Date = Date(),
        val updateDate: Date = Date(),
        val context: Context,
        val creatorId: String,
        val users: List<User>
) {
    /**
     * Computed once at construction; it keeps the users' order and collapses duplicate IDs into
     * one entry.
     */
    val userIds: Set<String> = users.mapTo(LinkedHashSet()) { it.userId }
    
    fun isAnyActive(): Boolean = users.any { it.state == UserState.Active }
    /**
     * Recounted on every read, unlike userIds.
     */
    val activeCount: Int get() = users.count { it.state == UserState.Active }
    fun user(userId: String): User? = users.firstOrNull { it.userId == userId }
    /**
     * Users whose agoraId is null never match, since a null Int? never equals an Int.
     */
    fun userByAgoraId(uid: Int): User? = users.firstOrNull { it.agoraId == uid }
    /**
     * False when the user is absent or in any state other than Active, including Unknown.
     */
    fun isUserActive(userId: String): Boolean = user(userId)?.state == UserState.Active

    sealed class Context(
            override val name: String
    ): EnumClass {
        override fun compareTo(ec: EnumClass): Int {
            return super<EnumClass>.compareTo(ec)
        }
        override fun toString(): String {
            // Prints the class name, so every Unknown prints "Unknown" rather than the name it
            // carries.
            return javaClass.simpleName
        }
        object Match: Context(name = "Match")
        object MatchOffer: Context(name = "MatchOffer")
        
        /**
         * Each Unknown is a separate instance, and class equality is by reference, so two Unknowns
         * with the same name are not ==.
         */
        class Unknown(name: String): Context(name = name)
    }
    sealed class UserState(
            override val name: String
    ): EnumClass {
        override fun compareTo(ec: EnumClass): Int {
            return super<EnumClass>.compareTo(ec)
        }
        override fun toString(): String {
            return javaClass.simpleName
        }
        object Active: UserState(name = "Active")
        object Inactive: UserState(name = "Inactive")
        object Invited: UserState(name = "Invited")
        object Rejected: UserState(name = "Rejected")
        
        class Unknown(name: String): UserState(name = name)
    }

    @JsonClass(generateAdapter = true)
    data class User(
            val userId: String,
            val state: UserState = UserState.Inactive,
            val creationDate: Date = Date(),
            val token: String? = null,
            val agoraId: Int? = null
    ) {
        override fun toString(): String {
            // Any non-null token is printed as *** so the token itself never reaches logs.
            return "User(userId=$userId, state=$state, creationDate=$creationDate, token=${token?.let{"***"} ?: "null"}, agoraId=$agoraId)"
        }
    }
}
