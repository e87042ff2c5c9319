package com.player.model

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel

class UserViewModel : ViewModel() {
    private val _avater = mutableStateOf("")
    val avater: State<String> = _avater
}
