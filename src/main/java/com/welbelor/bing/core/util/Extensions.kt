/*
 * Adds a Modifier extension that makes an element clickable with no ripple or other press
 * indication.
 */
package com.welbelor.bing.core.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

fun Modifier.noRippleClickable(
	enabled: Boolean = true,
	onClick: () -> Unit
): Modifier = composed {
	// remember keeps one source across recompositions, and composed gives each modified element
	// its own.
	val interactionSource = remember { MutableInteractionSource() }
	// indication = null drops the visual feedback.
	clickable(
		interactionSource = interactionSource,
		indication = null,
		enabled = enabled,
		onClick = { onClick() }
	)
}
