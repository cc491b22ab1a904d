/*
 * Function object that closes the client's socket when invoked with a coroutine scope, which it
 * does not use.
 */
package de.galvefen.mpv1001remote

import kotlinx.coroutines.CoroutineScope

class ScpiClientDisconnectClosure (private val client: ScpiClient) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope){
        client.clientSocket.close()
    }
}
