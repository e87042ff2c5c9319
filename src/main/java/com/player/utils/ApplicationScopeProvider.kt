/*
 * Shares one process-wide IO coroutine scope whose SupervisorJob stops a failing child from
 * cancelling the others.
 */
package com.player.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal object ApplicationScopeProvider {
    val applicationScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
}
