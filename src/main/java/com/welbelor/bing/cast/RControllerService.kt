/*
 * Data class pairing a service type string with an action list URL.
 */
package com.welbelor.bing.cast

data class RControllerService(
	val serviceType: String,
	val actionListUrl: String
)
