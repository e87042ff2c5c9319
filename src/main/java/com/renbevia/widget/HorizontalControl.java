/*
 * Lays out a horizontal bar of equally wide cells, each a vertical LinearLayout whose view id is
 * its index and whose tag marks it as repeatable. Text items show an icon with a label on a shared
 * background; items added with null text are image buttons whose pressed and normal backgrounds
 * are kept in picId_clicking and picId_unclick and swapped by the touch listener. setScreenWidth
 * should come before any addItem, since every add recomputes all widths from it. Clicks reach the
 * bar's own OnClickListener as the item index, and SetHot highlights one non-repeatable item.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.player.R;

import java.util.ArrayList;

public class HorizontalControl extends LinearLayout {
	private Context mContext;
	private ArrayList<LinearLayout> mItems = null;
	private int mscreenWidth;
	private int mItemCount = 0;
	private OnClickListener mClickListener = null;
	private InternalClickListener mInternalClickListener = new InternalClickListener();
	/**
	 * Read when an item is created, so setTextSize only affects items added afterwards.
	 */
	private float mTextSize = 12;
	private int mItemWidth = 0;
	/**
	 * Width of the end cap drawn by addEndl, reserved out of the screen width before the rest is
	 * shared between items.
	 */
	private int mEnlIconWidth = 0;
	/**
	 * Set by the first image item and cleared only by clean; it turns on the background swapping
	 * in onTouch.
	 */
	private boolean isPlayToolBar = false;
	private ArrayList<Integer> picId_unclick = new ArrayList<Integer>();
	private ArrayList<Integer> picId_clicking = new ArrayList<Integer>();

	public HorizontalControl(Context context) {
		super(context);
		Init(context);
	}

	public HorizontalControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	public HorizontalControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		Init(context);
	}

	public void setScreenWidth(int sw) {
		mscreenWidth = sw;
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}

	public void setTextSize(float newSize) {
		mTextSize = newSize;
	}

	public void addItem(String text, int id) {
		addItem(text, id, 0, false);
	}

	public void addItem(String text, int id, boolean isRepeat) {
		addItem(text, id, 0, isRepeat);
	}

	/**
	 * With text, resid_unclick is the icon drawn to the left in the top row and resid_clicking is
	 * unused; with null text, both ids are the backgrounds of an image button.
	 */
	public void addItem(String text, int resid_unclick, int resid_clicking,
			boolean isRepeat) {
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		if (text != null) {
			linearLayout.setBackgroundResource(R.drawable.backtop);
			TextView topItem = new TextView(mContext);
			topItem.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			Drawable topImg = mContext.getResources().getDrawable(resid_unclick);
			topImg.setBounds(0, 0, topImg.getIntrinsicWidth(),
					topImg.getIntrinsicHeight());
			topItem.setCompoundDrawables(topImg, null, null, null);
			topItem.setGravity(Gravity.CENTER);

			TextView item = new TextView(mContext);
			item.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			item.setTextSize(mTextSize);
			item.setGravity(Gravity.CENTER);
			item.setGravity(Gravity.TOP);
			item.setText(text);
			item.setPadding(0, 0, 0, 6);
			item.setSingleLine(true);

			linearLayout.addView(topItem);
			linearLayout.addView(item);
		} else {
			isPlayToolBar = true;
			linearLayout.setBackgroundResource(resid_unclick);
			picId_unclick.add(resid_unclick);
			picId_clicking.add(resid_clicking);
		}
		// The id is the item's index in mItems, which onTouch uses to find its backgrounds and
		// onClick reports to the listener.
		linearLayout.setId(mItemCount);
		linearLayout.setOnTouchListener(mInternalClickListener);
		linearLayout.setOnClickListener(mInternalClickListener);
		linearLayout.setTag(isRepeat);
		addView(linearLayout);
		mItems.add(mItemCount, linearLayout);
		mItemCount++;
		countItemWidth();
	}

	/**
	 * id must index an image item already stored in the picId lists, or set throws.
	 */
	public void setItemBackground(int id, int resid_unclick, int resid_clicking) {
		mItems.get(id).setBackgroundResource(resid_unclick);
		picId_unclick.set(id, resid_unclick);
		picId_clicking.set(id, resid_clicking);
	}

	private void setItemBackground(int id, int resid_unclick) {
		mItems.get(id).setBackgroundResource(resid_unclick);
	}

	/**
	 * Overloads View's method with this class's own listener type; it only stores the listener for
	 * InternalClickListener to call.
	 */
	public void setOnClickListener(OnClickListener newListener) {
		mClickListener = newListener;
	}

	/**
	 * Clears items and image backgrounds; an end cap from addEndl is removed with the other views
	 * but was never in mItems.
	 */
	public void clean() {
		picId_clicking.clear();
		picId_unclick.clear();
		removeAllViews();
		mItems.clear();
		mItemCount = 0;
		isPlayToolBar = false;
	}

	/**
	 * The end cap is not tracked in mItems, so it gets no id, no listener and no share of the item
	 * width.
	 */
	public void addEndl() {
		if (this.mContext != null) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setBackgroundResource(R.drawable.backtop);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.BOTTOM);
			Drawable rightIcon = this.mContext.getResources().getDrawable(
					R.drawable.dockbar_bg_right);
			rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(),
					rightIcon.getIntrinsicHeight());
			TextView item = new TextView(mContext);
			item.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			item.setPadding(0, 0, 0, 6);
			item.setCompoundDrawables(rightIcon, null, null, null);
			linearLayout.addView(item);
			this.addView(linearLayout);
		}
	}

	private int id; // save ItemId

	/**
	 * Repeatable items (tag true) are ignored and the hot id keeps its last value. The chosen item
	 * loses clickability; the others get the normal background back and, when a listener is set,
	 * become clickable again by re-registering the click listener. Image items thereby lose their
	 * own background to backtop.
	 */
	public void SetHot(int id) {
		if (((Boolean) mItems.get(id).getTag())) {
			return;
		}
		this.id = id;// save ItemId
		for (int i = 0; i < mItemCount; i++) {
			if (i == id) {
				mItems.get(i)
						.setBackgroundResource(R.drawable.topbarbjhot);// hot
				mItems.get(i).setClickable(false);
			} else {
				mItems.get(i).setBackgroundResource(R.drawable.backtop);// normal
				if (mClickListener != null) {
					mItems.get(i).setOnClickListener(mInternalClickListener);
				}
			}
		}
	}

	/**
	 * 0 until SetHot accepts an id.
	 */
	public int getHotId() {
		return id;// return ItemId
	}

	private void Init(Context context) {
		mContext = context;
		mItems = new ArrayList<LinearLayout>();
		mEnlIconWidth = mContext.getResources()
				.getDrawable(R.drawable.dockbar_bg_right).getIntrinsicWidth();
	}

	/**
	 * Integer split of the free width: a 480-pixel screen with a 30-pixel end cap and 4 items
	 * gives (480 - 30) / 4 = 112, leaving 2 pixels unused. Only called after an add, so the list
	 * is never empty here.
	 */
	private void countItemWidth() {

		mItemWidth = (mscreenWidth - mEnlIconWidth) / mItems.size();

		for (int i = 0; i < mItems.size(); i++) {
			mItems.get(i).setLayoutParams(
					new LinearLayout.LayoutParams(mItemWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}

	}

	private class InternalClickListener implements View.OnTouchListener,
			View.OnClickListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only image bars swap backgrounds: the pressed one on ACTION_DOWN, the normal one on
			// ACTION_UP.
			if (null != mClickListener && isPlayToolBar) {
				int position = v.getId();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setItemBackground(position, picId_clicking.get(position));
					break;
				case MotionEvent.ACTION_UP:
					setItemBackground(position, picId_unclick.get(position));
					break;
				}
			}
			// Not consuming the touch lets the view go on to deliver its click to onClick.
			return false;
		}

		@Override
		public void onClick(View v) {
			if (null != mClickListener) {
				mClickListener.onClick(v.getId());
			}
		}
	}

	public static interface OnClickListener {
		public void onClick(int viewId);
	}
}
