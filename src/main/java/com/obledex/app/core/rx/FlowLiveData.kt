/*
 * Exposes a Flow as LiveData by collecting it in the supplied scope while the LiveData has active
 * observers.
 */
package com.obledex.app.core.rx

import androidx.lifecycle.LiveData
import com.obledex.app.core.utils.AutoCancelJobDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class FlowLiveData<T>(
    private val coroutineScope: CoroutineScope,
    private val flow: Flow<T>
) : LiveData<T>() {
    private var job: Job? by AutoCancelJobDelegate()

    override fun onActive() {
        super.onActive()
        job = coroutineScope.launch {
            flow.collect {
                // postValue is used because collection may run off the main thread; if several
                // values arrive before delivery, only the latest reaches observers.
                postValue(it)
            }
        }
    }

    override fun onInactive() {
        super.onInactive()
        job = null
    }
}
