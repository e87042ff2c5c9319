/*
 * Shows a single line of text scrolling leftwards by rendering it once into a bitmap and moving
 * the bitmap's x offset from a background thread. init builds the bitmap and starts the thread,
 * and run shifts startX and requests a redraw roughly every 10 ms. onDraw paints the bitmap at
 * that offset, and stopThread ends the loop. The thread field is static, so every instance shares
 * one animation thread.
 */
package com.player.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.player.play.subtitles3d.BmpUtils;

public class MarqueenView extends View implements Runnable {
	private Bitmap bitmap;

	private boolean flag;// 线程运行标志
	private float startX;// 起始X轴坐标
	private Context context;

	/**
	 * Shared by all instances, so while one view's thread is alive, init on another view does not
	 * start a second thread.
	 */
	private static Thread thread;

	public MarqueenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public MarqueenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MarqueenView(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 *
	 * text 字幕文字
	 *
	 * @param text
	 * @param textSize
	 */
	public void init(String text, int textSize) {

		float dp = 13.5f;
		// The text bitmap is always built at 13.5dp converted to pixels for the current display.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());

		bitmap = BmpUtils.getBitmapByString(text, (int) px, Typeface.DEFAULT);
		flag = true;
		startThread();

	}

	/**
	 * 播放线程的启动
	 */
	private void startThread() {
		if (thread == null || (!thread.isAlive()) || thread.isInterrupted()) {
			thread = new Thread(this);
			try {
				thread.start();
			} catch (Exception e) {

			}
		}
	}

	public void stopThread() {
		// 停止线程方法
		if (thread != null && thread.isAlive()) {
			try {
				// The flag is cleared before the interrupt, so a run loop woken from its sleep
				// sees false and exits.
				flag = false;
				thread.interrupt();
				thread = null;
			} catch (Exception e) {

			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBitmap(canvas, bitmap);
	}

	@Override
	public void run() {

		while (flag) {
			// postInvalidate may be called from this non-UI thread and schedules onDraw on the UI
			// thread.
			postInvalidate();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			// 每循环一次修改一下绘制Bitmap的x坐标让他动起来
			startX -= 0.8;
			// Bitmap完全移出左边后，重新从右侧出现
			if (startX < -bitmap.getWidth()) {
				// The offset wraps to width minus 120: for a 300-pixel bitmap it passes -300 and
				// restarts at 180.
				startX = (bitmap.getWidth() - 120);
			}
		}
	}

	private void drawBitmap(final Canvas canvas, final Bitmap destBitmap) {

		if (destBitmap != null) {
			canvas.drawBitmap(destBitmap, startX, 0f, null);
		}
	}
}
