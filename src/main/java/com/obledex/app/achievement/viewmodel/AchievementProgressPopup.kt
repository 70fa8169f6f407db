/*
 * Builds the display values for a popup about one consumed achievement progress. Every value is
 * computed once in init from the consumed progress and its meta at the current progress level.
 * Whether the explanation is visible is kept in a LiveData State: init shows it only when there is
 * no old achievement, and a click on the progress can show it afterwards. On dismissal, the popup
 * passes itself to the optional callback.
 */
package com.obledex.app.achievement.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.obledex.app.core.business.achievement.model.AchievementCalculation
import com.obledex.app.core.business.achievement.model.ConsumedAchievementProgress
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.components.popup.PopupViewModel

import java.text.NumberFormat

data class AchievementProgressPopup(
    val consumed: ConsumedAchievementProgress,
    private val onDismissed: ((AchievementProgressPopup) -> Unit)? = null,
) : PopupViewModel {
    override val isSwipeable: Boolean get() = false

    override val isFullscreen: Boolean get() = false

    /**
     * Starts as State(), so the explanation stays hidden until a posted value arrives.
     */
    private val _state = MutableLiveData(State())
    val state: LiveData<State> = _state
    val titleName: CharSequence
    val textColor: Int
    val backgroundColor: Int
    val explanation: CharSequence?
    val startProgress: Float
    val endProgress: Float
    val isDigital: Boolean
    val increment: CharSequence
    val showConfetti: Boolean

    init {
        consumed.run {
            val level = progressLevel
            val meta = meta
            titleName = meta.titleName(level)
            // The colour lists are indexed with level directly, while the description lookups
            // below use level - 1.
            textColor = meta.textColors[level]
            backgroundColor = meta.backgroundColors[level]
            meta.description.let {
                val levelProgressCount = it.levelProgressCount(level - 1)
                explanation = meta.explanation(levelProgressCount, NumberFormat.getNumberInstance())
            }
            // The lower and upper bounds of the range become startProgress and endProgress as
            // Floats.
            consumed.progressRange(meta).let {
                startProgress = it.lower.toFloat()
                endProgress = it.upper.toFloat()
            }
            isDigital = meta.description.isDigital(level - 1)
            val calculation = meta.description.calculation
            // Digital levels and OR calculations show no increment. SUM shows "+" and the progress
            // value, and MIN shows "#" and the achievement's progress. MAX shows the gain: an old
            // progress of 3 and a new progress of 7 give "+4". With no old achievement, the gain
            // is measured from startValue, or from 0.
            increment = if (isDigital || calculation == AchievementCalculation.OR) {
                ""
            } else {
                when (calculation) {
                    AchievementCalculation.SUM -> "+" + consumed.progress.progress
                    AchievementCalculation.MIN -> "#" + consumed.achievement.progress
                    AchievementCalculation.MAX -> "+" + (consumed.progress.progress - (consumed.oldAchievement?.progress
                        ?: meta.description.startValue ?: 0))

                    else -> "+" + consumed.progress.progress
                }
            }
            // Achievements with these two meta names never show the explanation.
            val xpPoints = meta.name == "elo_xpPoints"
            val completeGame = meta.name == "elo_completeGame"
            // postValue delivers on the main thread later, so observers briefly see the default
            // hidden state first.
            _state.postValue(
                State(
                    explanationVisible = !(xpPoints || completeGame) && explanation != null && oldAchievement == null
                )
            )
            showConfetti = meta.description.collectable ?: false && newLevelReached && achievement.level > 1
        }
    }

    override fun handleBack(): PopupViewModel.BackAction {
        return super.handleBack()
    }

    /**
     * Unlike init, this does not check oldAchievement, so a click can reveal the explanation for
     * an achievement that already existed.
     */
    fun onProgressClicked() {
        val xpPoints = consumed.meta.name == "elo_xpPoints"
        val completeGame = consumed.meta.name == "elo_completeGame"
        _state.postValue(
            State(
                explanationVisible = !(xpPoints || completeGame) && explanation != null
            )
        )
    }

    data class State(
        val explanationVisible: Boolean = false,
    )

    override fun onDismissed(action: DismissAction) {
        onDismissed?.invoke(this)
    }

    override fun toString(): String {
        return "AchievementProgressPopup{name=${consumed.progress.name},origin=${consumed.progress.origin}}"
    }
}
