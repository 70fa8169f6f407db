/*
 * Builds ordered lists of animation names for the onboarding character, one nested object per
 * mood. Each list opens with a transition out of neutral and closes with one back to neutral.
 * Happy, Point, Sad and Talk repeat one loopable clip between those two ends, while Hello puts a
 * random selection of idle clips there.
 */
package com.obledex.app.core.android.widget.harry

import kotlin.random.Random

sealed class HarrysOnboardingAnimationScript {
    object Happy : HarrysOnboardingAnimationScript() {
        /**
         * A loopCount of 0 gives only the two transitions. A negative count also adds no loop
         * clips, because repeat runs no passes for it.
         */
        fun scripts(loopCount: Int): List<String> {
            return buildList {
                add("neutralToHappy")
                repeat(times = loopCount) { add("happyLoopable") }
                add("happyToNeutral")
            }
        }
    }
    object Hello : HarrysOnboardingAnimationScript() {
        /**
         * A null excludeScripts keeps all five idle clips, and names that are not among the five
         * have no effect.
         */
        fun scripts(excludeScripts: List<String>?): List<String> {
            return buildList {
                add("neutralToHello")
                listOf(
                    "waving",
                    "looking",
                    "tippytoe",
                    "wondering",
                    "breathing"
                )
                    .filter { excludeScripts == null || !excludeScripts.contains(it) }
                    .toMutableList()
                    .let { animations ->
                        if (animations.isNotEmpty()) {
                            // Picks a random number of distinct animations from the remaining ones
                            repeat(times = Random.nextInt(until = animations.size)) {
                                // randomOrNull cannot return null here, because at most size - 1
                                // passes run and each one removes a clip. For example, five clips
                                // give 0 to 4 picks, never all five.
                                animations.randomOrNull()?.let { script ->
                                    add(script)
                                    animations.remove(script)
                                }
                            }
                        }
                    }
                add("helloToNeutral")
            }
        }
    }
    object Point : HarrysOnboardingAnimationScript() {
        fun scripts(loopCount: Int): List<String> {
            return buildList {
                add("neutralToPoint")
                repeat(times = loopCount) { add("pointLoopable") }
                add("pointToNeutral")
            }
        }
    }
    object Sad : HarrysOnboardingAnimationScript() {
        fun scripts(loopCount: Int): List<String> {
            return buildList {
                add("neutralToSad")
                repeat(times = loopCount) { add("sadLoopable") }
                add("sadToNeutral")
            }
        }
    }
    object Talk : HarrysOnboardingAnimationScript() {
        fun scripts(loopCount: Int): List<String> {
            return buildList {
                add("neutralToTalk")
                repeat(times = loopCount) { add("talkLoopable") }
                add("talkToNeutral")
            }
        }
    }
}
