/*
 * Picks one of several informational pages from a string key and draws it. The about, license and
 * user agreement pages all pass a title, a header image address and a body text to
 * ImageTextContent. That function draws a top bar with a back arrow, a 16:9 header image under a
 * darkening gradient, and the text in a scrolling list. License and UserAgreement collect
 * MediaRepository.baseFlow on the IO dispatcher and put appName or appEmail into their text. The
 * cache page runs clearCacheTask off the main thread, and that task moves to Main to show a toast
 * and reset the button.
 */
package com.player.movie.screen

import android.content.Context
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.player.Repository.MediaRepository
import com.player.utils.UrlValidator
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ContentScreen(navController: NavHostController,type: String? = "") {
    // Matching is exact and case-sensitive against "about", "License", "clear" and
    // "UserAgreement". Any other value, including null or the default empty string, falls through
    // to AboutUs; for example "license" in lower case shows the about page.
    when (type) {
        "about" -> AboutUs(navController)
        "License" -> License(navController)
        "clear" -> ClearCache(navController)
        "UserAgreement" ->UserAgreement(navController)

        else -> AboutUs(navController) // Default case
    }
}
@Composable
fun License(navController: NavHostController) {
    val scope = rememberCoroutineScope()
    // remember keeps the same repository instance across recompositions of this page instead of
    // building a new one each time.
    val repository = remember { MediaRepository() }
    // baseEntity stays null until baseFlow emits, and Kotlin string templates render null as the
    // text "null". Until data arrives, both lines below therefore show "null" in place of the app
    // name.
    val baseEntity by repository.baseFlow
        .flowOn(Dispatchers.IO) // Perform async fetch on IO thread
        .collectAsState(initial = null) // No initial data, collect the flow
    MaterialTheme {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        ImageTextContent(
            navController=navController,
            title = "查看许可",
            imageUrl = UrlValidator.sanitizeUrl("upload/vod/20250428-1/df59c5cef88b125abc297922e94c4263.jpg"),
            textContent = """
                ${baseEntity?.appName}
                Copyright © ${currentYear} ${baseEntity?.appName}
            """.trimIndent()
        )
    }
}
@Composable
fun UserAgreement(navController: NavHostController) {
    val repository = remember { MediaRepository() }
    // Uses the same collection pattern as License; appEmail only appears in item 5 and reads
    // "null" until the flow emits.
    val baseFlow by repository.baseFlow
        .flowOn(Dispatchers.IO) // Perform async fetch on IO thread
        .collectAsState(initial = null) // No initial data, collect the flow
    // Unlike License and AboutUs, this call is not wrapped in MaterialTheme, so it uses whatever
    // theme its caller provides. trimIndent removes only the smallest shared indentation, so lines
    // indented deeper than the rest keep their extra leading spaces.
    ImageTextContent(
        navController=navController,
        title = "用户条款",
        imageUrl = UrlValidator.sanitizeUrl("upload/vod/20250428-1/df59c5cef88b125abc297922e94c4263.jpg"),
        textContent = """
              1、用户通过下载、安装、注册或使用本应用，即视为已阅读并同意本协议的全部条款。
                若用户未满18周岁，需在法定监护人指导下使用。
                本APP仅作为学习使用，请不要宣传本APP，不要推荐、转发给其他人使用。
                如果您热爱APP开发或者有相同兴趣，可以通过邮箱联系我。一起交流学习。
              
              2、应用内展示的影视内容均来源于网络公开资源，包括但不限于：
                用户自行上传的共享内容
                第三方开放平台提供的API接口数据
                互联网公开领域的影视片段
                
             3、开发者不保证应用无缺陷、服务不间断，或与所有设备完全兼容。因设备适配、网络波动等导致的播放问题，开发者不承担责任.
             
             4、应用内视频资源均来源于网络公开内容，包括用户上传、第三方API接口及公开领域资源

             4、APP对搜索结果进行版权审查时可能会有遗漏，若程序提供的内容侵犯到了您的权益，请及时用电子邮件的方式通知我，以迅速采取适当的措施（包括且不限于移除相关内容或断开、屏蔽相关链接等），避免给双方造成不必要的经济损失。
             
             5、联系邮箱：${baseFlow?.appEmail}
   
            """.trimIndent()
    )
}
@Composable
fun AboutUs(navController: NavHostController) {
    MaterialTheme {
        // This body is a raw string with no trimIndent, so its leading spaces, blank lines and
        // line breaks are shown exactly as written.
        ImageTextContent(
            navController=navController,
            title = "关于我们",
            imageUrl = UrlValidator.sanitizeUrl("upload/vod/20250428-1/df59c5cef88b125abc297922e94c4263.jpg"),
            textContent = """ 1、本应用为个人独立开发的学习研究项目，旨在探索视频编解码技术及用户体验设计。应用所有功能及服务均仅限于技术学习交流，未向用户收取任何费用，不以任何盈利为目的。APP仅供学习探索搜索引擎相关技术，严禁用于商业目的。
 
 2、应用内展示的影视内容均来源于网络公开资源，包括但不限于：
   用户自行上传的共享内容
   第三方开放平台提供的API接口数据
   互联网公开领域的影视片段
   
3、所有影视作品的著作权、商标权及其他知识产权均归属原始权利人所有。如权利人认为内容存在侵权，请通过关于我们邮箱联系我们，我们将在看到邮件后24小时内处理删除.

4、用户通过本应用获取的影视内容可能存在的以下风险需自行承担：
   内容版权争议导致的法律风险
   视频资源失效或画质瑕疵问题
   第三方链接跳转引发的信息安全风险

5、本应用严格遵守《个人信息保护法》，不会主动收集用户的：
   设备敏感信息（通讯录、定位等）
   视频观看记录及偏好数据
   账户密码等身份凭证
"""
        )
    }
}
@Composable
fun ClearCache(navController: NavHostController) {
    // 上下文及协程作用域
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when ClearCache leaves composition.
    val scope = rememberCoroutineScope()

    // 状态管理
    val (isCleaning, setIsCleaning) = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Setting isCleaning before the launch disables the button at once, so taps during a run
        // cannot start a second clear. The flag goes back to false only through the onComplete
        // callback.
        Button(
            onClick = {
                setIsCleaning(true)
                scope.launch(Dispatchers.IO) {
                    // Running on IO keeps CacheCleaner.clearCache off the main thread;
                    // clearCacheTask switches to Main by itself for the toast and the state reset.
                    clearCacheTask(context) { setIsCleaning(false) }
                }
            },
            enabled = !isCleaning
        ) {
            // Button content is laid out in a row, so the spinner, the spacer and the label sit
            // side by side while the clear runs.
            if (isCleaning) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text("清理中...")
            } else {
                Text("立即清理缓存")
            }
        }
    }
}
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageTextContent(
    navController: NavHostController,
    title: String,
    imageUrl: String,
    textContent: String
) {
    val context = LocalContext.current

    // 处理系统返回事件
    BackHandler {
        navController.navigateUp()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = title) },
                navigationIcon = {
                    IconButton(onClick = { navController.navigateUp() }) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // 顶部图片区域
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f) // 图片高度为屏幕16:9比例

                ) {
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(imageUrl)
                            .crossfade(true)
                            .build(),
                        contentDescription = "内容图片",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )

                    // 渐变遮罩效果
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        Color.Black.copy(alpha = 0.3f)
                                    ),
                                    startY = 0f,
                                    endY = 500f
                                )
                            )
                    )
                }
                // The header image sits outside this list, so it stays fixed while only the text
                // below it scrolls.
                LazyColumn() {
                    // 使用 item 块来管理内容
                    item {
                        imageTextItem(
                            title = title,
                            textContent = textContent
                        )
                    }
                }
            }

        }
    }

}
@Preview(showBackground = true)
@Composable
fun PreviewImageTextContent(navController: NavHostController) {
   // The long, repeated body text is there to fill the list past the screen height and show
   // scrolling in the preview.
   MaterialTheme {
        ImageTextContent(
            navController=navController,
            title = "关于我们",
            imageUrl = UrlValidator.sanitizeUrl("upload/vod/20250428-1/df59c5cef88b125abc297922e94c4263.jpg"),
            textContent = """
                这里是详细的文字内容，支持多段落显示...

                （此处可放置任意长度的文字内容）

                Jetpack Compose 是 Google 推出的现代化 Android UI 工具包，
                它使用 Kotlin 语言编写，可以帮助开发者更快速、更直观地构建精美界面。


                这里是详细的文字内容，支持多段落显示...

                （此处可放置任意长度的文字内容）

                Jetpack Compose 是 Google 推出的现代化 Android UI 工具包，
                它使用 Kotlin 语言编写，可以帮助开发者更快速、更直观地构建精美界面。



                这里是详细的文字内容，支持多段落显示...

                （此处可放置任意长度的文字内容）

                Jetpack Compose 是 Google 推出的现代化 Android UI 工具包，
                它使用 Kotlin 语言编写，可以帮助开发者更快速、更直观地构建精美界面。



                这里是详细的文字内容，支持多段落显示...

                （此处可放置任意长度的文字内容）

                Jetpack Compose 是 Google 推出的现代化 Android UI 工具包，
                它使用 Kotlin 语言编写，可以帮助开发者更快速、更直观地构建精美界面。


                这里是详细的文字内容，支持多段落显示...

                （此处可放置任意长度的文字内容）

                Jetpack Compose 是 Google 推出的现代化 Android UI 工具包，
                它使用 Kotlin 语言编写，可以帮助开发者更快速、更直观地构建精美界面。


                这里是详细的文字内容，支持多段落显示...

                （此处可放置任意长度的文字内容）

                Jetpack Compose 是 Google 推出的现代化 Android UI 工具包，
                它使用 Kotlin 语言编写，可以帮助开发者更快速、更直观地构建精美界面。


                （继续添加更多文字内容以测试滚动效果）
            """.trimIndent()
        )
    }
}

@Composable
fun imageTextItem(title: String, textContent: String) {
    // The 16dp padding separates the body text from the screen edges and from the header image.
    Text(text = textContent, modifier = Modifier.padding(16.dp))
}

/**
 * CacheCleaner.clearCache runs in the caller's context, which is IO when launched from ClearCache.
 * Its boolean result picks the success or failure toast. The switch to Main is needed because the
 * toast and the callback that updates Compose state run on the main thread. onComplete runs only
 * after the toast has been shown.
 */
suspend fun clearCacheTask(context: Context, onComplete: () -> Unit) {
    val cleared = CacheCleaner.clearCache(context)
    withContext(Dispatchers.Main) {
        Toast.makeText(context, if (cleared) "缓存已清理" else "缓存清理失败", Toast.LENGTH_SHORT).show()
        onComplete()
    }
}
