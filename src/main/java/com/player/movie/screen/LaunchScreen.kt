/*
 * Shows a startup screen that counts down ten seconds and then moves on to the "MainScreen" route;
 * a round skip button leaves at once. LaunchScreen reads connectivity through rememberNetworkState
 * and, while the network is not available, passes a title and a message to LaunchScreenContent;
 * when it is available, both are blank. Before navigating, navigateToMainScreen looks for a saved
 * token. If there is one, it requests user data, stores any refreshed token and user entity, and
 * then navigates whatever the outcome. isSameDay compares a timestamp with the current calendar
 * day.
 */
package com.player.movie.screen

import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.navigation.NavHostController
import com.google.gson.Gson
import com.player.BaseApplication
import com.player.Repository.MediaRepository
import com.player.http.RequestUtils
import com.player.http.ResultEntity
import com.player.model.UserViewModel
import com.player.movie.entity.UserEntity
import com.player.theme.MymovieTheme
import com.player.utils.ConnectivityObserver
import com.player.utils.NetworkConnectivityObserver
import com.player.utils.SharedPreferencesUtils
import com.player.utils.dailyDataStore
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response


/**
 * The two LaunchScreenContent calls sit in separate if/else branches, so Compose treats them as
 * different groups: a change of status disposes one and creates the other, which resets its
 * remembered countdown and restarts its effects. Status starts as Unavailable, so the first frame
 * takes the else branch.
 */
@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@Composable
fun LaunchScreen(navController: NavHostController, viewModel: UserViewModel) {
    val context = LocalContext.current
    val activity = context as Activity
    val needsNetworkToast = remember { mutableStateOf(false) }
    val repository = remember { MediaRepository() }
    val banners by repository.banners.collectAsState(initial = listOf())
    val lastDailyUpdate = remember { mutableStateOf(0L) }
    val scope = rememberCoroutineScope()
    val status = rememberNetworkState(context)
    // Keyed on status, so it reruns on every change; the flag is true only while the status equals
    // Unavailable.
    LaunchedEffect(status) {
        needsNetworkToast.value = status == ConnectivityObserver.Status.Unavailable
    }
    if(status == ConnectivityObserver.Status.Available){
        LaunchScreenContent(
            navController,
            "",
            "")
    }else{
        LaunchScreenContent(navController,"网络还未连接","正在检查网络连接,注意请您自己开启网络。")
    }

}
@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@Composable
fun LaunchScreenContent(navController: NavHostController, title: String?, message: String?) {
    val context = LocalContext.current
    val activity = context as Activity
    val repository = remember { MediaRepository() }
    val banners by repository.banners.collectAsState(initial = listOf())
    val lastDailyUpdate = remember { mutableStateOf(0L) }
    val scope = rememberCoroutineScope()

    // Decremented once a second by the effect below, so 10 means navigation after about ten
    // seconds, with the button showing 10, 9, ... 0.
    val countdownState = remember { mutableStateOf(10) }
    // Skipping sets this to false; because it is the effect key, the running loop is cancelled
    // during its delay and the relaunched effect returns early, so navigation does not fire a
    // second time.
    val isCounting = remember { mutableStateOf(true)}

    // 启动应用更新定时任务
    ScheduleUpdateChecker(context)

    // Collects for as long as this content stays composed; an absent "last_update" entry is read
    // as 0L.
    LaunchedEffect(Unit) {
        context.dailyDataStore.data.map { prefs ->
            prefs[longPreferencesKey("last_update")] ?: 0L
        }.collect { timestamp ->
            lastDailyUpdate.value = timestamp
        }
    }
    // 启动倒计时
    LaunchedEffect(isCounting.value) {
        if (!isCounting.value) return@LaunchedEffect
        // Example: starting from 10, ten one-second delays bring the value to 0, the loop exits
        // and the navigation call below runs once.
        while (countdownState.value > 0) {
            delay(1000L)
            countdownState.value--
        }
        // 倒计时结束后导航
        navigateToMainScreen(navController, context)
    }

    MymovieTheme {
        Surface(
            modifier = Modifier
                .fillMaxSize()
        ){
            // 主容器
            Column(modifier = Modifier
                .background(Color.Black),
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 跳过按钮（带倒计时）
                Box(
                    modifier = Modifier.fillMaxWidth()
                    .background(Color.Black),
                    contentAlignment = Alignment.TopEnd
                ) {
                    // The row fills the width behind the button; the Box's TopEnd alignment places
                    // the button over its right end.
                    Row(
                        modifier = Modifier.fillMaxWidth().background(Color.Black),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(title.orEmpty(),color = Color.White,modifier = Modifier.padding(16.dp),textAlign = TextAlign.Center,fontWeight = FontWeight.Bold,fontSize = 20.sp)
                    }
                    // Shows the live countdown value, so the button recomposes each second as
                    // countdownState changes.
                    CountdownButton(
                        countdown = countdownState.value,
                        onClick = {
                            isCounting.value = false
                            navigateToMainScreen(navController, context)
                        }
                    )
                }

                Spacer(modifier = Modifier.height(51.dp))
                Text(message.orEmpty(),color = Color.White,
                    textAlign = TextAlign.Center,fontWeight = FontWeight.Bold,fontSize = 20.sp)
            }
        }
    }
}

