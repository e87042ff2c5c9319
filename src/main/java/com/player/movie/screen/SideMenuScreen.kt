/*
 * Builds a side menu on a Material 3 modal navigation drawer. The menu list is the content the
 * drawer slides over, and the drawer sheet holds only a back item. SideMenuScreen owns the drawer
 * state and a composition-scoped coroutine scope, and passes both to the sheet and to the menu's
 * navigation callback, so each route change first waits for the drawer to close. The update entry
 * reads the shared UpdateStatus flag to decide between opening the updater screen and starting
 * updateCheck.
 */
package com.player.movie.screen

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.player.utils.UpdateStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun SideMenuScreen(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    // Starts closed, and the same state object is shared by the sheet item, the drag handler, the
    // back handler and the navigation callback.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    // DrawerState.close() suspends while its animation runs, and click and gesture callbacks are
    // not suspend functions, so every close is launched here. These coroutines are cancelled when
    // this screen leaves composition.
    val scope = rememberCoroutineScope()


    ModalNavigationDrawer(
        drawerContent = {
            // 抽屉内容（当抽屉关闭时完全不可见）
            ModalDrawerSheet(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .background(Color.Black.copy(alpha = 0.3f))
            ) {
                drawerSheetContent(scope, drawerState, navController)
            }
        },
        modifier = Modifier
            .fillMaxWidth(0.8f)
            .background(Color.Black.copy(alpha = 0.3f))
            .pointerInput(Unit) {
                // Keyed on Unit, so the block is not restarted on recomposition. It reads only the
                // remembered scope and drawerState. A drag point inside a 48 dp strip from this
                // layout's left edge closes the drawer. At density 3.0 the strip is 144 px, so x =
                // 100 px closes it and x = 200 px does not.
                detectHorizontalDragGestures { change, _ ->
                    if (change.position.x < 48.dp.toPx()) {
                        scope.launch { drawerState.close() }
                    }
                }
            },
        drawerState = drawerState,
        gesturesEnabled = true
    ) {
        // Turns system back into a close only while the drawer is open. When the drawer is closed
        // the handler is disabled and back passes to other handlers.
        BackHandler(enabled = drawerState.isOpen) {
            scope.launch { drawerState.close() }
        }

        // 主界面内容
        DrawerContent(
            onNavigate = { route ->
                scope.launch {
                    // close() returns only after the animation finishes, so navigation starts once
                    // the drawer is gone. If the scope is cancelled first, navigate is never
                    // reached.
                    drawerState.close()
                    navController.navigate(route)
                }
            },
            modifier = Modifier.fillMaxSize()
        )
    }

}

@Composable
private fun DrawerContent(
    onNavigate: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // A delegated State read, so a change to the flag recomposes the update entry's badge and
    // changes what its click does.
    val updateAvailable by UpdateStatus.getHasNewVersion()
    val context = LocalContext.current
    // Built once and reused across recompositions. Each route is ContentScreen with a different
    // data query value, passed unchanged to onNavigate.
    val menuItems = remember {
        listOf(
            MenuItem("查看许可", "ContentScreen?data=License", Icons.Default.Home),
            MenuItem("用户条款", "ContentScreen?data=UserAgreement", Icons.Default.Favorite),
            MenuItem("清除缓存", "ContentScreen?data=clear", Icons.Default.Settings)
        )
    }


    // 抽屉内容
    Column(
        modifier = modifier.background(MaterialTheme.colorScheme.surface)
    ) {
        // 抽屉头部（品牌展示区）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .background(MaterialTheme.colorScheme.primaryContainer)
        ) {
            Text(
                text = "影视欣赏",
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp),
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.headlineMedium
            )
        }

        // 选项列表
        menuItems.forEach { item ->
            NavigationDrawerItem(
                label = { drawerItemLabel(item) },
                selected = false,
                onClick = { onNavigate(item.route) },
                icon = { Icon(item.icon, contentDescription = null) },
                colors = NavigationDrawerItemDefaults.colors(
                    selectedContainerColor = MaterialTheme.colorScheme.secondaryContainer,
                    unselectedContainerColor = Color.Transparent
                ),
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 4.dp)
            )
        }

        HorizontalDivider(
            modifier = Modifier.padding(vertical = 16.dp)
        )

        // When the flag is true, a tap goes to AutoUpdaterScreen through the close-then-navigate
        // callback. Otherwise it runs updateCheck in a new scope on the IO dispatcher that is not
        // tied to this composition, and it does not navigate.
        NavigationDrawerItem(
            label = {
                Text("版本更新")
                AnimatedVisibility(
                    visible = updateAvailable,
                    enter = fadeIn() + expandHorizontally(),
                    exit = fadeOut() + shrinkHorizontally()
                ) {
                    // Fades and widens in beside the label only while the flag is true, and
                    // shrinks out when it turns false.
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowUp,
                        contentDescription = "New Version",
                        tint = Color.Red,
                    )
                }
            },
            selected = false,
            onClick = { if (updateAvailable) { onNavigate("AutoUpdaterScreen") } else CoroutineScope(Dispatchers.IO).launch { updateCheck(context) } },
            icon = { Icon(
                Icons.Default.Refresh,
                contentDescription = null
            )},
            modifier = Modifier.padding(horizontal = 12.dp)
        )

        NavigationDrawerItem(
            label = { Text("关于") },
            selected = false,
            onClick = { onNavigate("ContentScreen?data=about") },
            icon = { Icon(Icons.Default.Info, contentDescription = null) },
            modifier = Modifier.padding(horizontal = 12.dp)
        )
    }
}

@Composable
fun drawerSheetContent(scope: CoroutineScope, drawerState: DrawerState, navController: NavHostController) {
    // Closing and navigateUp run in one coroutine, so the sheet has finished closing before the
    // back stack is popped.
    NavigationDrawerItem(
        label = { Text("返回") },
        selected = false,
        onClick = { scope.launch { drawerState.close(); navController.navigateUp() } },
        icon = { Icon(Icons.Default.Home, contentDescription = null) }
    )
}

@Composable
fun drawerItemLabel(item: MenuItem) {
    Text(item.title)
}

/**
 * Must be called from a coroutine. The only effect it hands to checkVersionUpdate is the callback
 * that sets UpdateStatus to true.
 */
suspend fun updateCheck(context: Context) {
    checkVersionUpdate(context) { UpdateStatus.setStatus(true) }
}
