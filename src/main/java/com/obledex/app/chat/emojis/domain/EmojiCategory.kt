/*
 * Closed set of nine singleton emoji categories, so a when over EmojiCategory can be exhaustive
 * without an else branch.
 */
package com.obledex.app.chat.emojis.domain

sealed class EmojiCategory {
    object FrequentlyUsed : EmojiCategory()
    object SmileysAndPeople : EmojiCategory()
    object AnimalsAndNature : EmojiCategory()
    object FoodAndDrink : EmojiCategory()
    object Activity : EmojiCategory()
    object TravelAndPlaces : EmojiCategory()
    object Objects : EmojiCategory()
    object Symbols : EmojiCategory()
    object Flags : EmojiCategory()
}
