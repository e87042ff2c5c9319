/*
 * Builds the movie home page as one vertically scrolling list: search box, category icons, banner
 * carousel, classification entry, then one tab row per category, ending with bottom space. The
 * banner list and the category list come from a repository created once here. The page redraws
 * whenever either list emits.
 */
package com.player.movie.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

import com.player.Repository.MediaRepository
import com.player.movie.component.BannerBase
import com.player.movie.component.CategoryTabComponent
import com.player.movie.component.ClassiesComponent
import com.player.movie.component.ClassifyComponent
import com.player.movie.component.SearchComponent
import com.player.theme.MymovieTheme
import com.player.theme.ThemeColor
import com.player.theme.ThemeSize

@Composable
fun MovieHomeScreen(navController: NavHostController, value: PaddingValues) {
    // remember keeps one repository across recompositions, so the flows below are not recreated
    // and re-collected on every redraw.
    val repository = remember { MediaRepository() }
    // Starts from an empty list, so the first frame renders the banner with no images until the
    // flow emits.
    val banners by repository.bannerFlow.collectAsState(listOf())

    // Each entry supplies a category and classify pair for one tab row; until the flow emits, no
    // rows are shown.
    val allCategoryLists by repository.categories.collectAsState(listOf())
    MymovieTheme {
        LazyColumn(
            Modifier
                .fillMaxWidth()
                .padding(start = ThemeSize.containerPadding, end = ThemeSize.containerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // All content sits in a single item, so the LazyColumn composes the whole page at once
            // rather than row by row.
            item{
                Spacer(modifier = Modifier.height(ThemeSize.containerPadding))
                // 搜索框组件
                SearchComponent(classify = "电影", navController)

                //分类图标
                ClassiesComponent(navController)

                Spacer(modifier = Modifier.height(ThemeSize.containerPadding))

                //轮换图
                BannerBase(banners = banners)


                // A transparent divider with height set works purely as a vertical gap the size of
                // the container padding.
                HorizontalDivider(
                    modifier = Modifier
                        .height(ThemeSize.containerPadding)
                        .fillMaxWidth(),
                    color = ThemeColor.transparent
                )

                // 分类
                ClassifyComponent(navController)

                // Each category gets its own spacer and tab row in list order; an empty list adds
                // nothing before the bottom spacer.
                for (classifyLists in allCategoryLists) {
                    Spacer(modifier = Modifier.height(ThemeSize.containerPadding))
                    CategoryTabComponent(
                        category = classifyLists.category,
                        classify = classifyLists.classify,
                        navController
                    )
                }

                // 底部留白
                Spacer(modifier = Modifier.height(value.calculateBottomPadding() + ThemeSize.containerPadding))
            }
        }
    }
}
