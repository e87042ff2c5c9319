/*
 * Lays out a title, a RenbeviaProgressControll and the score text side by side in LinearLayout's
 * default horizontal order. SetValue gives the control the score as a percentage of mMaxScore and
 * shows the raw score as text.
 */
package com.renbevia.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatingBox extends LinearLayout{
	
	private TextView mTitle;
	private RenbeviaProgressControll mRating;
	private TextView mRatingText;
	private int mMaxScore;

	public RatingBox(Context context,String text,int MaxScore) {
		super(context);
		Init(text,MaxScore);
	}
	
	public void SetValue(float moviegrade){
		// 7.8 of 10 gives 78. A zero mMaxScore throws on the division.
		mRating.SetValue((int)(moviegrade*100/mMaxScore));
		mRatingText.setText(moviegrade+"");
	}
	
	public void SetTextSize(float size){
		mTitle.setTextSize(size);
		mRatingText.setTextSize(size);
	}
	
	/**
	 * Title and score text share one wrap_content params object; the score reads 0.0 until
	 * SetValue is called.
	 */
	private void Init(String text,int MaxScore){
		mMaxScore = MaxScore;
		mTitle = new TextView(getContext());
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitle.setText(text);
		mTitle.setLayoutParams(titleParams);
		mTitle.setSingleLine(true);
		addView(mTitle);
		
		mRating = new RenbeviaProgressControll(getContext());
		LayoutParams Ratingpara = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Ratingpara.gravity = Gravity.CENTER;
		mRating.setLayoutParams(Ratingpara);
		addView(mRating);
		
		mRatingText = new TextView(getContext());
		mRatingText.setText("0.0");
		mRatingText.setLayoutParams(titleParams);
		mRatingText.setSingleLine(true);
		addView(mRatingText);
	}

}
