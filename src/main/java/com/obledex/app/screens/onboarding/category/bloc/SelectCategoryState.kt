/*
 * Holds the category selection flags, each false by default.
 */
package com.obledex.app.screens.onboarding.category.bloc

data class SelectCategoryState constructor(val isBusy: Boolean = false, val suggestionsCreated: Boolean = false, val finished: Boolean = false) {
    /**
     * Prints only the class name and never the flag values.
     */
    override fun toString(): String {
        return this.javaClass.simpleName
    }
}
