/*
 * Runs a suspending operation from Compose and draws loading, success or error content from its
 * state. AsyncHandler holds an AsyncState in remembered state, and a LaunchedEffect keyed on key
 * starts executeOperation. That function runs the operation on the IO dispatcher under a timeout,
 * retries by itself on exceptions up to maxRetries, and then stores an Error that carries a manual
 * retry. The when block at the end picks which slot composable to draw, and DefaultError reuses
 * RetryButton.
 */
package com.player.utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Idle, Loading and Error are typed Nothing, so with the covariant out T they fit any
 * AsyncState<T>.
 */
sealed class AsyncState<out T> {
    data object Idle : AsyncState<Nothing>()
    data object Loading : AsyncState<Nothing>()
    data class Success<T>(val data: T) : AsyncState<T>()
    data class Error(
        val exception: Throwable,
        val retry: () -> Unit
    ) : AsyncState<Nothing>()
}

@Composable
fun <T> AsyncHandler(
    key: Any? = null,
    operation: suspend () -> T,
    onSuccess: @Composable (T) -> Unit,
    onLoading: @Composable () -> Unit = { DefaultLoading() },
    onError: @Composable (Throwable, retry: () -> Unit) -> Unit = { e, retry -> DefaultError(e, retry) },
    timeoutMillis: Long = 30_000,
    maxRetries: Int = 3
) {
    // Each attempt, including retries, calls the latest operation lambda from recomposition rather
    // than the one captured at first composition.
    val currentOperation = rememberUpdatedState(operation)
    // Counts automatic retries; only a success resets it to 0.
    var retryCount by remember { mutableIntStateOf(0) }
    val state = remember { mutableStateOf<AsyncState<T>>(AsyncState.Idle) }
    
    val scope = rememberCoroutineScope()
    // The running attempt; a new one (key change or retry) cancels it so a stale result is dropped.
    val job = remember { mutableStateOf<Job?>(null) }

    // With maxRetries 3, each failure raises retryCount from 0 to 1, 2 and 3 and starts a new
    // attempt, so Error is set after the fourth failed attempt. Error's retry calls this function
    // without resetting the count, so a manual retry that fails goes straight back to Error.
    fun executeOperation() {
        state.value = AsyncState.Loading
        job.value?.cancel()
        job.value = scope.launch {
            try {
                // A timeout throws TimeoutCancellationException, which is an Exception and does
                // not cancel the outer job, so it takes the retry path.
                val result = withTimeout(timeoutMillis) {
                    withContext(Dispatchers.IO) { 
                        currentOperation.value() 
                    }
                }
                state.value = AsyncState.Success(result)
                retryCount = 0
            } catch (e: Exception) {
                // A cancelled attempt was replaced and neither retries nor reports.
                if (!isActive) return@launch
                if (retryCount < maxRetries) {
                    retryCount++
                    executeOperation()
                } else {
                    state.value = AsyncState.Error(e) { executeOperation() }
                }
            }
        }
    }

    // Runs on first composition and again whenever key changes. The attempt is launched on scope,
    // not in this effect, so it is cancelled only through job or when the scope leaves
    // composition.
    LaunchedEffect(key) { executeOperation() }

    when (val currentState = state.value) {
        is AsyncState.Success -> onSuccess(currentState.data)
        is AsyncState.Error -> onError(currentState.exception, currentState.retry)
        AsyncState.Loading -> onLoading()
        // Idle lasts only until the first effect runs, and nothing is drawn.
        AsyncState.Idle -> Unit
    }
}

@Composable
private fun DefaultLoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

@Composable
private fun DefaultError(e: Throwable, retry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null localizedMessage is printed as the text "null" by the string template.
        Text(
            text = "发生错误: ${e.localizedMessage}",
            color = MaterialTheme.colorScheme.error
        )
        Spacer(Modifier.height(16.dp))
        RetryButton(onRetry = retry)
    }
}

@Composable
fun RetryButton(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    text: String = "重试",
    colors: ButtonColors = ButtonDefaults.buttonColors(
        containerColor = MaterialTheme.colorScheme.errorContainer,
        contentColor = MaterialTheme.colorScheme.onErrorContainer
    )
) {
    Button(
        onClick = onRetry,
        modifier = modifier,
        colors = colors
    ) {
        Text(text)
    }
}
