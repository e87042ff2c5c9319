/*
 * Shows the detail page for one video inside an existing activity, using views the activity
 * already holds. The constructor binds those views and builds a Handler, then a worker thread
 * fetches the item's JSON and reports back only through Handler messages: SHOWPD, UPDATEUI (sent
 * from inside the fetch), DISMPD, then NETDATASUCCESS or NETDATAFAILURE. Cancelling the progress
 * dialog sets isHandClose, which makes a later successful fetch count as failed and skip the
 * success update. Clicks on the quality, download, save, rating, more and comment views all go
 * through one listener. Poster images arrive through a cache callback that stores the bitmap in
 * bmp and posts UpdateBitmap.
 */
package com.renbevia.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.player.R;
import com.player.play.PlayAction;
import com.renbevia.activity.LoginAct;
import com.renbevia.activity.Main;
import com.renbevia.activity.Stereoscopic;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.BitmapCache;
import com.renbevia.tools.GetJson;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.SdcardHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 详细信息页面
 * 
 */
public class ContentPage{
	private Activity activity;
	/**
	 * One listener instance handles every clickable view and tells them apart by view id.
	 */
	private SimpleListener simpleListener = new SimpleListener();
	private RelativeLayout layout_content;
	private RatingBox mRating, mRating3d;
	private OnCompletionListener mListener;

	/**
	 * Stays "103" only when info is null; with a non-null info lacking both "id" and "mid" it
	 * becomes null.
	 */
	private String mid = "103";
	private String mark = "video";
	/**
	 * Holds the fetched JSON; every read uses row 0.
	 */
	private GetJson getjson = new GetJson();

	private RelativeLayout iv_detalsplaybtn;
	private RelativeLayout iv_detalsplaybtn_high;
	private RelativeLayout iv_detalsplaybtn_low;

	private RelativeLayout iv_detalsplaybtn_download;
	private RelativeLayout iv_detalsplaybtn_collect;

	private RelativeLayout layout_detail_rating_box;
	
	private Button btn_content_comment;

	private HashMap<String, String> info = null;
	
	private ImageView iv_details;
	
	private TextView tv_detailsvideoyear;//视频的年份
	private TextView tv_detailsvideoarea;//视频的地区
	private TextView tv_detailsvideokind;//视频的种类
	private TextView tv_detailsvideotimes;//视频的播放次数
	private TextView tv_detailsdirector;//导演
	private TextView tv_detailsplayactor;//主演
	private TextView tv_detailssynopsis;//简介
	private TextView tv_detailsmore;//更多详情
	
	private RelativeLayout.LayoutParams mRatingparams;
	private RelativeLayout.LayoutParams mRating3dparams;
	
	/**
	 * Message codes for the Handler; each code picks one branch of handleMessage.
	 */
	private static final int NETDATASUCCESS = 1;
	private static final int NETDATAFAILURE = 2;
	private static final int UPDATEUI = 3;
	private static final int SHOWPD = -1;
	private static final int DISMPD = -2;
	private ProgressDialog pd;
	
	private BannerControll banner;
	
	/**
	 * Stays null until the worker thread finishes the fetch; it is written before NETDATASUCCESS
	 * is sent, so initTop sees the final value.
	 */
	public volatile Boolean isGetNetData;
	private static final int UpdateBitmap = 200;//详情图片的更新
	/**
	 * Written by the image-loading callback and read by the Handler when it handles UpdateBitmap.
	 */
	private Bitmap bmp = null;
	private Handler handler;//更新UI线程，绘制图片
	private BitmapCache.IBitmapCacheCallback cb;//回调函数的实现
	
	/**
	 * Set only by the progress dialog's cancel listener and read once by the worker thread after
	 * the fetch.
	 */
	private boolean isHandClose = false;//判断网络获取的线程是否手动关掉了
	
	private MovieGrade movieGrade;


	/**
	 * Uses "video" as the mark.
	 */
	public ContentPage(Activity activity,
			HashMap<String, String> info, OnCompletionListener listener) {
		this(activity, "video", info, listener);
	}

