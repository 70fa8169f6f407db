/*
 * Builds a navigate log line lazily. The host, screen name and optional result flow are captured
 * at construction, and they are turned into text only when the object is invoked. The formatter
 * passed to invoke plays no part in the text.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.logging.LogFormatter
import kotlinx.coroutines.flow.MutableStateFlow

internal class NavigateHostScreenLog(host: NavigationHost, screenName: ScreenName, result: MutableStateFlow<NavigationResult?>?) : Function1<LogFormatter, String> {
    val host: NavigationHost

    val screenName: ScreenName

    val result: MutableStateFlow<NavigationResult?>?

    init {
        this.host = host
        this.screenName = screenName
        this.result = result
    }


    /**
     * host and screenName appear through their own toString. With a null result, the line ends in
     * "withResult=false".
     */
    override fun invoke(formatter: LogFormatter): String {
        val host: NavigationHost = this.host
        val screenName: ScreenName = this.screenName
        val result: MutableStateFlow<NavigationResult?>? = this.result
        // withResult shows only whether a result flow was supplied, never its current value.
        return "navigate: host=${host}, screenName=${screenName}; withResult=${result != null}"
    }
}
