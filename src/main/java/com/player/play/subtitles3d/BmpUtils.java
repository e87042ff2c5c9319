/*
 * Renders subtitle text as a column-interleaved stereo bitmap for 3D display. getDestBmp chains
 * the steps: getBitmapByString draws centered white lines on a transparent bitmap, getHalfBmp
 * squeezes it to about half width, and getMixedBmp interleaves two copies column by column with a
 * horizontal offset. A null string yields null through each step.
 */
package com.player.play.subtitles3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;

import com.renbevia.tools.PrintUtils;

public class BmpUtils {

	/**
	 * Created once and shared by every call; color, stroke style and antialiasing are set only on
	 * first use, while text size and typeface are reset each call.
	 */
	private static Paint paint;

	private BmpUtils(Context context) {
		super();
	}

	public static Bitmap getBitmapByString(String str,int textsize,Typeface typeface) {
		if (null != str) {
			if(paint == null){
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.STROKE);
			}

			paint.setTextSize(textsize);
			
			try{
				paint.setTypeface(typeface);
			}catch(Exception e){
				paint.setTypeface(Typeface.DEFAULT);
			}
			FontMetrics fm = paint.getFontMetrics();
			// Line pitch; each baseline sits at pitch*(i+1) and the bitmap height is pitch*rows +
			// 5.
			double fheight = Math.ceil(fm.descent - fm.top + 1);
			// Limit -1 keeps trailing empty lines, so "a\n" gives two rows; strs is reordered
			// below while strsorig keeps the drawing order.
			String strs[] = str.split("\n", -1);
			String strsorig[] = str.split("\n", -1);

			float bmpheight = 0, bmpwidth = 0;
			int row = strs.length;
			bmpheight = (int) fheight * row + 5;
			int longest=0;
			int l=strs.length;
			
			
              //找到最长行的行号
			for(int i=0;i<l-1;i++)
			{
					
					// One swapping pass carries the widest line forward, so longest ends on it;
					// widths 3,1,2 become 1,3,2 with longest 1. A single line skips the loop and
					// keeps 0.
					if(paint.measureText(strs[i])<paint.measureText(strs[i+1]))
					{
						longest=i+1;
						
					
					}else if(i==l-2)
					{
						break;
					}else{
						String temp=strs[i];
						
						strs[i]=strs[i+1];
						strs[i+1]=temp;
						longest=i+1;
					}
			}
			
			//求最长行的宽度
			bmpwidth = (int) Math.ceil(paint.measureText(strs[longest]) + 5);
			
			//生成位图
			Bitmap bitmap =Bitmap.createBitmap((int) bmpwidth, (int) bmpheight,
					Bitmap.Config.ARGB_8888);

			Canvas cv = new Canvas(bitmap);
			{
				cv.drawARGB(0, 255, 255, 255);
				for (int i = 0; i < strsorig.length; i++) {
					cv.drawText(strsorig[i],
							(int) ((bmpwidth - (int) Math.ceil(paint.measureText(strsorig[i]))) / 2),
							(int) (fheight) * (i + 1), paint);
				}

			}
			cv.save((Canvas.ALL_SAVE_FLAG));
			cv.restore();
			return bitmap;
		}
		return null;
	}

	// 宽度缩小一半
		private static Bitmap getHalfBmp(Bitmap bitmap) {
			if (bitmap == null)
				return null;
			Bitmap bmp = null;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int neww = w / 2;
			int newh = h;
			float scaleW = ((float) neww) / w;
			float scaleH = ((float) newh) / h;
			Matrix mx = new Matrix();
			mx.postScale(scaleW, scaleH);
			bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mx, true);
			return bmp;
		}

	private static Bitmap getMixedBmp(Bitmap lbmp, Bitmap rbmp, int pos) {
		if ((lbmp == null) || (rbmp == null))
			return null;

		Bitmap bmp = null;
		// Rounds pos toward zero to an even value, since % keeps the sign: 5 gives 4, -5 gives -4.
		pos=pos-pos%2;
		PrintUtils.print("getMixedBmp pos-----:"+pos);
		int lpos=0,rpos=0;

		if(pos<0){
			lpos=0;
			rpos=-pos;
		}else if(pos>0){
			lpos=pos;
			rpos=0;
		}else{
			lpos=0;
			rpos=0;
		}
		
		// 左、右视图高宽一样
		int w, h;
		int mixed_w;
		int mixed_h;

		// 得到半宽图片的宽度，左右眼是一样的
		w = lbmp.getWidth();
		// 得到其高度，左右眼是一样的
		h = lbmp.getHeight();

		// 得到融合后的图的宽度
		mixed_w = w * 2;
		mixed_h = h;
		bmp = Bitmap.createBitmap(mixed_w+Math.abs(pos), mixed_h,
				Bitmap.Config.ARGB_8888);

		Canvas cv = new Canvas(bmp);
		cv.drawARGB(0, 255, 255, 255);

		int i;
		Bitmap cut_bmp_l;
		Bitmap cut_bmp_r;

		// Sizes come from lbmp only. Left column i goes to odd x 2i+1+lpos, right column i to even
		// x 2i+rpos; w=3, pos=2 gives width 8 with right columns at 0,2,4 and left at 3,5,7.
		for (i = 0; i < w; i++) {
			cut_bmp_l = Bitmap.createBitmap(lbmp, i, 0, 1, h);
			cut_bmp_r = Bitmap.createBitmap(rbmp, i, 0, 1, h);
			cv.drawBitmap(cut_bmp_l, (i * 2) + 1+lpos, 0.0F, null);
			cv.drawBitmap(cut_bmp_r, (i * 2)+rpos, 0.0F, null);
			// 释放
			cut_bmp_l.recycle();
			cut_bmp_r.recycle();
		}

		cv.save((Canvas.ALL_SAVE_FLAG));
		cv.restore();

		return bmp;
	}	
			
	public static Bitmap  getDestBmp(String text,int textSize,Typeface typeface,int pos) {
		Bitmap textmap = getBitmapByString(text,textSize,typeface);
		Bitmap halfbmp = getHalfBmp(textmap);
		// One half bitmap serves as both views, so the depth effect comes only from pos.
		Bitmap mixedbmp = getMixedBmp(halfbmp, halfbmp, pos);
		
		return mixedbmp;

	}

}
