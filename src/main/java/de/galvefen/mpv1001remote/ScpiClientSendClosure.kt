/*
 * Function object that writes its string to the client's writer as UTF-8 bytes when invoked; the
 * scope goes unused.
 */
package de.galvefen.mpv1001remote

import kotlinx.coroutines.CoroutineScope

class ScpiClientSendClosure(private val client: ScpiClient, private val data: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke (scope: CoroutineScope) {
        client.clientWriter.write(data.toByteArray(Charsets.UTF_8))
    }
}
