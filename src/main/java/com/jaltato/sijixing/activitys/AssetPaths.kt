/*
 * Holds the file URL of a page bundled in the app's assets.
 */
package com.jaltato.sijixing.activitys

object AssetPaths {
    val bindHiniUrl = "file:///android_asset/bindhini.html"
}
