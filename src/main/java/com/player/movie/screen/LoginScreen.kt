/*
 * Shows a username and password form. A tap checks for empty fields and sends the credentials.
 * When the reply carries a token, it stores the token and user in the application object and
 * preferences, hands the user to the view model and replaces the login route with the user screen.
 * Any failure only sets msg, which appears in red under the button.
 */
package com.player.movie.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.player.BaseApplication
import com.player.constant.Constant
import com.player.http.RequestUtils
import com.player.model.UserViewModel
import com.player.movie.entity.UserEntity
import com.player.router.RouteList
import com.player.theme.ThemeSize
import com.player.utils.SharedPreferencesUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.awaitResponse

@Composable
fun LoginScreen(navController: NavHostController, viewModel: UserViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Latest error text; while it is empty the red line shows nothing.
    var msg by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxSize().padding(ThemeSize.containerPadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(value = username, onValueChange = { username = it }, label = { Text("用户名") }, singleLine = true)
        OutlinedTextField(
            value = password, onValueChange = { password = it }, label = { Text("密码") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        Spacer(Modifier.height(ThemeSize.containerPadding))
        Button(onClick = {
            if (username == "" || password == "") {
                msg = "用户名和密码不能为空"
                return@Button
            }
            val userEntity = UserEntity().also { it.username = username; it.password = password }
            scope.launch(Dispatchers.Main) {
                // A thrown network error ends the attempt with its message; a null message shows
                // as the text null.
                val response = try {
                    RequestUtils.getMovieInstance().login(userEntity).awaitResponse()
                } catch (e: Exception) {
                    msg = e.message.toString()
                    return@launch
                }
                val result = response.body()
                // The token alone marks success: a missing body or a reply without a token shows
                // the server's msg, or else the HTTP status message.
                if (result?.token == null) {
                    msg = result?.msg ?: response.message()
                    return@launch
                }
                val gson = Gson()
                BaseApplication.instance.token = result.token
                // data arrives untyped, so it is written to JSON and parsed again as UserEntity.
                BaseApplication.instance.userEntity = gson.fromJson(gson.toJson(result.data), UserEntity::class.java)
                // Kept in preferences under Constant.TOKEN so the token persists beyond this
                // screen.
                SharedPreferencesUtils.setParam(context, Constant.TOKEN, result.token)
                viewModel.setUserEntity(BaseApplication.instance.userEntity)
                // Popping LoginScreen inclusively drops it from the back stack, so Back from the
                // user screen does not return to this form.
                navController.navigate(RouteList.UserScreen.description) {
                    popUpTo(RouteList.LoginScreen.description) { inclusive = true }
                }
            }
        }) { Text("登录") }
        Text(msg, color = Color.Red)
    }
}
