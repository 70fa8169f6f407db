/*
 * Lists the four placement modes an AvatarPosition can carry; IDEAL is its default.
 */
package com.obledex.app.game.gamecard.model

enum class AvatarPositionMode {
    COLLAPSED, OVERLAP, IDEAL, ISOLATED
}
