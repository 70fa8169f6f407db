/* Bridge to Store5's impl.extensions (the served org.mobilenativefoundation.store:store5) for this package's Store. */
package org.alvotra.store.store5.impl.extensions

import org.alvotra.store.store5.Store
import org.mobilenativefoundation.store.store5.impl.extensions.fresh as libraryFresh
import org.mobilenativefoundation.store.store5.impl.extensions.get as libraryGet

suspend fun <Key : Any, Output : Any> Store<Key, Output>.get(key: Key): Output = store.libraryGet(key)

suspend fun <Key : Any, Output : Any> Store<Key, Output>.fresh(key: Key): Output = store.libraryFresh(key)
