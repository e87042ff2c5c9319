/*
 * A horizontal row of tappable text labels, optionally with an icon view, that reports taps by the
 * label's index. Each addItem call builds a TextView at the current text size and gives it the
 * next index as its view id. Every label's click goes through one shared internal listener, which
 * forwards that id to the listener set with setOnClickListener. clean removes every view and
 * resets the counter, so indices restart at 0.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SearchBannerControll extends LinearLayout{
    private Context mContext = null;
    private ArrayList<TextView> mItems = null;
    private int mItemCount = 0;
    private TextView mLeftview = null;
    private Drawable mIco = null;
    private OnClickListener mClickListener = null;
    private InternalClickListener mInternalClickListener = new InternalClickListener();
    
    /**
     * Read only when a label or icon view is created, so setTextSize must come before addItem or
     * addIcon to affect them; existing views keep their size.
     */
    float mTextSize = 8;
    
    public SearchBannerControll(Context context) {
        super(context);
        // Init members
        Init(context);
    }
    
    public SearchBannerControll(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Init members
        Init(context);
    }
    
    public SearchBannerControll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // Init members
        Init(context);
    }
    
    /**
     * 设置所有字符的字体大小
     * @param newSize 新字体大小
     */
    public void setTextSize(float newSize) 
    {
        mTextSize = newSize;
    }
    
    public void addItem(String text)
    {
        TextView item = new TextView(mContext);
        item.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setTextSize(mTextSize);
        item.setGravity(Gravity.CENTER);
        item.setText(text);
        item.setTextColor(Color.rgb(213, 117, 45));
        // The id equals the label's position in add order: the third label added after a clean
        // gets id 2, which is what the click callback reports.
        item.setId(mItemCount);
        // Every label but the first gets left padding to space it from its neighbour.
        if (mItemCount != 0)
        {
            item.setPadding(8, 0, 2, 0);
        }
        item.setOnClickListener(mInternalClickListener);
        
        addView(item);
        mItems.add(mItemCount, item);
        mItemCount++;
    }
    
    /**
     * Overloads View.setOnClickListener with this class's own listener type; label taps still
     * reach it only through mInternalClickListener.
     */
    public void setOnClickListener(OnClickListener newListener)
    {
        mClickListener = newListener;
    }
    
    public void clean()
    {
        removeAllViews();
        mItems.clear();
        mItemCount = 0;
    }
    
    /**
     * Each call builds a fresh icon view and appends it after the views already present, so
     * calling it before addItem puts the icon first.
     */
    public void addIcon()
    {
        initIcon();
        addView(mLeftview);
    }
    
    /**
     * Must run before addIcon, because the drawable is read when the icon view is built.
     */
    public void setIcon(int id)
    {
        if (mContext != null)
        {
            mIco = mContext.getResources().getDrawable(id);
            // setCompoundDrawables uses the drawable's own bounds; without them it draws at zero size.
            mIco.setBounds(0, 0, mIco.getIntrinsicWidth(), mIco.getIntrinsicHeight());
        }
    }

    private void initIcon()
    {
        if (mContext != null)
        {
            mLeftview = new TextView(mContext);
            mLeftview.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mLeftview.setTextSize(mTextSize);
            mLeftview.setPadding(5,0,5,0);
            mLeftview.setGravity(Gravity.CENTER);
            if (mIco != null)
                mLeftview.setCompoundDrawables(mIco, null, null, null);
        }
    }
    
    private void Init(Context context)
    {
        mContext = context;
        mItems = new ArrayList<TextView>();
    }
    
    private class InternalClickListener implements android.view.View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if (mClickListener != null)
                mClickListener.onClick(v.getId());
        }

    }
    
    public interface OnClickListener
    {
        void onClick(int id);
    }
}
