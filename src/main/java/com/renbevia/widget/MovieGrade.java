/*
 * Shows a rating dialog with two rows of tappable numbered cells, 1 to 10 for ping and 1 to 5 for
 * liti, and sends the chosen pair to a web service. grade rebuilds the views and the handler, then
 * shows the dialog; Listener keeps one highlighted cell per row and stores its number in ping or
 * liti. Confirming starts a thread that reads the Wi-Fi MAC, calls sendGrade and posts PINGFENS or
 * PINGFENF, which the handler turns into an alert.
 */
package com.renbevia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.player.R;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.NetUtils;

import java.util.ArrayList;

/**Grade function*/
public class MovieGrade {
	
	private Activity activity;
	
	private Handler handler;
	private TextView plotScore,dimensional;
	private LinearLayout plotScoreList,dimensionalList,linearLayout;
	private ArrayList<TextView> grade;
	private View line;
	/**
	 * Current choices as strings, sent as mscore and effect; the defaults 6 and 3 match the cells
	 * init highlights.
	 */
	private String ping="6",liti="3";
	private Listener listener;
	
	public MovieGrade(Activity activity){
		this.activity = activity;
	}
	
	/**mid movie id,mark state used for search*/
	public void grade(final String mid,final String mark){
		// Views, handler and scores are reset on each call, so every dialog starts with the
		// default highlights and sends them unless a cell is tapped.
		ping = "6";
		liti = "3";
		// init must run before the builder takes linearLayout, and initHandler before the confirm
		// thread can post to handler.
		init();
		initHandler();
		AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setTitle(R.string.ratingandcube).setIcon(R.drawable.icon);
		adb.setView(linearLayout);
		adb.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	
				// The request runs off the UI thread. The outcome is posted as PINGFENS (success) or
				// PINGFENF (failure) for the handler to show.
				new Thread() {
					public void run() {
						WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wifi.getConnectionInfo();
						String mac = info.getMacAddress();
						if (sendGrade(ping, liti, mid, mark, Build.MODEL, mac)) {
							handler.sendEmptyMessage(IDatas.Messages.PINGFENS);
						} else {
							handler.sendEmptyMessage(IDatas.Messages.PINGFENF);
						}
					};
				}.start();
			}
		});
		adb.setNegativeButton(R.string.cancel, null).create().show();
	}
	
	/*Send grade*/
	public boolean sendGrade(String grade,String cube,String mid,String mark,String model,String mac){
		// Success means the downloaded body, trimmed, is exactly "1"; a null download or any other
		// reply counts as failure.
		String url = IDatas.WebService.WEB_BACK_GRADE+"&mscore="+grade+"&effect="+cube+"&mid="+mid+"&mark="+mark;
		byte[] buf = NetUtils.downloadURL(url);
		if ((buf != null) && ("1".equals(new String(buf).trim())))
			return true;
		else{
			return false;
		}
	}
	
	private void init(){
		listener = new Listener();
		grade = new ArrayList<TextView>();
		linearLayout = new LinearLayout(activity);
		// Both rows fill the same 450dp width: ten 45dp cells in the first row and five 90dp cells
		// in the second.
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(dip2px(450), LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		/* 剧情评分 */
		plotScore = new TextView(activity);
		plotScore.setText( R.string.contentping);
		/* 剧情评分具体数值 */
		plotScoreList = new LinearLayout(activity);
		plotScoreList.setLayoutParams(new LinearLayout.LayoutParams(dip2px(450), LinearLayout.LayoutParams.WRAP_CONTENT));
		plotScoreList.setOrientation(LinearLayout.HORIZONTAL);
		/* 分割线 */
		line = new View(activity);
		line.setLayoutParams(new LinearLayout.LayoutParams(dip2px(450), 1));
		line.setBackgroundResource(R.drawable.line);
		/* 立体评分 */
		dimensional = new TextView(activity);
		dimensional.setText( R.string.cubenow);
		/* 立体评分具体数值 */
		dimensionalList = new LinearLayout(activity);
		dimensionalList.setLayoutParams(new LinearLayout.LayoutParams(dip2px(450), LinearLayout.LayoutParams.WRAP_CONTENT));
		dimensionalList.setOrientation(LinearLayout.HORIZONTAL);
		// Cells 0 to 9 form the first row with texts 1 to 10, cells 10 to 14 the second with texts
		// 1 to 5; each cell's id is its index in grade, which Listener relies on.
		for (int i = 0; i < 15; i++) {
			TextView textView = new TextView(activity);
			textView.setGravity(Gravity.CENTER);
			textView.setId(i);
			textView.setOnClickListener(listener);
			grade.add(textView);
			// Cell 5 shows 6 and cell 12 shows 12 - 9 = 3, the default ping and liti.
			if (i == 5 || i == 12)
				textView.setBackgroundColor(Color.parseColor("#FF7B00"));
			if (i < 10) {
				// 剧情评分
				textView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(45), dip2px(35)));
				textView.setText(""+(i+1));
				plotScoreList.addView(textView);
			} else {
				// 立体评分
				textView.setLayoutParams(new LinearLayout.LayoutParams(dip2px(90), dip2px(35)));
				textView.setText(""+(i-9));
				dimensionalList.addView(textView);
			}
		}
		linearLayout.addView(plotScore);
		linearLayout.addView(plotScoreList);
		linearLayout.addView(line);
		linearLayout.addView(dimensional);
		linearLayout.addView(dimensionalList);
	}
	
	private void initHandler(){
		// Created on the thread that calls grade, so the alerts for the worker's messages show on
		// that thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case IDatas.Messages.PINGFENS:
					AlertBuilder.alert(activity, R.string.pingfens);
					break;
				case IDatas.Messages.PINGFENF:
					AlertBuilder.alert(activity, R.string.pingfenf);
					break;
				}
			}
		};
	}
	
	/** 根据手机的分辨率从 dp 转成 px(像素) */
	private int dip2px(float dipValue) {
		// Rounds to the nearest pixel: 45dp at density 1.5 gives 67.5, plus 0.5 is 68 after the
		// cast.
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
	private class Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Id 7 clears cells 0 to 9, sets ping to 7 + 1 = "8" and highlights cell 7; id 13
			// clears cells 10 to 14 and sets liti to 13 - 9 = "4".
			int id = v.getId();
			if (id < 10) {// 剧情评分
				for (int i = 0; i < 10; i++) 
					grade.get(i).setBackgroundColor(Color.parseColor("#00ffffff"));
				ping = id + 1 + "";
			} else if (id >= 10) {//立体评分
				for (int i = 10; i < 15; i++)
					grade.get(i).setBackgroundColor(Color.parseColor("#00ffffff"));
				liti = id - 9 + "";
			}
			grade.get(id).setBackgroundColor(Color.parseColor("#FF7B00"));
		}
		
	}

}
