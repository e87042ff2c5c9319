/*
 * Builds a PlayerViewModel from the held Context for any requested class: create ignores
 * modelClass and casts the result to T.
 */
package com.welbelor.bing.core.util

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class PlayerViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PlayerViewModel(context) as T
}
