/*
 * Default hooks for screen view models: handleBack returns false and saveState returns null unless
 * overridden.
 */
package com.obledex.app.core.components.screen

interface ScreenViewModel {
    fun handleBack() = false
    fun saveState(): Any? { return null }
}