	/**
	 * The id is read from "id" first and falls back to "mid" when that key is absent.
	 */
	public ContentPage(Activity activity, String mark, HashMap<String, String> info, OnCompletionListener listener) {
		if (info != null) {
			this.info = info;
			mid = info.get("id");
			PrintUtils.print("================="+mid);
			if(mid==null){
				mid=info.get("mid");
			}
		}
		mListener = listener;
		this.activity = activity;
		this.mark = mark;
		// init must run before the thread starts, because the thread sends messages through the
		// handler that init creates.
		init();
		
		//父界面初始化并且显示之后，进行新线程加载网络数据
		new Thread(new Runnable() {	
			public void run() {
				handler.sendEmptyMessage(SHOWPD);
				isGetNetData = getContentData();
				handler.sendEmptyMessage(DISMPD);
				if (isGetNetData) {
					// The fetch itself cannot be stopped, so after a cancel its result is dropped
					// here. UPDATEUI has already been queued, but NETDATASUCCESS and the listener
					// are not.
					if(isHandClose){
						isGetNetData = false;
					}else{
						handler.sendEmptyMessage(NETDATASUCCESS);	
						// Runs on the worker thread, right after NETDATASUCCESS is queued, so it
						// can run before the Handler has shown the content.
						if(mListener!=null){
							mListener.onCompletion();
						}
					}
				} else {
					handler.sendEmptyMessage(NETDATAFAILURE);
				}
			}
		}).start();
	}
	
