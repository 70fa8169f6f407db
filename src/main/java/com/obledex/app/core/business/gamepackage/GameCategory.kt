/*
 * Models game categories as a closed set of singleton objects plus an open Unknown case that
 * carries any unrecognized name, so parsing a name never fails. The companion lazily builds, by
 * reflection over the sealed subclasses, a list of the known objects and a lowercase-name lookup
 * used by byName. Both name and toString give the category's name string.
 */
package com.obledex.app.core.business.gamepackage

import com.obledex.app.core.json.EnumClass

public sealed class GameCategory(override val name: String) : EnumClass {
    public object Puzzle : GameCategory("Puzzle")
    public object Word : GameCategory("Word")
    public object Music : GameCategory("Music")
    public object RolePlaying : GameCategory("RolePlaying")
    public object Educational : GameCategory("Educational")
    public object Adventure : GameCategory("Adventure")
    public object RoomOnly : GameCategory("RoomOnly")
    public object Strategy : GameCategory("Strategy")
    public object Dice : GameCategory("Dice")
    public object Kids : GameCategory("Kids")
    public object Racing : GameCategory("Racing")
    public object Simulation : GameCategory("Simulation")
    public object Action : GameCategory("Action")
    public object Arcade : GameCategory("Arcade")
    public object Card : GameCategory("Card")
    public object Board : GameCategory("Board")
    public object Family : GameCategory("Family")
    public object Trivia : GameCategory("Trivia")
    public object PuzzleOnly : GameCategory("PuzzleOnly")
    public object Sports : GameCategory("Sports")
    public object Classics : GameCategory("Classics")
    public object Casino : GameCategory("Casino")
    public object Intense : GameCategory("Intense")
    public object Think : GameCategory("Think")
    public object Fast : GameCategory("Fast")
    public object Long : GameCategory("Long")


    /**
     * Unknown is not an object, so objectInstance is null for it and it never appears in values or
     * the lookup map. byName creates a new instance on each miss, and since equals is not
     * overridden, two Unknowns with the same name are not equal.
     */
    public class Unknown(name: String) : GameCategory(name){
        override fun toString(): String = name
    }

    override fun toString(): String {
        return name
    }

    override fun compareTo(other: EnumClass): Int {
        return super.compareTo(other)
    }

    companion object {
        /**
         * sealedSubclasses needs the full kotlin-reflect library at runtime, and the list holds
         * only the object singletons.
         */
        val values: List<GameCategory> by lazy {
            GameCategory::class.sealedSubclasses.mapNotNull { it.objectInstance }
        }

        /**
         * Keys are lowercased names, which makes lookup ignore case.
         */
        private val nameValueMap: Map<String, GameCategory> by lazy {
            GameCategory::class.sealedSubclasses.mapNotNull { subclass ->
                subclass.objectInstance?.let { instance -> instance.name.lowercase() to instance }
            }.toMap()
        }

        /**
         * For example, byName("PUZZLE") lowercases to "puzzle" and returns Puzzle, while
         * byName("Chess") finds nothing and returns Unknown("Chess") with its original casing.
         */
        fun byName(name: String): GameCategory = nameValueMap[name.lowercase()] ?: Unknown(name)

        /**
         * These four categories are a separate subset that GameGenre.mapping does not list, so
         * their genre falls back to ArcadeAndAction.
         */
        val flowValues by lazy {
            setOf(
                Intense,
                Think,
                Fast,
                Long
            )
        }
    }
}
