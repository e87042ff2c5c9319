/*
 * Holds one release's metadata; shouldUpdate compares only its dotted versionName.
 */
package com.player.utils

data class VersionInfo(
    val versionName: String,
    val versionCode: Long,
    val apkUrl: String,
    val minSdk: Int,
    val fileSize: Long,
    val md5Hash: String
)
