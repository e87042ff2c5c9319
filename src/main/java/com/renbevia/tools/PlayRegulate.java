/*
 * Changes the brightness of this activity's window only, leaving the system brightness setting
 * unchanged.
 */
package com.renbevia.tools;

import android.app.Activity;
import android.view.WindowManager;

public class PlayRegulate {
	/** 设置窗口亮度 0.1-1.0 */
	public static void setBrightness(Activity activity, float brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness;
		activity.getWindow().setAttributes(lp);
	}
}
