/*
 * Strips a string down to the characters that a hostname, integer, digits-only integer or decimal
 * number may contain. Characters keep their order and the format is not checked, so "1-2.3.4"
 * passes filterFloat unchanged.
 */
package de.galvefen.mpv1001remote

import java.io.IOException

fun String.filterHostname(): String {
    return this.filter { it.isLetterOrDigit() || (it == '.') || (it == '-') }
}

@Throws(IOException::class)
fun String.filterInteger(): String {
    return this.filter { it.isDigit() || (it == '-') }
}

@Throws(IOException::class)
fun String.filterPositiveInteger(): String {
    return this.filter { it.isDigit() }
}

@Throws(IOException::class)
fun String.filterFloat(): String {
    return this.filter { it.isDigit() || (it == '.') || (it == '-') }
}
