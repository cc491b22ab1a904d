// Stand-in for the MPV1001 power supply: a TCP server on the loopback address that reads the SCPI
// lines the app sends, one command a line, and answers each query with one line.
package de.galvefen.mpv1001remote.device

import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

class Mpv1001StandIn(port: Int) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val port: Int = server.localPort

    // Every line received, in order.
    val received: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private var limit = ""
    private var voltage = ""
    private var output = ""
    private var error: String? = null

    init {
        reset()
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) = socket.use {
        val writer = socket.getOutputStream().bufferedWriter()
        socket.getInputStream().bufferedReader().lineSequence().map { it.trim() }.forEach { line ->
            received += line
            answer(line)?.let { writer.write(it + "\n"); writer.flush() }
        }
    }

    private fun reset() {
        limit = "0.0"
        voltage = "0.0"
        output = "OFF"
    }

    @Synchronized
    private fun answer(line: String): String? {
        val value = line.substringAfter(',', "").trim()
        when {
            line == "*RST" -> reset()
            line == "*CLS" -> error = null
            line == "*IDN?" -> return "MPV1001 stand-in,0,1.0"
            line == "TEMP?" -> return "25.0"
            line == "SYSTEM:ERROR?" -> return (error ?: "0,\"No error\"").also { error = null }
            line == "LIMIT? CH1" -> return limit
            line == "VOLT? CH1" -> return voltage
            line == "OUTP? CH1" -> return output
            line.startsWith("LIMIT CH1,") && value.toDoubleOrNull() != null -> limit = value
            line.startsWith("VOLT CH1,") && value.toDoubleOrNull() != null -> voltage = value
            line.startsWith("OUTP CH1,") && value in listOf("ON", "OFF") -> output = value
            else -> {
                error = "-113,\"Undefined header: $line\""
                if (line.endsWith("?")) return error
            }
        }
        return null
    }

    override fun close() = server.close()
}
