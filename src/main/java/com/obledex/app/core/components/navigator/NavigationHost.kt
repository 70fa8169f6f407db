package com.obledex.app.core.components.navigator

import com.obledex.app.core.android.lifecycle.AbstractLifecycle
import com.obledex.app.core.android.lifecycle.MutableEloLifecycle
import com.obledex.app.core.components.screen.ScreenName

/**
 * All direct hosts are declared in this file, so a when over NavigationHost can be exhaustive;
 * subclasses of ScreenContainer still match its branch.
 */
sealed class NavigationHost {
    /**
     * The lifecycle of the host.
     */
    abstract val lifecycle: MutableEloLifecycle

    /**
     * Disposes the ViewModel for a specific screen in the host.
     * @param screenName The name of the screen whose ViewModel is to be disposed.
     * @return `true` if the ViewModel was successfully disposed, `false` otherwise.
     */
    abstract fun disposeViewModel(screenName: ScreenName): Boolean

    /**
     * Pushes a new screen onto the navigation back stack.
     * @param screenName The name of the screen to be pushed onto the back stack.
     */
    abstract fun pushBackStack(screenName: ScreenName): Boolean

    /**
     * Pops the topmost screen from the navigation back stack.
     */
    abstract fun popBackStack(screenName: ScreenName): Boolean

    /**
     * Objects print their simple class name, such as "Dialog"; ScreenContainer prints its screen
     * name instead.
     */
    override fun toString(): String =
        javaClass.simpleName

    object Main : NavigationHost() {
        /**
         * Each host object holds its own lifecycle instance, so changing one host's lifecycle
         * leaves the others untouched.
         */
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        /**
         * The fixed hosts report success for every dispose, push and pop, whatever screen name is
         * passed.
         */
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        override fun popBackStack(screenName: ScreenName): Boolean = true
    }

    object CardStack : NavigationHost() {
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        override fun popBackStack(screenName: ScreenName): Boolean = true
    }

    object Screen : NavigationHost() {
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        override fun popBackStack(screenName: ScreenName): Boolean = true
    }

    object Dialog : NavigationHost() {
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        override fun popBackStack(screenName: ScreenName): Boolean = true
    }

    object Overlay : NavigationHost() {
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        override fun popBackStack(screenName: ScreenName): Boolean = true
    }

    object Popup : NavigationHost() {
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        override fun popBackStack(screenName: ScreenName): Boolean = true
    }

    /**
     * A host that is itself a named screen; host is the NavigationHost it sits in.
     */
    open class ScreenContainer(
        val host: NavigationHost,
        val name: ScreenName
    ) : NavigationHost() {
        /**
         * Every container instance gets a new lifecycle, so two containers with the same name do
         * not share one.
         */
        override val lifecycle: MutableEloLifecycle = object : AbstractLifecycle() {}
        override fun toString(): String = name.toString()
        override fun disposeViewModel(screenName: ScreenName) = true
        override fun pushBackStack(screenName: ScreenName): Boolean = true
        /**
         * Unlike the fixed hosts, a container always reports that nothing was popped.
         */
        override fun popBackStack(screenName: ScreenName): Boolean = false
    }
}
