/*
 * Keeps one TCP socket connection to a host and reports its state as status text through the view
 * model, so setViewModelOnScpiClient must run before connect. connect opens the socket on the IO
 * dispatcher and wraps its streams in a line Scanner and a raw output stream. It sets the
 * socketConnected flag that gates read, send and disconnect. read and send hand their blocking
 * work to closure objects run on the IO dispatcher. readInternal does the blocking line read,
 * leaving the line in receiveData and clearing the flag on any read error.
 */
package de.galvefen.mpv1001remote

import android.util.Log
import de.galvefen.mpv1001remote.Mpv1001RemoteGlobals.TAG
import de.galvefen.mpv1001remote.Mpv1001RemoteGlobals.debugLevel
import java.io.OutputStream
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.util.Collections
import java.util.NoSuchElementException
import java.util.Scanner
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
====================================================================================================
                                    The ScpiClient class
====================================================================================================
*/

open class ScpiClient {
  /*----------------------------------------------------------------------------------------------
    ---                                          Data                                            ---
  ----------------------------------------------------------------------------------------------*/
  // We reference our viewModel.
  lateinit var viewModel: Mpv1001RemoteViewModel
  // The socket for the client:
  internal lateinit var clientSocket: Socket
  /**
   * Created in connect; readInternal reads whole lines from it.
   */
  internal lateinit var clientReader: Scanner
  internal lateinit var clientWriter: OutputStream
  /**
   * Backs isConnected. It becomes true only after connect succeeds. Failed connects, successful
   * disconnects and read errors clear it.
   */
  private var socketConnected = false
  // Local IPv4 address, determined after the first successful connection.
  var localHostAddress: String = ""
  /**
   * Last line read, without its terminator. connect, disconnect and every readInternal call clear
   * it first, so it is empty after a failed read.
   */
  var receiveData: String = ""

  /*----------------------------------------------------------------------------------------------
    ---                                      External Functions                                  ---
  ----------------------------------------------------------------------------------------------*/
  fun setViewModelOnScpiClient(vm: Mpv1001RemoteViewModel) {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.setViewModelOnScpiClient(${vm}) called.") }
    viewModel = vm
  }

  open fun isConnected(): Boolean {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.isConnected() called.") }

    return socketConnected
  }
  
  /**
   * Both timeouts are in seconds and are multiplied by 1000 to get milliseconds, so connectTimeout
   * 5 becomes 5000 ms. responseTimeout becomes the socket read timeout, so a read that waits
   * longer ends in readInternal's error path.
   */
  open suspend fun connect(hostName: String, hostPort: Int, connectTimeout: Int, responseTimeout: Int): Boolean {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.connect(${hostName}, ${hostPort}, ${connectTimeout}, ${responseTimeout}) called.") }
    // Returns false and leaves an existing socket untouched.
    if (isConnected()) {
      Log.e(TAG, "ScpiClient.connect(): Connection is already active.")
      return false
    }
    if (hostName.isEmpty()) {
      viewModel.updateBottomLine("Please enter a valid hostname.")
      return false
    }

    receiveData = ""
    var ex: Exception? = null

    // Catch exceptions from the socket's connection call:
    try {
      // Each attempt replaces the lateinit socket and its reader and writer.
      clientSocket = Socket()
      if (debugLevel >= 4) { Log.d(TAG, "ScpiClient.connect() - Trying to connect to ${hostName}.") }
      withContext(Dispatchers.IO) {
        clientSocket.connect(InetSocketAddress(hostName, hostPort), connectTimeout * 1000)
        clientSocket.setSoTimeout(responseTimeout * 1000)
        clientReader = Scanner(clientSocket.getInputStream())
        clientWriter = clientSocket.getOutputStream()
      }
    }
    catch (exception: Exception) {
      // The exception is kept so that connect failures and later failures share the single catch
      // path below.
      ex = exception
    }
    // Catch any other exceptions:
    try {
      if (ex == null) {
        if (debugLevel >= 4) { Log.d(TAG, "ScpiClient.connect() - Connection to ${hostName} succeeded.") }
      }
      else {
        throw ex
      }
      socketConnected = true
      if (localHostAddress.isEmpty()) {
        // Looked up only once per client. If nothing matches, "<unknown>" is stored, which is not
        // empty, so later connects do not retry the lookup.
        localHostAddress = getLocalIpAddressV4() ?: "<unknown>"
      }
      viewModel.updateBottomLine("Connected to ${hostName}.")
      return true
    }
    catch (exception: Exception) {
      Log.e(TAG, "ScpiClient.connect(): Caught exception ${exception}.")
      withContext(Dispatchers.IO) {
        // Releases the partly opened socket before reporting failure.
        clientSocket.close()
      }
      socketConnected = false
      viewModel.updateBottomLine("Could not connect to ${hostName}.")
      return false
    }
  }

