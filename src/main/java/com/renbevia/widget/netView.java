/*
 * Shows a PageHandler's items as a RenbeviaGallery of cover pictures with reflections, plus an
 * info box for the selected item. SetJsonPage must be called first: it runs Init once to build the
 * gallery, adapter, cache callback, placeholder and info box, then attaches the adapter and gives
 * bmps one empty slot per item. When a slot is empty, getItem asks BitmapCache for the picture
 * using an "index,page" key. The callback turns that key into a URL and a local path, reflects the
 * bitmap when the event is 21, and stores results into bmps through loadEvent before refreshing
 * the gallery. Gallery clicks are passed to the listener set by setOnGalleryClickListener, with
 * that item's map.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.player.R;
import com.renbevia.business.PageHandler;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.BitmapCache;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.SdcardHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

public class netView extends RelativeLayout {

	//变量定义
	private RenbeviaGallery mGallery;
	private ListAdaptNet mAdapter;//适配器
	private PageHandler mJsonpage;
	private ClipInformationBox mClipInfoBox;//影片信息盒子
	/**
	 * Makes the adapter get attached to the gallery only on the first SetJsonPage call.
	 */
	private Boolean mSetAdaptered = false;//是否已设置Adapt过
	private Bitmap mNoPic = null;
	private Boolean mInited = false;//是否已Init过
	
	private BitmapCache.IBitmapCacheCallback cb;//位图缓存回调

	private GalleryOnClickListener callback_gallery = null;//主界面Gallery的单击接口
	public interface GalleryOnClickListener {//主界面传入Gallery单击的处理函数
		public void onClick(HashMap<String, String> map);
	}
	/**
	 * Written by getItemId each time the adapter is asked for an item id.
	 */
	private int frontPosition = 0;//当前选中的位置
	
	//结构定义
	private class ListAdaptNet extends BaseAdapter 
	{

		@Override
		public int getCount() 
		{
			return mJsonpage.getItemCount();
		}

		@Override
		public Object getItem(int item) 
		{
			
			// The slot must exist, so SetJsonPage has to have sized bmps to at least item + 1
			// entries.
			Bitmap bmp = bmps.get(item).get();
			if ((bmp ==null) || (bmp == mNoPic)){
				
				// For item 3 the key is "3," followed by the page's text; getURLByDummy reads back
				// only the part before the first comma.
				String dummy = String.valueOf(item) + "," + mJsonpage.toString();
				BitmapCache.bitmapCache.
				loadBitmap(dummy, cb, item);	
			}
			// Read again because loadBitmap may already have filled the slot through loadEvent;
			// otherwise null or the placeholder is returned.
			bmp = bmps.get(item).get();
			
			return bmp;
		}

		@Override
		public long getItemId(int position) 
		{
			// getItemId serves as the selection hook: it records the position, tells the page, and
			// fills the info box with that item's map.
			if (mJsonpage != null){
				frontPosition = position;
				mJsonpage.setSelectId(position);
				mClipInfoBox.SetMap(mJsonpage.getItem(position));
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			return null;
		}

	}
	
	private class thisCallback implements BitmapCache.IBitmapCacheCallback {

		@Override
		public synchronized String getURLByDummy(String dummy) {
			// Any parse or lookup failure is swallowed, and the initial value is returned.
			String tmp = "";
			try{
				tmp = IDatas.WebService.PIC_PATH + mJsonpage.getItemData(
						Integer.parseInt(dummy.split(",")[0])
						, "picaddr");//图片地址
			}catch(Exception e){}
			
			return tmp;
		}

		@Override
		public String getLocalPathnameByDummy(String dummy) {
			// The local file name comes from the same URL, so the cached file and its download
			// match.
			return SdcardHelper.GetTmpPicName(getURLByDummy(dummy));
		}

		@Override
		public int loadEvent(Bitmap bmp, String dummy, int id, int event) {
			Boolean notNeeded = true;
			// This loop runs once, for id only. notNeeded stays true just when the gallery reports
			// that picture is not needed; then nothing is stored and 1 is returned.
			for (int pic = id; pic <= id; pic++) {
				if (notNeeded && !mGallery.isPicNeeded(pic)) 
					notNeeded = true;
				else
					notNeeded = false;
			}
			if (!notNeeded){
				// Event 20 stores the placeholder. Any event with bit 0x1000 set stores the
				// delivered bitmap: 0x1001 does, 20 (0x14) does not.
				if (event == 20) {
					bmps.set(id, new SoftReference<Bitmap>(mNoPic));
					mGallery.Update();
				}
				if ((event & 0x1000) > 0) {
					bmps.set(id, new SoftReference<Bitmap>(bmp));
					mGallery.Update();
				}
				return 0;
			}
			else{
				return 1;
			}
		}

		@Override
		public Bitmap processBitmap(Bitmap bmp, int event) {
			// 需要倒影时生成倒影位图
			if(event == 21) 
				bmp = createReflectionBitmap(bmp);
			return bmp;
		}
		
	}
	//位图的保存Vector
	private Vector<SoftReference<Bitmap>> bmps = new Vector<SoftReference<Bitmap>>();
	
	public netView(Context context) 
	{
		super(context);
	}
	
	public netView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public netView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs);
	}
	
	public void SetJsonPage(PageHandler jsonpage)
	{
		// Init must run first so that mGallery and mAdapter exist; the line below then replaces
		// the empty page created in Init.
		Init();
		mJsonpage = jsonpage;
		
		if (mSetAdaptered == false)
		{
			mGallery.setAdapter(mAdapter);
		}
		mSetAdaptered = true;
		if (mJsonpage != null)	{
			mGallery.SetIndex(mJsonpage.getSelectid());
		}
		mGallery.Update();
		// Slots are rebuilt for the new page, so old bitmaps cannot appear at the new item
		// positions.
		bmps.clear();
		for (int i=0; i<jsonpage.getItemCount(); i++){
			bmps.add(new SoftReference<Bitmap>(null));
		}
	}
	
	/**
	 * 初始化方法
	 */
	private void Init()
	{
		if (mInited == false)
		{
			PrintUtils.print("---width:height   " + String.valueOf(this.getWidth()) + ":" +String.valueOf(this.getHeight()));

			cb = new thisCallback();
			mGallery = new RenbeviaGallery(getContext());
			RelativeLayout.LayoutParams GalleryParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			GalleryParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mGallery.setLayoutParams(GalleryParams);
			addView(mGallery);
			
			SimpleListener listener = new SimpleListener();
			mGallery.setOnClickListener(listener);
			// The placeholder is reflected too, so it has the same shape as loaded pictures.
			mNoPic = createReflectionBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.movie_icon));
			mAdapter = new ListAdaptNet();

			mJsonpage = new PageHandler();
			
			mClipInfoBox = new ClipInformationBox(getContext());
			mClipInfoBox.setVisibility(GONE);
			addView(mClipInfoBox);
			ViewTreeObserver t = getViewTreeObserver();
			t.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				private boolean once = false;
				
				@Override
				public void onGlobalLayout() {
					// Sizing waits for the first layout, when the view's real size is known. For
					// an 800x480 view, width 400 is raised to 520, height is 120, and the bottom
					// margin is 48.
					if (!once){

						int width = getWidth()/2;
						int height = getHeight()/4;
						if(width < 520)	width = 520;
						if(height < 100)	height = 100;
						mClipInfoBox.SetSize(width, height);
						mClipInfoBox.SetbottomMargin(getHeight()/10);
						mClipInfoBox.setVisibility(VISIBLE);
						once = true;
					}
				}
			});

			mInited = true;
		}
	}
	
	/**
	 * 创建位图的倒影
	 */
	private Bitmap createReflectionBitmap(Bitmap originalImage)
	{
		// The gap we want between the reflection and the original image
		final int reflectionGap = 4;
		
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		int newHeight = height;
		
		Matrix matrix = new Matrix();
		// Flips vertically, so the slice taken below comes out upside down.
		matrix.preScale(1, -1);
		
		// Create the reflection bitmap
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height*3/4, width, height/4, matrix, false);
		
		// Create the bitmap to include the reflection
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (newHeight + height/4), Bitmap.Config.ARGB_8888);
		
		// Draw in the original image
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		
		Paint deafaultPaint = new Paint();
		deafaultPaint.setAntiAlias(false);
		
		// Draw in the reflection
		canvas.drawBitmap(reflectionImage,0, height+reflectionGap, null);
		
		// Create a shader that is a linear gradient that covers the reflection
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		// The alpha fades from 0x70 at the image's bottom edge (y 300 in the example) to 0 at y
		// 379.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(),
				0, bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff,
				0x00ffffff, Shader.TileMode.MIRROR);
		
		// Set the paint to use this shader (linear gradient)
		paint.setShader(shader);
		
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
		
		return bitmapWithReflection;
	}
	
	private class SimpleListener implements RenbeviaGallery.OnClickListener {

		@Override
		public void onClicked(int position) 
		{
			// Clicks reach the outside listener only after both the page and the listener are set;
			// otherwise they are dropped.
			if (mJsonpage != null && callback_gallery != null)
			{
				callback_gallery.onClick(mJsonpage.getItem(position));
			}
			
		}
		
	}
	
	public void setOnGalleryClickListener(GalleryOnClickListener l) {
		callback_gallery = l;
	}
	

}
