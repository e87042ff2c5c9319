/*
 * Draws one prebuilt subtitle bitmap at the bottom of the screen, centered horizontally. init
 * stores the bitmap, reads the display size once and calls invalidate, after which onDraw paints
 * it; the context passed to init must be an Activity.
 */
package com.player.play.subtitles3d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SubView extends View {

	private Bitmap destBitmap;
	private int width;
	private int height;

	public SubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SubView(Context context) {
		super(context);
	}

	public void init(Bitmap destbmp, Context contex) {
		this.destBitmap = destbmp;
		if(height==0){
			width = ((Activity) contex).getWindow().getWindowManager().getDefaultDisplay()
					.getWidth();
			height = ((Activity) contex).getWindow().getWindowManager().getDefaultDisplay()
					.getHeight();
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBitmap(canvas,destBitmap);
	}

	private void drawBitmap(Canvas canvas,Bitmap destBmp) {
		if(destBmp!=null){
			int bmpwidth = destBmp.getWidth();
			int w = 0,h = 0;
			if(bmpwidth<width){
				w = (width - bmpwidth)/2;
			}
			// Keeps x even so the bitmap's interleaved columns keep their even/odd parity; screen
			// 1280 and bitmap 301 give 489, then 488.
			w -= w%2;
			h = height-destBmp.getHeight();
			canvas.drawBitmap(destBmp, w, h, null);
		}
		
		
	}

}
