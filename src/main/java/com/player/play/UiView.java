/*
 * Draws six playback control icons (lock, switch, previous, start, next, quit) in a horizontal row
 * along the bottom of the screen. init stores the bitmaps, computes every icon's position once
 * from the screen size, and requests a redraw. onDraw then paints all six icons at those fixed
 * coordinates. The context passed to init must be an Activity, because the screen size comes from
 * its window.
 */
package com.player.play;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.player.play.subtitles3d.ChangeUnit;
import com.renbevia.tools.PrintUtils;

/**
 * 播放底部 暂停，切换
 *
 *
 */
public class UiView extends View {
	public UiView(Context context) {
		super(context);
	}

	public UiView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Bitmap bmp_lock;
	private Bitmap bmp_switch;
	private Bitmap bmp_pre;
	private Bitmap bmp_start;
	private Bitmap bmp_next;
	private Bitmap bmp_quit;

	/**
	 * Measured from the display only on the first init, while height is still 0.
	 */
	private int height = 0;
	private int width = 0;

	private int onex = 0;
	private int twox = 0;
	private int threex = 0;
	private int fourx = 0;
	private int fivex = 0;
	private int sixx = 0;

	private int oney = 0;
	private int twoy = 0;
	private int threey = 0;
	private int foury = 0;
	private int fivey = 0;
	private int sixy = 0;

	public void init(Context context, Bitmap lock, Bitmap bmp_switch, Bitmap pre, Bitmap start,
			Bitmap next, Bitmap quit) {

		this.bmp_lock = lock;
		this.bmp_switch = bmp_switch;
		this.bmp_pre = pre;
		this.bmp_start = start;
		this.bmp_next = next;
		this.bmp_quit = quit;

		if (height == 0) {
			width = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
			height = ((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getHeight();
		} 
			PrintUtils.print("screen width:---------------"+width);

			// The layout is computed only once, so later init calls with other bitmaps keep the
			// first positions.
			if(onex == 0){
				int space = ChangeUnit.dip2px(context, 85.0f);// 两个图标的间隔距离
				
				// Centres a row treated as 455dp wide, with icons 85dp apart; at density 1 and
				// width 800 this gives x positions 172, 257, 342, 427, 512 and 597.
				onex    = (width - ChangeUnit.dip2px(context, 455.0f))/2;
				// Screens over 900 pixels in either dimension use a 535dp row and a 100dp spacing
				// instead.
				if(width > 900 || height > 900){
					space = ChangeUnit.dip2px(context, 100.0f);
					onex    = (width - ChangeUnit.dip2px(context, 535.0f))/2;
					
				}
				// The bitmap's pixel height minus 5 is passed to dip2px as a dp value, and each
				// icon's top edge is set that far above the screen bottom.
				oney    = height - ChangeUnit.dip2px(context, lock.getHeight() -5) ;
				
				twox    = onex + space;
				twoy    =  height - ChangeUnit.dip2px(context, bmp_switch.getHeight() -5) ;
				
				threex  = twox + space;
				threey  = height - ChangeUnit.dip2px(context, pre.getHeight() -5) ;
				
				fourx   = threex + space;
				foury		= height - ChangeUnit.dip2px(context, start.getHeight() -5) ;
				
				fivex   = fourx + space;
				fivey		= height - ChangeUnit.dip2px(context, next.getHeight() -5) 	;
				
				sixx    = fivex + space;
				sixy     = height - ChangeUnit.dip2px(context, quit.getHeight() -5) ;
				
			}



		invalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBitmap(canvas, bmp_lock, bmp_switch, bmp_pre, bmp_start, bmp_next,
				bmp_quit);
	}

	private void drawBitmap(Canvas canvas, Bitmap lock, Bitmap switchBm,
			Bitmap pre, Bitmap start, Bitmap next, Bitmap quit) {
		// Nothing is drawn until all six bitmaps are set, so a partial init shows no icons.
		if (lock == null || switchBm == null || pre == null || start == null
				|| next == null || quit == null) {
			return;
		}

		canvas.drawBitmap(lock, onex, oney, null);
		canvas.drawBitmap(switchBm, twox, twoy, null);
		canvas.drawBitmap(pre, threex, threey, null);
		canvas.drawBitmap(start, fourx, foury, null);
		canvas.drawBitmap(next, fivex, fivey, null);
		canvas.drawBitmap(quit, sixx, sixy, null);

	}

}
