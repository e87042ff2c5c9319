/*
 * Lays out a panel near the bottom of its parent that shows a clip's name, a line with its
 * duration plus audio and subtitle language, and two RatingBox scores. Init builds and places
 * every child once; SetSize then rescales text and margins from the panel's size, and SetMap fills
 * the children from a string map. The layout-param fields are the objects attached in Init, so
 * changing them later changes the layout of the children they belong to.
 */
package com.renbevia.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.player.R;
import com.renbevia.tools.TimeString;

import java.util.HashMap;
import java.util.Locale;

public class ClipInformationBox extends RelativeLayout {
	
	private RelativeLayout.LayoutParams mParams,mVideoNameparams
	,mVideolasttimeparams,mRatingparams,mRating3dparams;
	private TextView mVideoName,mVideolasttime;
	private RatingBox mRating,mRating3d;
	/**
	 * Read once when the panel is built; SetMap uses it to choose the subtitle label when a
	 * Chinese caption exists.
	 */
	private String lan = Locale.getDefault().getLanguage().toLowerCase();

	public ClipInformationBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
		
	}
	
	public ClipInformationBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}
	
    public ClipInformationBox(Context context) {
        super(context);
        Init();
    }
    
    /**
     * 设置各种控件的尺寸 
     */
    public void SetSize(int w,int h) {    	
    	// Integer division happens before the float conversion: h=60 gives a title size of 10 and
    	// a subsize of 7, and h=100 gives 16 and 13.
    	float subsize=h/6-3;    	
    	mParams.width=w;
    	mParams.height=h;    	
    	this.setLayoutParams(mParams);
    	mVideoNameparams.topMargin=5;    	
    	mVideoNameparams.leftMargin=5;
    	mVideoName.setLayoutParams(mVideoNameparams);
    	mVideoName.setTextSize(h/6);
    	mVideolasttime.setTextSize(subsize);
    	mRating3d.SetTextSize(subsize);
    	mRating.SetTextSize(subsize);    	
    	mVideolasttimeparams.leftMargin=5;
    	mRatingparams.leftMargin=5;
    	mRatingparams.bottomMargin=5;
    	mRating3dparams.bottomMargin=5;
    	// Half the width puts the 3D score's left edge at the panel's middle, beside the 2D score
    	// on the left.
    	mRating3dparams.leftMargin=w/2;  	    	
    }
    
    /**
     * 更新相关信息
     * @param map
     */
    public void SetMap(HashMap<String, String> map){
    	String track,sub;
    	
		if (map!=null){
			mVideoName.setText(map.get("name"));
			// Any other track value, including a missing one, is labelled with the enyin string.
			if ("zh".equalsIgnoreCase(map.get("track"))){				
				track=this.getResources().getString(R.string.zhyin);
			}else{
				track=this.getResources().getString(R.string.enyin);
			}
			// Without a Chinese caption the label is ensub when captionen is set and nosub
			// otherwise; with one, a zh locale always gives zhsub, and any other locale gives
			// ensub when captionen is set and zhsub when not, so caption=x, empty captionen and
			// locale en show zhsub.
			if (map.get("caption")==null || "".equals(map.get("caption"))){
				if (map.get("captionen")==null || "".equals(map.get("captionen"))){
					sub=this.getResources().getString(R.string.nosub);		
				}else{
					sub=this.getResources().getString(R.string.ensub);
				}
				
			}else{
				if ("zh".equalsIgnoreCase(lan)){	
					if (map.get("caption")==null || "".equals(map.get("caption"))){
						sub=this.getResources().getString(R.string.ensub);		
					}else{
						sub=this.getResources().getString(R.string.zhsub);
					}									
				}else{
					if (map.get("captionen")==null || "".equals(map.get("captionen"))){
						sub=this.getResources().getString(R.string.zhsub);		
					}else{
						sub=this.getResources().getString(R.string.ensub);
					}		
				}				
			}
			// The line reads the formatted duration, a space, then track/sub; a missing or
			// non-numeric timeall makes Long.valueOf throw, as a missing grade makes Float.valueOf
			// throw.
			mVideolasttime.setText(TimeString.getTimeBySecond
					(Long.valueOf(map.get("timeall")))
					+" "+track+"/"+sub);
			mRating.SetValue(Float.valueOf(map.get("moviegrade")));
			mRating3d.SetValue(Float.valueOf(map.get("moviecuble")));
		}				
    }
    
    /**
     * Replaces the default bottom margin of 100 set in Init.
     */
    public void SetbottomMargin(int m){
    	mParams.bottomMargin=m;
    	this.setLayoutParams(mParams);
    }
    
    private void Init(){
    	this.setBackgroundResource(R.drawable.video_msg_bg);
    	mParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);     	
    	mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	mParams.bottomMargin=100;
    	this.setLayoutParams(mParams);
    	
    	////////影片名称控件////////////////////////////////////////	
    	mVideoName=new TextView(this.getContext());
    	mVideolasttime=new TextView(this.getContext());    	
    	mVideoNameparams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);    	
    	// The title gets no rules, so it sits at the top left; SetSize adds its 5-pixel margins.
    	mVideoName.setLayoutParams(mVideoNameparams);
    	mVideoName.setSingleLine(true);
    	mVideoName.setTextSize(18);
    	mVideoName.setText("");
    	mVideoName.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
    	////////影片播放时间与声道（字幕）信息控件////////////////////////////////////////
    	
    	mVideolasttimeparams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    	mVideolasttime.setSingleLine(true);
    	mVideolasttime.setTextSize(12);    	
    	mVideolasttime.setText("");
    	// Places the time line at the left edge, between the title above and the scores at the
    	// bottom.
    	mVideolasttimeparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	mVideolasttimeparams.addRule(RelativeLayout.CENTER_IN_PARENT);
    	mVideolasttime.setLayoutParams(mVideolasttimeparams);
    	mVideolasttime.setGravity(Gravity.LEFT);
    	addView(mVideoName);
    	addView(mVideolasttime);
    	
    	//////////////2D评分控件 //////////////
    	mRating=new RatingBox(this.getContext(),this.getResources().getString(R.string.ratingtext),10);
    	mRatingparams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);   	
    	mRatingparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    	
    	mRating.setLayoutParams(mRatingparams);
    	mRating.setGravity(Gravity.BOTTOM);
    	addView(mRating);
    	/////////////3D评分控件//////////// 	
    	mRating3d=new RatingBox(this.getContext(),this.getResources().getString(R.string.cubletext),5);
    	mRating3dparams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);   	
    	mRating3dparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);    	
    	mRating3d.setLayoutParams(mRating3dparams);
    	mRating3d.setGravity(Gravity.BOTTOM);
    	addView(mRating3d);
    	
    }

}
