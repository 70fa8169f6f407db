/*
 * Phases of card container scrolling reported to listeners.
 */
package com.obledex.app.core.components.cardstack.model

enum class ScrollState {
    IDLE, DRAGGING, SETTLING
}
