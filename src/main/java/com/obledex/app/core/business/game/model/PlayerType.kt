/*
 * Enumerates the four kinds of player a Player's type can hold.
 */
package com.obledex.app.core.business.game.model

enum class PlayerType { User, AI, Wildcard, Random }