	/**
	 * Every findViewById below needs the activity's current layout to contain that id; a missing
	 * one leaves a null field that fails at the setOnClickListener calls.
	 */
	private void init() {
		movieGrade = new MovieGrade(activity);
		layout_content = (RelativeLayout)activity.findViewById(R.id.layout_content);
		
		iv_detalsplaybtn = (RelativeLayout)activity.findViewById(R.id.iv_detalsplaybtn);
        iv_detalsplaybtn_high = (RelativeLayout)activity.findViewById(R.id.iv_detalsplaybtn_high);
        iv_detalsplaybtn_low = (RelativeLayout)activity.findViewById(R.id.iv_detalsplaybtn_low);
        iv_detalsplaybtn_download = (RelativeLayout)activity.findViewById(R.id.iv_detalsplaybtn_download);
        iv_detalsplaybtn_collect = (RelativeLayout)activity.findViewById(R.id.iv_detalsplaybtn_collect);
		iv_details = (ImageView)activity.findViewById(R.id.iv_details);		
        tv_detailsvideoyear = (TextView)activity.findViewById(R.id.tv_detailsvideoyear);
        tv_detailsvideoarea = (TextView)activity.findViewById(R.id.tv_detailsvideoarea);
        tv_detailsvideokind = (TextView)activity.findViewById(R.id.tv_detailsvideokind);
        tv_detailsvideotimes = (TextView)activity.findViewById(R.id.tv_detailsvideotimes);
        tv_detailsdirector = (TextView)activity.findViewById(R.id.tv_detailsdirector);
        tv_detailsplayactor = (TextView)activity.findViewById(R.id.tv_detailsplayactor);
        tv_detailssynopsis = (TextView)activity.findViewById(R.id.tv_detailssynopsis);
        tv_detailsmore=(TextView)activity.findViewById(R.id.tv_moredetails);

		layout_detail_rating_box = (RelativeLayout)activity.findViewById(R.id.layout_detail_rating_box);
		
btn_content_comment= (Button) activity.findViewById(R.id.btn_content_comment);
        
        iv_detalsplaybtn.setOnClickListener(simpleListener);
        iv_detalsplaybtn_high.setOnClickListener(simpleListener);
        iv_detalsplaybtn_low.setOnClickListener(simpleListener);
        iv_detalsplaybtn_download.setOnClickListener(simpleListener);
        iv_detalsplaybtn_collect.setOnClickListener(simpleListener);
        layout_detail_rating_box.setOnClickListener(simpleListener);
        btn_content_comment.setOnClickListener(simpleListener);
        tv_detailssynopsis.setOnClickListener(simpleListener);
        tv_detailsmore.setOnClickListener(simpleListener);

		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		// The two rating boxes share one container: this one is aligned to its top and the 3D one
		// to its bottom.
		mRating = new RatingBox(activity.getApplicationContext(),
		        activity.getString(R.string.ratingnow), 10);
		mRatingparams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRatingparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRating.setLayoutParams(mRatingparams);
		mRating.setGravity(Gravity.BOTTOM);
		// Text size scales with screen density, e.g. 13 × 2.0 = 26 on a density-2.0 display.
		mRating.SetTextSize(13 * metric.density);

		mRating3d = new RatingBox(activity.getApplicationContext(),
		        activity.getString(R.string.cubenow), 5);
		mRating3dparams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mRating3dparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mRating3d.setLayoutParams(mRating3dparams);
		mRating3d.SetTextSize(13 * metric.density);
		mRating3d.setGravity(Gravity.BOTTOM);

		// Placeholder shown until the poster bitmap arrives through the callback.
		iv_details.setBackgroundResource(R.drawable.movie_icon);
		//图片下载之后的回调函数实现
		cb = new thisCallback();
		//实现更新UI，及绘制图片
		handler = new Handler() {

			// The Handler belongs to the thread that built the object, so constructing ContentPage
			// on the UI thread keeps all these view updates on it.
			public void handleMessage(Message msg) {
				switch (msg.what) {				
				case DISMPD:
					if(pd!=null){
					pd.dismiss();
					}
					break;
				case SHOWPD:
					// A new dialog is made on each SHOWPD; cancelling it closes it and marks the
					// fetch as abandoned.
					pd = new ProgressDialog(activity);
					pd.setTitle(R.string.title);
					pd.setMessage(activity.getResources().getString(R.string.getingNetData));
					pd.show();
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							isHandClose = true;
							if(pd!=null){
								pd.dismiss();	
							}
						}
					});
					
					break;
				case NETDATASUCCESS:
			        //展示控件
					layout_content.setVisibility(View.VISIBLE);
					//设置各清晰度是否可播放
					setColorForGZD(getjson.getStr(0, "address").split("\\|"));
					setScore();
				    //初始化顶部标题栏
			        initTop();	
					break;
				case NETDATAFAILURE:
					// Three empty entries grey out and disable all three quality buttons.
					setColorForGZD(new String[]{"","",""});
					AlertBuilder.alert(activity, R.string.nodatainser);
					break;
				case UPDATEUI:
					updateUi();
					break;		
				case UpdateBitmap:
					PrintUtils.print("======"+String.valueOf(bmp));
					//更改背景图
					BitmapDrawable  bd = new BitmapDrawable(activity.getResources(),bmp);
					iv_details.setBackgroundDrawable(bd);
					break;
				}
	
			}
		};
	}
	
	
	/**
	 * The banner is cleared and rebuilt from scratch: icon, then the item name or a "no data"
	 * text, then the end marker.
	 */
	private void initTop() {
		banner = (BannerControll)activity.findViewById(R.id.banner_controll_content);
		banner.setIcon(R.drawable.dockbar_ico_top);
    	banner.setTextSize(18);
    	banner.clean();
    	banner.addIcon();
    	if(isGetNetData){
    		banner.addItem(getjson.getStr(0, "name"));
    	}else{
    		banner.addItem(activity.getString(R.string.nodata));
    	}
			banner.addEndl();	
	}

	/**
	 * Builds a URL such as API_ROOT_PATH + "mod=info&mid=103&mark=video" and loads it into
	 * getjson.
	 */
	private Boolean getContentData() {
		String path = IDatas.WebService.API_ROOT_PATH+"mod=info&mid="+mid+"&mark="+mark;
		PrintUtils.print("------------------"+path);
		Boolean b;
		if(getjson.getNetData(path)){
		PrintUtils.print("详细信息页面获取到的数据："+ info);
					// The poster URL comes from the caller's info map, not from the fetched JSON.
					if(info!=null){
						String url = IDatas.WebService.PIC_PATH+info.get("picaddr");		
						BitmapCache.bitmapCache.loadBitmap(url, cb);
					}
						// Queued before DISMPD and NETDATASUCCESS, so the Handler fills the text
						// fields before the layout is made visible.
						handler.sendEmptyMessage(UPDATEUI);
					b = true;
				} else {
					PrintUtils.print("获取数据失败");
					 b = false;
				}
			
			return b;
		}
		
		/**
		 * Director, actors, synopsis, area and kind come from fetched row 0. Play count and year
		 * come from info; without info the literal words "playtimes" and "year" are appended.
		 */
		public void updateUi() {
			if(getjson!=null){
			tv_detailsdirector.setText(activity.getString(R.string.director)+getjson.getStr(0,"director"));
			tv_detailsplayactor.setText(activity.getString(R.string.playactor)+getjson.getStr(0,"playactor"));
			tv_detailssynopsis.setText(activity.getString(R.string.synopsis)+getjson.getStr(0,"synopsis"));
			tv_detailsvideoarea.setText(activity.getString(R.string.area)+getjson.getStr(0, "area"));
			tv_detailsvideokind.setText(activity.getString(R.string.kind)+getjson.getStr(0, "kind"));
			}
			if(info!=null){
			tv_detailsvideotimes.setText(activity.getString(R.string.playtimes)+info.get("playtimes"));
			tv_detailsvideoyear.setText(activity.getString(R.string.year)+info.get("year"));
			}else{
			tv_detailsvideotimes.setText(activity.getString(R.string.playtimes)+"playtimes");
			tv_detailsvideoyear.setText(activity.getString(R.string.year)+"year");
			}
		}
		
		/**
		 * Both ratings are parsed only when "moviecuble" is present; otherwise the defaults 6.0
		 * and 3.0 are used.
		 */
		public void setScore() {
			if(info!=null&&info.get("moviecuble")!=null){
				mRating3d.SetValue(Float.parseFloat(info.get("moviecuble")));
				mRating.SetValue(Float.parseFloat(info.get("moviegrade")));
			}else{
				//没有评分数据时使用默认值
				mRating.SetValue(6.0f);
				mRating3d.SetValue(3.0f);
			}
			// Removing the children first lets repeated calls re-add the same two boxes, because
			// addView throws for a view that already has a parent.
			layout_detail_rating_box.removeAllViews();
			layout_detail_rating_box.addView(mRating);
			layout_detail_rating_box.addView(mRating3d);
		}
	
	/**
	 * Only VISIBLE, GONE and INVISIBLE are applied; any other value leaves the layout unchanged.
	 */
	public void setVisibility(int isvisible)
	{
		if(isvisible==View.VISIBLE)
		{
			layout_content.setVisibility(View.VISIBLE);
		}else if(isvisible == View.GONE)
		{
			layout_content.setVisibility(View.GONE);
		}
		else if(isvisible == View.INVISIBLE)
		{
			layout_content.setVisibility(View.INVISIBLE);
		}
	}
    public int getVisibility()
    {
            // Reports GONE when the content layout was not found.
            return layout_content==null?View.GONE:layout_content.getVisibility();
    }

	//按高清、标清、流畅的地址是否存在，设置文字颜色和按钮是否可点击
	private void setColorForGZD(String[] list) {
		try{
			TextView tv_definition_high = (TextView)activity.findViewById(R.id.tv_definition_high);
			TextView tv_definition_normal = (TextView)activity.findViewById(R.id.tv_definition_normal);
			TextView tv_definition_low = (TextView)activity.findViewById(R.id.tv_definition_low);
			TextView[] tv_definition = {tv_definition_high, tv_definition_normal, tv_definition_low};
			RelativeLayout[] tv_play = {iv_detalsplaybtn_high, iv_detalsplaybtn, iv_detalsplaybtn_low};
			// split drops trailing empty entries, so a list shorter than three lacks those qualities.
			for(int i=0;i<3;i++){
				if(i<list.length&&!"".equals(list[i])&&!"NULL".equals(list[i])&&list[i]!=null){
					tv_definition[i].setTextColor(Color.argb(255, 255, 255, 255));
					tv_play[i].setClickable(true);
				}else{
					tv_definition[i].setTextColor(Color.argb(255, 110, 110, 110));
					tv_play[i].setClickable(false);
				}
			}
		}catch(Exception e){
		}
	}

	/**
	 * Called at most once, on the worker thread, after a fetch that succeeded and was not
	 * cancelled.
	 */
	public interface OnCompletionListener {
		void onCompletion();// 接口定义
	}
	
	/**
	 * The quality indices 0, 1 and 2 passed to play match the order used by setColorForGZD.
	 */
	class SimpleListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_detalsplaybtn_high:
				PrintUtils.print("点击高清");
				play(0);
				break;
			case R.id.iv_detalsplaybtn:
				PrintUtils.print("点击标清");
				play(1);
				break;
			case R.id.iv_detalsplaybtn_low:
				PrintUtils.print("点击流畅");
				play(2);
				break;
			case R.id.iv_detalsplaybtn_download:
				PrintUtils.print("点击下载");
				if(info!=null)
					showDownload(info, LoginAct.isLogin());
				break;
			case R.id.iv_detalsplaybtn_collect:
				PrintUtils.print("点击收藏");
				if(info!=null){
					// Saving uses the first address entry that is there (leading empty entries are
					// cut off), whichever qualities are available.
					String path = IDatas.WebService.DUMMY_VIDEO_PATH+info.get("address").replaceFirst("^\\|+", "").split("\\|")[0];
					boolean isSuccess = HistoryTool.addItem(false,
							info.get("name"), info.get("size"), " ",
							info.get("timeall"),path,
							info.get("caption"), info.get("captionen"),
							Calendar.getInstance().getTime().toLocaleString(),
							"net",mark, info.get("id"));
					String showMsg = activity.getResources().getString(R.string.videoStoreFailure);
					if(isSuccess){
						showMsg = activity.getResources().getString(R.string.videoStoreSuccess);
					}
					Toast.makeText(activity.getBaseContext(), showMsg, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.layout_detail_rating_box:
				PrintUtils.print("点击评分");
				// Rates the item identified by mid and mark.
				movieGrade.grade(mid, mark);
				break;
			case R.id.tv_moredetails:
				{
					PrintUtils.print("点击更多");
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// Opens WEB_DETAILS followed by mid in whatever app handles ACTION_VIEW for
					// that URI.
					Uri content_url = Uri.parse(IDatas.WebService.WEB_DETAILS+mid);
					intent.setData(content_url);
					activity.startActivity(intent);
					break;
				}
			case R.id.btn_content_comment:
				{
					PrintUtils.print("点击评论");
					// The comment screen receives [mid, mark], either directly or passed through
					// the login flow.
					ArrayList<String> list = new ArrayList<String>();
					list.add(mid);
					list.add(mark);
					if(LoginAct.isLogin()){
						Intent intent = new Intent();
						intent.putExtra("object", list);
						intent.setClass(activity, Stereoscopic.class);
						activity.startActivity(intent);
					}else{
						//未登录时先登录，再进入评论页面
						LoginAct.login(activity, Stereoscopic.class, true, list);
					}
					break;
				}
			default:
				break;
			}
	}
	}
		
		/**
		 * The path prefix is swapped from DUMMY_VIDEO_PATH to VIDEO_PATH first. Then the first
		 * non-empty entry is taken in the order high, normal, low. For example, "||c.mp4" splits
		 * into ["","","c.mp4"] and picks "c.mp4". If all three are empty, an error toast is shown
		 * and nothing is downloaded.
		 */
		private void showDownload(HashMap<String, String> info,boolean hasLogined){
			String url = info.get("address");
			url=url.replace(IDatas.WebService.DUMMY_VIDEO_PATH, IDatas.WebService.VIDEO_PATH);
			PrintUtils.print("Download URL = " + url);
			// split drops trailing empty entries, so an entry past the end counts as empty.
			String[] address = url.split("\\|");
			if (address.length>0&&!"".equals(address[0])) {
				url=address[0];
			}else if(address.length>1&&!"".equals(address[1])) {
				url=address[1];
			}else if(address.length>2&&!"".equals(address[2])) {
				url=address[2];
			}else{
				Toast.makeText(activity, R.string.downloaderror,
						Toast.LENGTH_LONG).show();
				return;
			}
			if(!url.startsWith("http://")){
				url=IDatas.WebService.VIDEO_PATH+url;
			}
			((Main)activity).initDownload(url,info,hasLogined);//启动下载
			if (!hasLogined) {
				Toast.makeText(activity, R.string.downloadlogintip,
						Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * which selects the quality entry (0 high, 1 normal, 2 low) from the "|"-separated address
		 * list.
		 */
		private void play(int which) {
			if(info!=null){
				String path = IDatas.WebService.DUMMY_VIDEO_PATH+info.get("address").split("\\|")[which]; 
				// A history entry is added only when none is found for this exact path, so
				// replaying the same quality does not add a second one.
				if (HistoryTool.findItem(path, true) == null) {
					HistoryTool.addItem(true,
								info.get("name"), info.get("size"), " ",
								info.get("timeall"),path,
								info.get("caption"), info.get("captionen"),
								Calendar.getInstance().getTime().toLocaleString(),
								"net",mark, info.get("id"));
					}
			}
			String address[] = getjson.getStr(0, "address").split("\\|");
					String url=IDatas.WebService.DUMMY_VIDEO_PATH+address[which];
					List<HashMap<String , String>> videoInfo = new ArrayList<HashMap<String , String>>();
					// The single-item list handed to the player is fetched row 0 with id, path and
					// kind overwritten, and playback starts at position 0.
					HashMap<String , String> hm = getjson.getItem(0);
					hm.put("id", mid);
					hm.put("path", url);
					hm.put("kind", mark);
					videoInfo.add(hm);
					Intent intent = new Intent();
					intent.putExtra("videoInfo", (Serializable)videoInfo);
					intent.putExtra("position",0);
					intent.putExtra("isFromNet", true);
					intent.setClass(activity, PlayAction.class);
					activity.startActivity(intent);
				}
		
		/**
		 * Every method ignores the dummy argument and builds the poster URL from info's "picaddr",
		 * so there is one poster per page.
		 */
		private class thisCallback implements BitmapCache.IBitmapCacheCallback{
			@Override
			public synchronized String getURLByDummy(String dummy) {
				String url = IDatas.WebService.PIC_PATH+info.get("picaddr");	
				return url;
			}
			@Override
			public String getLocalPathnameByDummy(String dummy) {
				String url = getURLByDummy(dummy);
				// The cached file name is the temp name for the URL followed by "noshadow.jpg".
				String pic_path = SdcardHelper.GetTmpPicName(url)+"noshadow.jpg";
				return pic_path;
			}
			@Override
			public int loadEvent(Bitmap bmp, String dummy, int id, int event) {
				PrintUtils.print("=====获取数据ing=====");
				// The bitmap is posted either when event equals 20 or when bit 0x1000 is set.
				// Since 20 & 0x1000 is 0, one event never posts twice.
				if(event == 20){
				ContentPage.this.bmp=bmp;
				PrintUtils.print("=====获取到了数据=====");
				handler.sendEmptyMessage(UpdateBitmap);
				}
				if((event & 0x1000) > 0){
					ContentPage.this.bmp=bmp;
					PrintUtils.print("=====获取到了数据=====");
					handler.sendEmptyMessage(UpdateBitmap);
				}
				return 0;
			}
			@Override
			public Bitmap processBitmap(Bitmap bmp, int event) {
				ContentPage.this.bmp=bmp;
				return bmp;
			}

			};
}
