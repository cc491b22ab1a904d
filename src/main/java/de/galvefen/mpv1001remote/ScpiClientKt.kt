@file:JvmName("ScpiClientKt")

package de.galvefen.mpv1001remote

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

/**
 * Returns the first site-local IPv4 address across all interfaces, or null when none exists.
 */
fun getLocalIpAddressV4(): String? {
    // Interface order decides which address wins when several match.
    val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
    return interfaces.flatMap { nwInterface ->
        Collections.list(nwInterface.inetAddresses)
    }.firstOrNull{nwAddr ->
        nwAddr.isSiteLocalAddress && (nwAddr is Inet4Address)
    }?.hostAddress
}
