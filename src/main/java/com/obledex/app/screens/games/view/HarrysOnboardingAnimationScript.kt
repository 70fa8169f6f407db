/*
 * Builds ordered lists of animation segment names. Each list starts with a move out of neutral,
 * has some middle segments and ends with the move back to neutral. Hello picks a random set of
 * gestures for its middle, while the other objects repeat one loopable segment loopCount times.
 */
package com.obledex.app.screens.games.view

import kotlin.random.Random

sealed class HarrysOnboardingAnimationScript {

    object Hello: HarrysOnboardingAnimationScript() {

        /**
         * A null excludeScripts excludes nothing, and the two hello transitions are always
         * present.
         */
        fun scripts(excludeScripts: List<String>?): List<String> {
            val scripts = mutableListOf<String>()

            scripts.add("neutralToHello")

            var gesturesScripts = listOf("waving", "looking", "tippytoe", "wondering", "breathing").filter { script ->
                !(excludeScripts?.contains(script) ?: false)
            }.toMutableList()

            if (gesturesScripts.isNotEmpty()) {
                // nextInt(size) gives 0 to size-1, so not every remaining gesture can be chosen.
                // With none excluded, size 5 allows 0 to 4 gestures, and a single remaining
                // gesture is never added.
                val gestureScriptsCount = Random.nextInt(gesturesScripts.size)

                for (index in 0 until gestureScriptsCount) {
                    // Each pick is removed, so gestures never repeat and their order is random.
                    gesturesScripts.randomOrNull()?.let { gestureScript ->
                        scripts.add(gestureScript)
                        gesturesScripts.remove(gestureScript)
                    }
                }
            }

            scripts.add("helloToNeutral")

            return scripts
        }

    }

    object Point: HarrysOnboardingAnimationScript() {

        /**
         * The list has loopCount+2 names. For 2: neutralToPoint, pointLoopable, pointLoopable,
         * pointToNeutral. Zero or a negative count leaves only the transitions.
         */
        fun scripts(loopCount: Int): List<String> {
            val scripts = mutableListOf<String>()

            scripts.add("neutralToPoint")

            repeat(loopCount) {
                scripts.add("pointLoopable")
            }

            scripts.add("pointToNeutral")

            return scripts
        }

    }

    object Talk: HarrysOnboardingAnimationScript() {

        /**
         * Same pattern as Point, using the talk segments.
         */
        fun scripts(loopCount: Int): List<String> {
            val scripts = mutableListOf<String>()

            scripts.add("neutralToTalk")

            repeat(loopCount) {
                scripts.add("talkLoopable")
            }

            scripts.add("talkToNeutral")

            return scripts
        }

    }

    object Happy: HarrysOnboardingAnimationScript() {

        /**
         * Same pattern as Point, using the happy segments.
         */
        fun scripts(loopCount: Int): List<String> {
            val scripts = mutableListOf<String>()

            scripts.add("neutralToHappy")

            repeat(loopCount) {
                scripts.add("happyLoopable")
            }

            scripts.add("happyToNeutral")

            return scripts
        }

    }

    object Sad: HarrysOnboardingAnimationScript() {

        /**
         * Same pattern as Point, using the sad segments.
         */
        fun scripts(loopCount: Int): List<String> {
            val scripts = mutableListOf<String>()

            scripts.add("neutralToSad")

            repeat(loopCount) {
                scripts.add("sadLoopable")
            }

            scripts.add("sadToNeutral")

            return scripts
        }

    }

}
