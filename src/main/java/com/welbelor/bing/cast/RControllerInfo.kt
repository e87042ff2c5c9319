/*
 * Holds a version, two nullable URLs and RControllerService entries.
 */
package com.welbelor.bing.cast

data class RControllerInfo(
	val version: String,
	val controllerUrl: String?,
	val dataUrl: String?,
	val services: List<RControllerService>
)
