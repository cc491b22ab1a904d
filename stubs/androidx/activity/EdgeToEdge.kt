// Stand-in for androidx.activity.enableEdgeToEdge: a desktop window has no system bars to draw
// under, so there is nothing to do.
package androidx.activity

fun ComponentActivity.enableEdgeToEdge() {}