  open suspend fun disconnect(): Boolean {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.disconnect() called.") }
    if (!isConnected()) {
      Log.e(TAG, "ScpiClient.disconnect() - Error: Connection is not active.")
      return false
    }
    receiveData = ""
    var ex: Exception? = null

    // Catch exceptions from the socket's disconnect call:
    try {
      // If this throws, disconnect returns false and socketConnected stays true.
      withContext(Dispatchers.IO, ScpiClientDisconnectClosure(this))
    }
    catch (exception: Exception) {
      ex = exception
    }
    try {
      if (ex == null) {
        if (debugLevel >= 4) { Log.d(TAG, "ScpiClient.disconnect() - Disconnection succeeded.") }
      }
      else {
        throw ex
      }
      socketConnected = false
      viewModel.updateBottomLine("Connection is closed.")
      return true
    }
    catch (exception: Exception) {
      Log.e(TAG, "ScpiClient.disconnect(): Caught exception ${exception}.")
      return false
    }
  }

  // Blocking read of one line from the socket.
  internal fun readInternal(): ScpiEvent {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.readInternal() called.") }
    receiveData = ""

    // The own flag is checked before the socket's state. Socket.isConnected stays true after a
    // successful connect even when the peer has closed, so ends of input are caught by the
    // handlers below.
    if (!isConnected()) {
      Log.e(TAG, "ScpiClient.readInternal() - Socket is not connected.")
      return ScpiEvent.UnspecificError
    }
    if (!clientSocket.isConnected) {
      clientSocket.close()
      socketConnected = false
      return ScpiEvent.Disconnected
    }
    try {
      // Blocks until a line terminator arrives.
      receiveData = clientReader.nextLine() ?: ""
      return ScpiEvent.InputReceived
    }
    catch (exception: NoSuchElementException) {
      Log.e(TAG, "ScpiClient.readInternal(): Caught exception ${exception}.")
      clientSocket.close()
      socketConnected = false
      return ScpiEvent.Disconnected
    }
    catch (exception: IndexOutOfBoundsException) {
      Log.e(TAG, "ScpiClient.readInternal(): Caught exception ${exception}.")
      clientSocket.close()
      socketConnected = false
      return ScpiEvent.Disconnected
    }
    catch (exception: Exception) {
      Log.e(TAG, "ScpiClient.readInternal(): Caught exception ${exception}.")
      clientSocket.close()
      socketConnected = false
      return ScpiEvent.Disconnected
    }
  }

  open suspend fun read(): ScpiEvent {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.read() called.") }
    if (!isConnected()) {
      Log.e(TAG, "ScpiClient.read() - Error: Socket is not connected.")
      return ScpiEvent.UnspecificError
    }
    val event = AtomicReference<ScpiEvent?>()
    // The closure is expected to store an event before withContext returns, because the !! below
    // throws otherwise.
    withContext(Dispatchers.IO, ScpiClientReadClosure(event, this))
    return event.get()!!
  }
  
  open suspend fun send(data: String): Boolean {
    if (debugLevel >= 3) { Log.d(TAG, "ScpiClient.send() called.") }
    if (!isConnected()) {
      Log.e(TAG, "ScpiClient.send() - Error: Socket is not connected.")
      return false
    }
    // true only means the closure finished without throwing; any exception it throws propagates to
    // the caller.
    withContext(Dispatchers.IO, ScpiClientSendClosure(this, data))
    return true
  }
}

fun getLocalIpAddressV4(): String? {
    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
    return interfaces.flatMap { nwInterface ->
        Collections.list(nwInterface.inetAddresses)
    }.firstOrNull{nwAddr ->
        nwAddr.isSiteLocalAddress && (nwAddr is Inet4Address)
    }?.hostAddress
}
