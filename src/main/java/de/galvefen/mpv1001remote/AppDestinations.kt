/*
 * Navigation destinations, each pairing a shown label with a drawable icon resource.
 */
package de.galvefen.mpv1001remote

enum class AppDestinations(
    val label: String,
    val icon: Int,
) {
    OPERATE("Operate", R.drawable.ic_operate),
    CHECK("Check", R.drawable.ic_check),
    SETTINGS("Settings", R.drawable.ic_settings),
}
