/*
 * Turns the system's default-network callbacks into a cold Flow of connectivity statuses. Each
 * collector registers its own callback, gets the current state first and then each change, and the
 * callback is unregistered when collection stops. distinctUntilChanged drops repeated statuses.
 */
package com.player.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

class NetworkConnectivityObserver(context: Context) : ConnectivityObserver {
    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)

    override fun observe(): Flow<ConnectivityObserver.Status> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { trySend(ConnectivityObserver.Status.Available) }
            override fun onLosing(network: Network, maxMsToLive: Int) { trySend(ConnectivityObserver.Status.Losing) }
            override fun onLost(network: Network) { trySend(ConnectivityObserver.Status.Lost) }
            override fun onUnavailable() { trySend(ConnectivityObserver.Status.Unavailable) }
        }
        // Seeding from activeNetwork gives a new collector a value at once; if registering then
        // reports Available too, the repeat is dropped.
        trySend(if (connectivityManager.activeNetwork != null) ConnectivityObserver.Status.Available else ConnectivityObserver.Status.Unavailable)
        connectivityManager.registerDefaultNetworkCallback(callback)
        awaitClose { connectivityManager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged()
}
