package com.obledex.app.core.components.navigator

import com.obledex.app.core.components.screen.ScreenName

/**
 * Represents the result of a navigation operation.
 */
sealed class NavigationResult {

    /**
     * Represents the initial state of a navigation operation. No action has been performed yet.
     */
    data object Initial : NavigationResult()

    /**
     * Represents a navigation result that indicates an error occurred during the navigation process.
     *
     * @property error The [Throwable] object that describes the error.
     */
    data class Error(val error: Throwable) : NavigationResult()

    /**
     * Represents a navigation result where the user is forwarded to a specific navigation destination.
     *
     * @property destination The destination where the user is forwarded.
     */
    data class Forwarded(val destination: NavigationDestination) : NavigationResult()

    /**
     * Represents a navigation result that includes a key-value pair.
     * The key is associated with a specific screen and can be used to retrieve the value later.
     *
     * @property screenName The name of the screen associated with the key-value pair.
     * @property key The key used to identify the value.
     * @property value The value associated with the key.
     */
    data class KeyValue(
        val screenName: ScreenName,
        val key: String,
        val value: Any
    ) : NavigationResult()

    /**
     * Represents a navigation result that holds a value of any type.
     *
     * @property value The value associated with this navigation result.
     */
    data class Value(val value: Any) : NavigationResult()

    /**
     * Base for navigation results that carry a typed value.
     */
    open class TypedValue : NavigationResult()

    /**
     * A singleton object representing the absence of a result.
     * This is used when no specific result is provided.
     */
    data object Nothing : NavigationResult()
}
