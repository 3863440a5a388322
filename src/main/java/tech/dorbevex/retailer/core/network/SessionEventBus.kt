/*
 * A singleton channel carries session events from network code to whoever collects events.
 */
package tech.dorbevex.retailer.core.network

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

@Singleton
class SessionEventBus @Inject constructor() {
    private val _events = Channel<SessionEvent>(Channel.BUFFERED)
    val events: Flow<SessionEvent> = _events.receiveAsFlow()

    fun emitExpired() {
        // trySend never suspends, so it works outside coroutines; when the buffer is full the
        // event is dropped.
        _events.trySend(SessionEvent.SessionExpired)
    }
}
