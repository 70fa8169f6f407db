/*
 * Exposes a Bloc's states as LiveData collected in the Bloc's own scope.
 */
package com.obledex.app.core.rx

import androidx.lifecycle.LiveData
import com.obledex.app.core.bloc.Bloc

fun <S : Any, E : Any> Bloc<S, E>.toLiveData(): LiveData<S> {
    return FlowLiveData(coroutineScope, this)
}
