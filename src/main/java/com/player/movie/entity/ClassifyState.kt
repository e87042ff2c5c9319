/*
 * Keeps a screen's filter choices as Compose state, keyed by classify name. On creation it
 * restores saved values on the IO dispatcher. triggerSubmit saves the current map, then navigates
 * to the movie list with the map as URL-encoded JSON. All coroutines share one scope, which
 * onDestroy cancels once this object is registered as a lifecycle observer.
 */
package com.player.movie.entity

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.navigation.NavHostController
import com.alibaba.fastjson.JSON
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class ClassifyState(context: Context) : LifecycleObserver {
    // 协程作用域管理
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    // 持久化存储上下文
    private val appContext = context.applicationContext

    // 当前选择的参数状态（动态分类名 -> 值）
    val selectedParams: SnapshotStateMap<String, String> = mutableStateMapOf<String, String>()

    // 提交事件通道
    private val _submitEvents = MutableSharedFlow<Unit>()

    // 待提交标记
    var pendingSubmit: MutableState<Boolean> = mutableStateOf(false)

    // 初始化时加载数据
    init {
        // The SupervisorJob keeps a failed load from cancelling the scope, so submits still run.
        scope.launch(Dispatchers.IO) {  // 使用IO线程避免阻塞UI
            // catch only handles errors thrown upstream in the flow. It logs them, and collection
            // then ends.
            SearchPrefs.loadAllParams(appContext)
                .catch { e ->
                    Log.e("LoadError", e.stackTraceToString())
                }
                .collect { savedParams ->
                    savedParams.forEach { (classifyName, value) ->
                        // 只加载非空值
                        if (value.isNotEmpty()) {
                            // A saved value replaces any current value for that key. Empty saved
                            // values leave the key untouched.
                            selectedParams[classifyName] = value
                        }
                    }
                }
        }
    }

    // 触发提交的方法
    fun triggerSubmit(navController: NavHostController) {
        // This runs on Main.immediate, so a call from the main thread starts at once. Saving
        // finishes before navigation.
        scope.launch {
            _submitEvents.emit(Unit)  // 发射提交事件
            // 保存参数到持久化存储
            SearchPrefs.saveAllParams(
                context = appContext,
                params = selectedParams
            )
            // 实际提交逻辑
            submitParams(navController, selectedParams)
        }
    }

    // 生命周期管理：页面销毁时取消协程
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // After this, new launches do nothing, so a later triggerSubmit neither saves nor
        // navigates.
        scope.cancel() // 取消所有协程
    }

    // 参数提交逻辑
    private fun submitParams(navController: NavHostController, params: Map<String, String>) {
        try {
            // For example, {year=2020} becomes {"year":"2020"}, which encodes to
            // %7B%22year%22%3A%222020%22%7D.
            val encodedParams = URLEncoder.encode(JSON.toJSONString(params), "UTF-8")
            navController.navigate("MovieListScreen?data=$encodedParams")
        } catch (e: UnsupportedEncodingException) {  // 明确捕获具体异常
            // Only encoding errors are caught here. Errors thrown by navigate reach the coroutine.
            Log.e("Navigation", "URL编码失败", e)
        }
    }
}
