/*
 * Renders rows of filter options for movie search and writes each choice into the shared session
 * state. The options come from the categories flow of MediaRepository. Category names are joined
 * into one comma string, and the classify, area and year strings are read from the first
 * category's extend data. Each row is a TextClickableCard that splits its string into tappable
 * items. Tapping an item stores it in selectedParams under the row's key and sets pendingSubmit,
 * and an effect keyed on that flag calls triggerSubmit and then clears the flag.
 */
package com.player.movie.component

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.player.Repository.MediaRepository
import com.player.movie.entity.SearchPrefs
import com.player.movie.screen.LocalSessionState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ClassifyExtendComponent(navController: NavHostController,initCategory: String) {
    val mediaRepository = remember { MediaRepository() }
    // Starts as an empty list, so every row below renders from null or empty strings until the
    // repository emits.
    val categories by mediaRepository.categories.collectAsState(initial = emptyList())

    // Entries whose category is null are dropped, so they never become options in the first row.
    val categoryList = categories.mapNotNull { it -> it.category }

    val categoriesStr = categoryList.joinToString(",")
    // Extend fields come only from the first category. They are null while the list is empty,
    // which gives their rows an empty option list.
    val classifyStr = categories.firstOrNull()?.extend?.classify
    val areaStr = categories.firstOrNull()?.extend?.area
    val yearStr = categories.firstOrNull()?.extend?.year
    val langStr = categories.firstOrNull()?.extend?.lang

    val context = LocalContext.current
    var scope = rememberCoroutineScope()
    val sessionState =LocalSessionState.current;
    // Seeds the category only when no category is stored yet, so a choice already in the session
    // is not overwritten. The effect reruns whenever initCategory changes.
    LaunchedEffect(initCategory) {
       if(initCategory.isNotEmpty())
           if( sessionState.selectedParams["category"].isNullOrEmpty())
            sessionState.selectedParams["category"] =initCategory
    }
    // 参数非空时保存到偏好设置
    LaunchedEffect(sessionState.selectedParams) {
        if (sessionState.selectedParams.isNotEmpty()) {
            scope.launch(Dispatchers.IO) {
                SearchPrefs.saveAllParams(context, sessionState.selectedParams)
            }
        }
    }

    // The flag is reset to false after submitting, so the next tap's true value changes the key
    // again and relaunches this effect.
    LaunchedEffect(  sessionState.pendingSubmit.value) {
        if (sessionState.pendingSubmit.value) {
            sessionState.triggerSubmit(navController)
            // 在协程中重置 pendingSubmit
            sessionState.pendingSubmit.value = false
        }
    }


    // An empty title shows no label, and TextClickableCard maps the empty title to the "category"
    // key when it checks which item is selected.
    TextClickableCard(categoriesStr,  "", true){
        sessionState.selectedParams["category"] = it
        sessionState.pendingSubmit.value = true
    }

    TextClickableCard(classifyStr,  "分类", false){
        sessionState.selectedParams["classify"] = it
        sessionState.pendingSubmit.value = true
    }
    TextClickableCard(areaStr,  "地区", false){
        sessionState.selectedParams["area"] = it
        sessionState.pendingSubmit.value = true
    }
    TextClickableCard(yearStr, "年份", true){
        sessionState.selectedParams["year"] = it
        sessionState.pendingSubmit.value = true
    }

}

/**
 * Shows one labelled, horizontally scrolling row of options. The row is highlighted from two
 * sources: its own last-clicked index and the matching value in selectedParams.
 */
@Composable
fun TextClickableCard(items: String?, title: String?, sort: Boolean?, onSelect: (String) -> Unit) {
    val sessionState = LocalSessionState.current
    // -1 means nothing has been clicked in this row yet. The value is an index into the possibly
    // sorted list, not a value.
    val lastClickedIndex = remember { mutableIntStateOf(-1) }
    // Recomputed only when items or sort change. A null string gives no options. An empty string
    // splits to a single empty item, so "" yields [""]. Sorting is descending string order, so
    // "2022,2024,2023" becomes 2024, 2023, 2022.
    val list = remember(items, sort) {
        items?.split(",")?.let { rawList ->
            if (sort == true) rawList.sortedDescending() else rawList
        } ?: emptyList()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically, // 关键：垂直居中
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // A null or blank title hides the label, leaving the whole width to the options.
        if (!title.isNullOrBlank()) {
            Text(
                text = title,
                modifier = Modifier.padding(end = 2.dp).weight(0.12f).align(Alignment.CenterVertically)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = LocalIndication.current
                    ) {
                        // Tapping the label passes the title text itself as the selected value.
                        // For example, tapping "分类" stores "分类" under "classify".
                        onSelect(title)  // 使用 onSelect 回调
                        sessionState.pendingSubmit.value = true
                    },
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
            )
        }
        LazyRow(
            modifier = Modifier
                .weight(1f)
                .height(24.dp),
            contentPadding = PaddingValues(horizontal = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically

        ) {
            itemsIndexed(list) { index, item ->
                    val isSelected = derivedStateOf {
                            // The title string picks which selectedParams key this row compares
                            // against. Any title not listed here never shows a stored selection.
                            when (title) {
                                null -> {
                                    false
                                }

                                "" -> {
                                    sessionState.selectedParams["category"] ==item
                                }

                                "分类" -> {

                                    sessionState.selectedParams["classify"] ==item
                                }

                                "地区" -> {

                                    sessionState.selectedParams["area"]==item
                                }

                                "年份" -> {

                                    sessionState.selectedParams["year"] ==item
                                }

                                "语言" -> {

                                    sessionState.selectedParams["lang"] ==item
                                }

                                else -> {
                                    false
                                }
                            }
                        }
                // The background turns grey for the last-clicked index or for an item equal to the
                // stored parameter. The text turns blue only for the last-clicked index in this
                // row.
                Text(
                    text = item,
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = LocalIndication.current
                        ) {
                            // This is recorded before the callback so the tapped item highlights
                            // at once, even before selectedParams changes.
                            lastClickedIndex.intValue = index

                            println("Clicked: $item")
                            onSelect(item)
                            // pendingSubmit is set here as well as in every callback passed in by
                            // ClassifyExtendComponent, so the submit effect fires either way.
                            sessionState.pendingSubmit.value = true
                        }
                        .background(
                            if (index == lastClickedIndex.intValue || isSelected.value)
                                Color.LightGray
                            else Color.Transparent,
                            RoundedCornerShape(2.dp)
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = if (index == lastClickedIndex.intValue) Color.Blue else Color.Black
                    )
                )
            }
        }
    }
}
