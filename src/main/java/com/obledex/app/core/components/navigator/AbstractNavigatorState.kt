/*
 * Holds one snapshot of a navigator's state: the visible screen, the backstack, attached screens,
 * screens waiting to be disposed, and saved state keyed by destination id. Every property is a
 * val, so a changed state is a new instance, for example made with the data-class copy.
 */
package com.obledex.app.core.components.navigator

@Suppress("MemberVisibilityCanBePrivate")
data class AbstractNavigatorState(
    override val currentScreen: Screen? = null,
    override val backstack: List<Screen> = emptyList(),
    val attachedScreens: List<Screen> = emptyList(),
    val disposableScreens: List<Screen> = emptyList(),
    val savedStates: Map<NavigationDestination.Id, Any?> = emptyMap()
) : NavigatorState {

    /**
     * Prints names only and leaves savedStates out. The cs entry appears only when currentScreen
     * is non-null, so a backstack of A and B with no current screen gives "name=N,bs=[A,
     * B],as=[],ds=[]".
     */
    override fun toString() =
        buildString {
            append("name=")
            append(name)
            append(",bs=[")
            append(backstack.joinToString { it.name.toString() })
            append("]")
            currentScreen?.let {
                append(",cs=")
                append(it.name)
            }
            append(",as=[")
            append(attachedScreens.joinToString { it.name.toString() })
            append("]")
            append(",ds=[")
            append(disposableScreens.joinToString { it.name.toString() })
            append("]")
        }
}
