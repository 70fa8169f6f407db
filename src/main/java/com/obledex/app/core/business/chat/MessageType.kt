/*
 * Models message types as singleton objects carrying their names, plus an Unknown class that keeps
 * any unrecognised name. valueOf looks a string up in a lazily built name table and falls back to
 * Unknown, so an unexpected type never makes the lookup fail. toString returns the class's simple
 * name, such as "Text", rather than the stored name.
 */
package com.obledex.app.core.business.chat

import com.obledex.app.core.json.EnumClass

sealed class MessageType(override val name: String) : EnumClass {

        object Text : MessageType("Text")
        object Emotion : MessageType("Emotion")
        object Congratulation : MessageType("Congratulation")
        object MatchOffer : MessageType("MatchOffer")
        object MatchResult : MessageType("MatchResult")
        object LastRound : MessageType("LastRound")
        object Welcome : MessageType("Welcome")

        class Unknown(value: String) : MessageType(value) {

            /**
             * Every Unknown equals every other Unknown whatever its name, so Unknown("A") ==
             * Unknown("B") and a set keeps at most one of them. hashCode is consistent with this.
             */
            override fun equals(other: Any?) = other != null && this::class.java == other::class.java

            override fun hashCode() = this::class.java.hashCode()

            override fun toString() = "Unknown($name)"
        }

        override fun toString() = this::class.java.simpleName

        companion object {
            /**
             * Holds only the seven named objects; Unknown is never included.
             */
            val values: Set<MessageType> by lazy {
                setOf(
                        Text, Emotion,
                        Congratulation, MatchOffer, MatchResult, LastRound, Welcome
                )
            }

            /**
             * The lookup is case-sensitive, so "text" becomes Unknown("text").
             */
            fun valueOf(value: String): MessageType = nameValueMap[value] ?: Unknown(value)

            private val nameValueMap: Map<String, MessageType> by lazy {
                mapOf(
                        Text.name to Text, Emotion.name to Emotion,
                        Congratulation.name to Congratulation, MatchOffer.name to MatchOffer,
                        MatchResult.name to MatchResult, LastRound.name to LastRound, Welcome.name to Welcome
                )
            }
        }
    }
