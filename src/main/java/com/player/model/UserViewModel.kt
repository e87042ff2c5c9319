/*
 * Holds the signed-in user and its avatar as Compose state; setUserEntity replaces both together,
 * so the avatar always follows the last user set.
 */
package com.player.model

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.player.movie.entity.UserEntity

class UserViewModel : ViewModel() {
    private val _avater = mutableStateOf("")
    val avater: State<String> = _avater
    private val _userEntity = mutableStateOf(UserEntity())
    val userEntity: State<UserEntity> = _userEntity

    fun setUserEntity(userEntity: UserEntity) {
        _userEntity.value = userEntity
        _avater.value = userEntity.avater
    }
}
