package de.galvefen.mpv1001remote

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

// Stores the event read from the client in the shared reference
class ScpiClientReadClosure(private val event : AtomicReference<ScpiEvent?> , private val client: ScpiClient) : suspend (CoroutineScope) -> Unit {
    /**
     * Overwrites any earlier value, so only the latest event read stays visible to other threads.
     */
    override suspend operator fun invoke(scope: CoroutineScope) {
        // If readInternal throws, the reference keeps its earlier value.
        event.set(client.readInternal())
    }
}
