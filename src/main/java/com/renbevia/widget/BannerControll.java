/*
 * Builds a horizontal strip of text tabs, with an optional leading icon and a trailing end image,
 * and reports taps as tab indexes. Each addItem appends a tab whose view id is its position, and
 * the shared internal listener forwards that id to the strip's own OnClickListener. SetHot marks
 * one tab as current, and clean empties the strip so numbering restarts at zero. Text size and
 * icon are read only when a view is built, so set them first.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.player.R;

import java.util.ArrayList;

public class BannerControll extends LinearLayout {
	
	private Context mContext;
	private ArrayList<TextView> mItems=null;
	private int mItemCount=0;
	private TextView mLeftview=null;
	private ImageView mRightview=null;
	private Drawable mIco=null;
	private OnClickListener mClickListener=null;
	private InternalClickListener mInternalClickListener=new InternalClickListener();
	
	
	/**
	 * Kept when the banner_text_size string is missing or not a number; setTextSize affects only
	 * tabs and icons built afterwards.
	 */
	float mTextSize=12;

	public BannerControll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		Init(context);
		
	}

	public BannerControll(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}
	
	public BannerControll(Context context) {
		super(context);
		Init(context);
	}
	
	public void setTextSize(float size){
		
		mTextSize=size;
	}
	
	public void addItem(String text){
		TextView dv =new TextView(mContext);		
		dv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		dv .setBackgroundResource(R.drawable.banner_normal_background);
		dv.setTextSize(mTextSize);
		dv.setPadding(12, 0, 12, 0);
		dv.setGravity(Gravity.CENTER);	
		dv.setText(text);	
		// The id is both the list index and the value passed to the listener: the third tab added
		// after clean gets id 2.
		dv.setId(mItemCount);
		dv.setOnClickListener(mInternalClickListener);
		addView(dv);	
		mItems.add(mItemCount, dv);
		mItemCount++;
	}
	
	/**
	 * Inside this class OnClickListener names the nested interface, so this overloads the View
	 * method instead of replacing it.
	 */
	public void setOnClickListener(OnClickListener l){		
		mClickListener=l;
	}
	
	/**
	 * removeAllViews also drops the icon and end image.
	 */
	public void clean(){
		
		removeAllViews();
		mItems.clear();
		mItemCount=0;		
	
	}
	
	public void addIcon(){
		
		initIcon();
		addView(mLeftview);
	}
	public void addEndl(){
		
		mRightview=new ImageView(mContext);
		mRightview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		mRightview.setImageResource(R.drawable.banner_endl);
		addView(mRightview);
	}
	
	/**
	 * An id outside 0..mItemCount-1 leaves every tab normal.
	 */
	public void SetHot(int id){
		for (int ix=0;ix<mItemCount;ix++){
			if (ix==id){
				mItems.get(ix).setBackgroundResource(R.drawable.banner_hot_background);	
				mItems.get(ix).setClickable(false);
			}else{
				mItems.get(ix).setBackgroundResource(R.drawable.banner_normal_background);
				// Setting a click listener makes a view clickable again, so a previously hot tab
				// becomes tappable only when a listener exists.
				if (mClickListener!=null){
					mItems.get(ix).setOnClickListener(mInternalClickListener);
				}
			}
		}		
	}
	
	public void setIcon(int id){
		if (mContext!=null){
			mIco=mContext.getResources().getDrawable(id);
			// setCompoundDrawables draws within these bounds; call this before addIcon.
			mIco.setBounds(0, 0, mIco.getIntrinsicWidth(), mIco.getIntrinsicHeight());
			
		}
	}
	
	private void initIcon(){
		
		if (mContext!=null){
			mLeftview =new TextView(mContext);		
			mLeftview.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			mLeftview .setBackgroundResource(R.drawable.banner_normal_background);
			mLeftview.setTextSize(mTextSize);
			mLeftview.setPadding(5, 0, 5, 0);
			mLeftview.setGravity(Gravity.CENTER);	
			if (mIco!=null){
				mLeftview.setCompoundDrawables(mIco, null, null, null);			
			}			
		}
		
		
	}
	
	private void Init(Context context){
		mContext=context;
		mItems=new ArrayList<TextView>();
		String size;
		try{
			size=mContext.getResources().getString(R.string.banner_text_size);
			mTextSize=Float.parseFloat(size);
			
		}catch(Exception e){}
		
	}
	
	private class InternalClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (mClickListener!=null){
				mClickListener.onClick(v.getId());
			}
		}
		
	}
	
	public interface OnClickListener {	
		void onClick(int id);
		
	}

}
