/*
 * Converts dp to whole pixels by display density, with rounding: 10 dp at density 2.75 gives 28.
 */
package com.player.play.subtitles3d;

import android.content.Context;

public class ChangeUnit {
	/** 根据手机的分辨率从 dp 转成 px(像素) */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