/**
 * Compares year and day of year in the device's default time zone, not elapsed time: a timestamp
 * from 23:59 yesterday gives false one minute later, and December 31 against January 1 differs by
 * year.
 */
fun isSameDay(lastTimestamp: Long): Boolean {
    val lastCalendar = Calendar.getInstance().apply {
        timeInMillis = lastTimestamp
    }

    val currentCalendar = Calendar.getInstance()

    return with(lastCalendar) {
        get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) &&
                get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)
    }
}

/**
 * Every path through this function, whether no token, a response with or without a token, or a
 * failure, ends in navigate("MainScreen"); only the stored session state differs.
 */
private fun navigateToMainScreen(navController: NavHostController, context: Context) {
    val emptytoken = ""
    // The stored value defaults to the empty string, so a missing entry and an empty saved token
    // are handled the same way.
    val userToken = SharedPreferencesUtils.getParam(context,"TOKEN",emptytoken) as String
    if(userToken == emptytoken){
        navController.navigate("MainScreen")
    }else{
        // The saved token is placed on the application instance before the request is created.
        BaseApplication.instance.token = userToken
        val call = RequestUtils.getMovieInstance().getUserData()
        call.enqueue(
            object : Callback<ResultEntity?> {
                override fun onResponse(
                    call: Call<ResultEntity?>,
                    response: Response<ResultEntity?>
                ) {
                    val gson = Gson()
                    // Retrofit returns a null body for non-success HTTP codes, and the safe call
                    // then sends that case to the else branch.
                    val resultEntity = response.body()
                    if (resultEntity?.token != null) {
                        BaseApplication.instance.token = resultEntity.token
                        // Serialising data back to JSON and parsing it again converts whatever
                        // structure Gson produced for it into a UserEntity.
                        BaseApplication.instance.userEntity =
                            gson.fromJson<UserEntity>(
                                gson.toJson(resultEntity.data), UserEntity::class.java
                            )
                        // The refreshed token is persisted under the same "TOKEN" key, so the next
                        // launch reads it.
                        SharedPreferencesUtils.setParam(context, "TOKEN", resultEntity.token)
                        navController.navigate("MainScreen")
                    } else {
                        navController.navigate("MainScreen")
                    }
                }

                // A network or conversion failure still navigates, so startup does not stall on
                // this request.
                override fun onFailure(call: Call<ResultEntity?>, t: Throwable) {
                    navController.navigate("MainScreen")
                }
            }
        )
    }

}

/**
 * The observer is remembered once per composition; the returned status is Unavailable until the
 * flow emits its first value.
 */
@Composable
fun rememberNetworkState(context: Context): ConnectivityObserver.Status {
    val connection = remember {
        NetworkConnectivityObserver(context)
    }

    val currentStatus = remember {
        mutableStateOf(ConnectivityObserver.Status.Unavailable)
    }

    // The connection is remembered, so this key never changes and the subscription is created once
    // and torn down once.
    DisposableEffect(connection) {
        val scope = CoroutineScope(Dispatchers.Main)

        val job = connection.observe()
            .onEach { status ->
                currentStatus.value = status
            }
            .launchIn(scope)  // 启动协程

        // Both are cancelled when the composable leaves, so the flow stops writing into state that
        // is no longer shown.
        onDispose {
            job.cancel()  // 取消 Flow 订阅
            scope.cancel()  // 清理协程作用域
        }
    }

    // Reading .value here subscribes the caller, so each emitted status triggers a recomposition
    // of LaunchScreen.
    return currentStatus.value
}

/**
 * Stateless: it only shows the number it is given and forwards clicks; the caller owns the
 * countdown and the navigation.
 */
@Composable
fun CountdownButton(
    countdown: Int,
    onClick: () -> Unit
){
    // The gradient runs from the theme's primary colour to its secondary colour, so it follows
    // whichever MymovieTheme is active.
    val brush = Brush.horizontalGradient(
        listOf(
            MaterialTheme.colorScheme.primary,
            MaterialTheme.colorScheme.secondary
        )
    )
    val buttonShape = CircleShape
    // The container colour is transparent and the modifier clips before drawing the background, so
    // the circular gradient shows through as the visible button.
    Button(
        onClick = onClick,
        modifier = Modifier
            .size(60.dp)
            .clip(CircleShape)
            .background(brush),
        shape = buttonShape,
        colors = ButtonDefaults.buttonColors(Color.Transparent),
    ) {

        Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                "跳过",
                color = Color.White,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(2.dp))
            Text(
                countdown.toString(),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
