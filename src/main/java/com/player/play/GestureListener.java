/*
 * Turns touch gestures on the video screen into player actions. Vertical drags in the right strip
 * set the music-stream volume and drags in the left strip set brightness, both measured from the
 * values captured in onDown. A long press in the middle opens a menu for the subtitle delay or for
 * picking a local .srt file through a small folder browser. A chosen file is recorded per video in
 * the t_load_srt table. A subtitle search-result list can download a file on a background thread
 * and reports back through the Handler built in the constructor.
 */
package com.player.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.player.R;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;

import java.io.File;
import java.util.ArrayList;

class GestureListener extends GestureDetector.SimpleOnGestureListener{
	private AudioManager audioManager;
	private int maxVoice;
	private Context context;
	Handler handler;
	//handle screen/Voice
	private float brightnessChanged,brightnessNow;
	/**
	 * These start values are replaced in the constructor. A drag counts as brightness when both
	 * its points have x at or below lightStart, and as volume when both are at or above
	 * voiceStart. Long presses only act strictly between the two.
	 */
	private int voiceStart=430,lightStart=80;
	private int nowVoice;
	
	private final PlayAction playAction;
	public  boolean isListOpened;//set while a list is shown; disables the volume gesture
	private Window window;
	
	/**
	 * y1 minus y2 of the current scroll, so an upward drag is positive.
	 */
	private int dragDistance;
	// Delay text that Integer.valueOf reads: an optional sign and at most nine digits.
	private static final String DELAY_NUMBER="[-+]?\\d{1,9}";
	/**
	 * Brightness level that onScroll keeps within 0.1 to 1. onDown reads it as the starting point
	 * of each drag.
	 */
	private Value<Float> setup_brightness=Value.newValue("setup_brightness", 0.8f);
	/**
	 * In showLoadSub a checked box stores 1. In the message-71 dialog a checked box stores 0, and
	 * that box starts checked when the value is 0.
	 */
	private Value<Integer> toLoad=Value.newValue("toLoad", 1);
	public String videoPath;
	public String videoName;
	private Dialog dialogaddsub;
	/**
	 * names, addtimes and urls are read by the same list position: names and addtimes in the
	 * result rows, urls in ListListener. The index must be valid in all three.
	 */
	private ArrayList<String> names;//sub names
	private ArrayList<String> addtimes;//sub Uploaded
	private ArrayList<String> urls;
	private int delay;
	private EditText et_subtitle;
	private Button btn_broswersub;
	private ListView lv_subtitle;
	private ListListener listener;//for btn_load
	private BaseAdapter adapter;
	private SQLiteDatabase db=DateBase.getDb();
	/**
	 * Folder shown by the subtitle browser. It starts as the storage root with a trailing
	 * separator.
	 */
	private String path;//path now
	private LinearLayout previous_path;
	/**
	 * Entries before FileBrowserHelper.videoPosition are treated as folders, and the rest as
	 * selectable files.
	 */
	private ArrayList<String> filenames;//filenames in path

	
	//times of the last changes, used to refresh the UI
	long lastVolumeTime=System.currentTimeMillis()-4000;
	/**
	 * Only lastVolumeTime and lastBrightnessTime are updated in this class, each time a drag
	 * changes its value.
	 */
	long lastBrightnessTime=System.currentTimeMillis()-4000;
	long lastMenushowTime=System.currentTimeMillis()-4000;
	
	/**
	 * The Handler is bound to the looper of the thread that runs this constructor. The download
	 * thread in ListListener posts codes 73 and 74 to it, so its toasts are shown on that thread.
	 */
	public GestureListener(Context cxt,Window window,PlayAction playAction ){
		this.playAction=playAction;
		this.context=cxt;
		this.window=window;
		
		audioManager=playAction.audioManager;
		maxVoice=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With a display 1080 px wide, voiceStart becomes 840. The volume strip is then x 840 to
		// 1080, the brightness strip 0 to 120, and long presses act between them.
		int showWidth=((Activity)context).getWindow().getWindowManager().getDefaultDisplay().getWidth();
		lightStart=120;
		voiceStart=showWidth-240;
		// Code 8 shows an alert. Code 71 shows a dialog with an auto-search checkbox, code 72
		// opens the search-result list, and codes 73 and 74 show toasts.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8:
				    AlertBuilder.alert(context, R.string.noplaying);
					break;
				case 71:
					AlertDialog.Builder ab=new AlertDialog.Builder(context);
					ab.setTitle(R.string.nosrtsearched).setIcon(R.drawable.icon)
					.setPositiveButton(R.string.sure, null);
					CheckBox checkBox=new CheckBox(context);
				    checkBox.setText(R.string.toautosearchsub);
				    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								toLoad.set(0);
							}else {
								toLoad.set(1);
							}
						}
				    });
					if (toLoad.get().intValue()==0) {
						checkBox.setChecked(true);
					}
				    // Any exception from creating or showing the dialog is swallowed, and no
				    // dialog appears.
				    try {
				    	ab.setView(checkBox).create().show();
					} catch (Exception e) {
					}
					
					break;
				case 72:
					showLoadSub();
					break;
				case 73:
					Toast.makeText(context, R.string.autoloadfailure, Toast.LENGTH_LONG).show();
					break;
				case 74:
					// After the two toasts, control falls through into default, which does
					// nothing.
					Toast.makeText(context, R.string.nowloadsub, Toast.LENGTH_LONG).show();
					Toast.makeText(context, R.string.loadingsub, Toast.LENGTH_LONG).show();
				default:
					break;
				}
			};
		};
	}
	/**
	 * Builds and shows a dialog listing names, with the checkbox tied to toLoad. All row load
	 * buttons share one ListListener, created on first use, and the button's tag tells it which
	 * row was pressed.
	 */
	private void showLoadSub(){
		if (listener==null) {
			listener=new ListListener();
		}
		LayoutInflater inflater=LayoutInflater.from(context);
        View view=inflater.inflate(R.layout.loadsubtitles, null);
        CheckBox checkBox=(CheckBox) view.findViewById(R.id.cb_load_subtitles);
        Button btn_cancel_sublayout=(Button) view.findViewById(R.id.btn_cancel_sublayout);
        btn_cancel_sublayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogaddsub!=null) {
					try {
						dialogaddsub.dismiss();
					} catch (Exception e) {
					}
					
				}
				
			}
		});
        if (toLoad.get().intValue()==1) {
           checkBox.setChecked(true);
		}else {
			checkBox.setChecked(false);
		}
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					toLoad.set(1);
				}else {
					toLoad.set(0);
				}
				
			}
		});
        
        ListView listView=(ListView) view.findViewById(R.id.lv_load_subtitles);
        listView.setAdapter(new BaseAdapter(){

			@Override
			public int getCount() {
				
				return names.size();
			}

			@Override
			public Object getItem(int position) {
				
				return names.get(position);
			}

			@Override
			public long getItemId(int position) {
				
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a new row on every call and does not reuse convertView.
				View views=inflater.inflate(R.layout.load_subtitles_item, null);
				ImageView imageView=(ImageView) views.findViewById(R.id.lv_icon);
				TextView tv_name=(TextView) views.findViewById(R.id.tv_name);
				TextView tv_match=(TextView) views.findViewById(R.id.tv_match);
				Button btn_load=(Button) views.findViewById(R.id.btn_load);
				
				imageView.setBackgroundResource(R.drawable.srt_icon);
				Resources res=context.getResources();
				
				String tmpname=names.get(position);
				// Names over 15 characters become their first 12 plus "...". A 20-character name
				// is shown as 15 characters.
				if(tmpname!=null && tmpname.length()>15){
					tmpname=tmpname.substring(0, 12)+"...";
				}
				
				tv_name.setText(res.getString(R.string.subname)+tmpname);
				tv_match.setText(res.getString(R.string.srtaddtime)+addtimes.get(position));
				
				// ListListener turns this tag back into an index with
				// Integer.valueOf(tag.toString()).
				btn_load.setTag(position);
				btn_load.setOnClickListener(listener);
				// Keeps the button from taking focus away from the list row.
				btn_load.setFocusable(false);
				return views;
			}
        	
        });
        // Each call replaces the stored dialog. The cancel button and ListListener dismiss
        // whichever dialog was stored last.
        dialogaddsub=new Dialog(context);
        dialogaddsub.setTitle(R.string.searchresult);
        dialogaddsub.setCancelable(true);
        dialogaddsub.setContentView(view);
        try {
        	dialogaddsub.show();
		} catch (Exception e) {
		}
        
        
        	
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}

	/**
	 * Snapshots volume and brightness at touch-down, because onScroll adds the total drag to these
	 * values and not step by step. Brightness below 0.1 starts at 0.1.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		nowVoice=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		brightnessNow=setup_brightness.get();
		if (brightnessNow<0.1) {
			brightnessNow=0.1f;
		}
		return super.onDown(e);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return super.onFling(e1, e2, velocityX, velocityY);
	}

	
	/**
	 * Does nothing while the player is locked, outside the middle strip, or when
	 * playAction.isFromNet is set. Menu item 0 edits the subtitle delay and item 1 opens
	 * addSubTitle.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		super.onLongPress(e);
		if (playAction.isLocked) {
			return;
		}
		int x=(int)e.getX();
		if (x>lightStart && x<voiceStart ) {
			if (playAction.isFromNet) {
				return;
			}
			AlertDialog.Builder ab=new AlertDialog.Builder(context);
			ab.setTitle(R.string.textSetup).setIcon(R.drawable.icon);
			ab.setItems(R.array.settextinplay, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
				        View views=LayoutInflater.from(context).inflate(R.layout.settextdelay, null);
						ImageButton btn_mulus=(ImageButton) views.findViewById(R.id.btn_mulus);
						ImageButton btn_plus=(ImageButton) views.findViewById(R.id.btn_plus);
						final EditText et_delay=(EditText) views.findViewById(R.id.et_delay);
						// The field starts from the player's current delay. The buttons step from
						// whatever text the field holds at the time.
						delay=playAction.delay;
						et_delay.setText(delay+"");
						
						
						btn_mulus.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String tempStr=et_delay.getText().toString();
								// An empty or non-numeric field counts as 0. Each press moves the delay
								// by 500.
								if (tempStr==null|| !tempStr.trim().matches(DELAY_NUMBER)) {
									tempStr="0";
								}
								int temp = Integer.valueOf(tempStr.trim());
								delay=temp-500;
								et_delay.setText(delay+"");
							}
						});
						btn_plus.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String tempStr=et_delay.getText().toString();
								if (tempStr==null|| !tempStr.trim().matches(DELAY_NUMBER)) {
									tempStr="0";
								}
								int temp = Integer.valueOf(tempStr.trim());
								delay=temp+500;
								et_delay.setText(delay+"");
							}
						});
						AlertDialog.Builder adb=new AlertDialog.Builder(context);
						adb.setTitle(R.string.setdelayloc).setIcon(R.drawable.icon);
						adb.setView(views);
						adb.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The edited delay only reaches playAction when OK is pressed.
								// Cancel leaves the old value. A typed number wins over the last
								// button step; non-numeric text keeps that step's value.
								String tempStr=et_delay.getText().toString().trim();
								playAction.delay=tempStr.matches(DELAY_NUMBER)?Integer.valueOf(tempStr):delay;
								
							}
						});
						adb.setNegativeButton(R.string.cancel, null).create().show();
						break;
					case 1:
						addSubTitle();
						break;
					default:
						break;
					}
					
				}
				
			}).create().show();
			
		}
	}
	/**
	 * Shows a dialog with a path field and a browse button that fills the list through initData.
	 * On OK the path is trimmed and lowercased, and that lowercased form is the one checked for
	 * existence, loaded and stored.
	 */
	private void addSubTitle() {
		View view=LayoutInflater.from(context).inflate(R.layout.addsubtitle, null);
		et_subtitle=(EditText) view.findViewById(R.id.et_subtitle);
		btn_broswersub=(Button) view.findViewById(R.id.btn_broswersub);
		previous_path=(LinearLayout) view.findViewById(R.id.previous_path);
		lv_subtitle=(ListView) view.findViewById(R.id.lv_subtitle);
		
		btn_broswersub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrintUtils.print("broswer srt-------------");
				initData();
			}
		});
		AlertDialog.Builder adbs=new AlertDialog.Builder(context);
		adbs.setTitle(R.string.addsubtitle);
		adbs.setView(view);
		adbs.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String tmp= et_subtitle.getText().toString();
				if (tmp!=null && !tmp.trim().equals("")) {
					tmp=tmp.trim().toLowerCase();
					File file=new File(tmp);
					// The existence check comes before the suffix check, so a missing path gets
					// the not-found alert whatever its extension.
					if (!file.exists()) {
						AlertBuilder.alert(context, R.string.nosrtFoundInThePaht);
					}else if(tmp.endsWith(".srt")){
						playAction.subtitles=new Subtitles(tmp);
						if (playAction.subtitles.isLoadOK()) {
							Toast.makeText(context, R.string.loadingsub_ok, Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(context, R.string.loadingsub_failed, Toast.LENGTH_LONG).show();
						}
						// The row is written even when loading failed. Its key is videoPath and
						// videoName joined with no separator.
						insertSrt(videoPath+videoName, tmp);
					}else {
						AlertBuilder.alert(context, R.string.notsrt);
					}
				}
			}
		});
		adbs.setNegativeButton(R.string.cancel, null);
		adbs.create().show();
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (playAction.isLocked) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		int x1=(int)e1.getX();
		int y1=(int)e1.getY();
		int x2=(int)e2.getX();
		int y2=(int)e2.getY();
		
		// Both the drag's start and its current point must be in the right strip, and no list may
		// be open.
		if ( x1>=voiceStart && x2>=voiceStart && !isListOpened) {
			dragDistance=(y1-y2);
			// Volume is measured from the level captured in onDown, so the whole drag counts, not
			// the last step. Upward drags give a positive dragDistance. With maxVoice 15 and nowVoice 5, a
			// 160 px upward drag gives 5 + 0.5*15 = 12.5, truncated to 12.
			int changeVoice=(int) (nowVoice + dragDistance/320f*maxVoice) ;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, changeVoice, 0);
			lastVolumeTime=System.currentTimeMillis();
			playAction.updateUI();
			
		}else if ( x1<=lightStart && x2<=lightStart) {
			dragDistance=(y1-y2);
			// With brightnessNow 0.5, a 160 px upward drag gives 1.0. A 320 px downward drag gives
			// -0.5, which the next line clamps to 0.1.
			brightnessChanged=brightnessNow+(dragDistance/320f);
			//handle overflow
			brightnessChanged=Math.max(0.1f, Math.min(brightnessChanged, 1));
			setup_brightness.set(brightnessChanged);
			lastBrightnessTime=System.currentTimeMillis();
			playAction.updateUI();
			playAction.setAlpha();
			
		}
		
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		return super.onSingleTapUp(e);
	}

	/**
	 * Asks for confirmation, dismisses the result dialog and downloads the chosen row's URL on a
	 * new thread. Results go back through handler codes 74 and 73, while the subtitle fields of
	 * playAction are set from the download thread.
	 */
	final class ListListener implements View.OnClickListener{

		@Override
		public void onClick(final View v) {
			new AlertDialog.Builder(context)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.title)
			.setMessage(R.string.autoload)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialogaddsub!=null) {
						dialogaddsub.dismiss();
					}
					// The row index comes from the tag set in showLoadSub and selects the matching
					// URL.
					int id=Integer.valueOf(v.getTag().toString());
					final String url=urls.get(id);
					final String srtName=videoName+".srt";
					final String savePath=videoPath;
					new Thread(){
						public void run() {
							
							boolean downloaded= GetSrt.DownloadSrt(url, savePath, srtName);
							if (downloaded) {
								handler.sendEmptyMessage(74);
								String srtName1=videoName+".srt";
								String srtPath =Environment.getExternalStorageDirectory().getAbsolutePath()
								+File.separator+videoPath+File.separator+srtName1;
								// When videoPath is empty, the file sits directly under the
								// storage root, with no empty middle segment.
								if ("".equals(videoPath)) {
									srtPath =Environment.getExternalStorageDirectory().getAbsolutePath()
									+File.separator+srtName1;
								}
								PrintUtils.print("download ok---:"+srtPath);
								playAction.srtName=srtPath;
								playAction.subtitles=new Subtitles(srtPath);
							}else{
								handler.sendEmptyMessage(73);
							}
						};
					}.start();
					
				}
			}).setNegativeButton(R.string.cancel, null).create().show();
		}
		
	}
	
	
	/**
	 * Resets the browser to the storage root and lists it. With no card mounted, it returns before
	 * the adapter and click listeners are set.
	 */
	private void initData(){
		filenames=new ArrayList<String>();
		path=getSDCardPath();
		if ("NOSDCARD".equals(path)) {
			return;
		}
		filenames=FileBrowserHelper.getFileNamesByPath(path);
		PrintUtils.print("filenames:"+filenames);
		
		adapter=new ListViewAdapter(context);
		lv_subtitle.setAdapter(adapter);
		et_subtitle.setText(path);
		previous_path.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With root "/mnt/sd/" and path "/mnt/sd/Movies", the comparison fails and path
				// becomes "/mnt/sd". Then "/mnt/sd" plus the separator equals the root, so further
				// presses do nothing.
				if (!(path+File.separator).equals(getSDCardPath())) {
					path=path.substring(0, path.lastIndexOf(File.separator));
					openFolder(path);
					
				}
				
			}
		});
		lv_subtitle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PrintUtils.print("you clicked:"+position);
				if (position<FileBrowserHelper.videoPosition) {
					String folderName=filenames.get(position);
					// The root path already ends with a separator, and deeper paths do not, so one
					// is added only when needed.
					if (path.endsWith(File.separator)) {
						path=path+folderName;
					}else {
						path=path+File.separator+folderName;
					}
					openFolder(path);
					
				}else {
					// A file only fills the path field. The subtitle is loaded when the user
					// presses OK in addSubTitle.
					String srtName=filenames.get(position);
					String temp=path;
					if (!temp.endsWith(File.separator)) {
						temp=temp+File.separator;
					}
					String srtPath=temp+srtName;
					PrintUtils.print("path:"+srtPath);
					et_subtitle.setText(srtPath);
				}
			}
			
		});
		
	}
	/**
	 * Reads the filenames field on every call, so openFolder can replace the list and call
	 * notifyDataSetChanged to show the new folder.
	 */
	private class ListViewAdapter extends BaseAdapter{
		LayoutInflater inflater;
		public ListViewAdapter(Context context){
			
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return filenames.size();
		}

		@Override
		public Object getItem(int position) {
			return filenames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=inflater.inflate(R.layout.lv_open_item, null);
			ImageView iv_icon =(ImageView) view.findViewById(R.id.file_icon);
			TextView tv_filename=(TextView) view.findViewById(R.id.tv_open_filename);
			tv_filename.setText(filenames.get(position));
			if (position<FileBrowserHelper.videoPosition) {
				iv_icon.setBackgroundResource(R.drawable.folder_icon);
			}else{
				iv_icon.setBackgroundResource(R.drawable.srt_icon);
			}
			return view;
		}
		
	}
	/**
	 * sdcard root path, or NOSDCARD if no card is mounted
	 */
	private String getSDCardPath() {
		boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdcardExist) {
			String sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			// The trailing separator matters to initData: the up-button comparison and the path
			// joining both expect the root in this form.
			return sdDir+File.separator;
		}else {
			return "NOSDCARD";
			
		}
		
	}
	/**
	 * Needs the adapter that initData creates, so it can only follow a successful initData.
	 */
	private void openFolder(String path) {
		PrintUtils.print("folder now:"+path);
		et_subtitle.setText(path);
		filenames = FileBrowserHelper.getFileNamesByPath(path);
		adapter.notifyDataSetChanged();
		
		
	}
	
	/**
	 * Creates the table when missing, then updates the existing row for this video or inserts a
	 * new one. Exceptions from the insert or update are swallowed.
	 */
	private void insertSrt(String vpathandname,String srtpath){
		
		String createTable="create table IF NOT EXISTS  t_load_srt (vpathandname nvarchar(200),srtpath nvarchar(200))";
		db.execSQL(createTable);
		
		if(!isSrtExist(vpathandname)){
			ContentValues cv=new ContentValues();
			cv.put("vpathandname",vpathandname);
			cv.put("srtpath",srtpath);
			try {
				db.insert("t_load_srt", null, cv);
			} catch (Exception e) {
			}
		}else{
			ContentValues cv=new ContentValues();
			cv.put("srtpath",srtpath);
			try {
				db.update("t_load_srt", cv,  " vpathandname=? ", new String[]{vpathandname});
			} catch (Exception e) {
			}
		}
		
		
	}
   /**
    * Returns true only when a row for the key has a non-empty srtpath. With several rows, the last
    * one read decides. A row with an empty srtpath, or a query that throws, gives false, which
    * leads insertSrt to insert.
    */
   private boolean isSrtExist(String vpathandname){
		
		Cursor cursor=null;
		String srtpath="";
		try {
			cursor= db.query("t_load_srt", new String[]{"srtpath"},"vpathandname=?", new String[]{vpathandname} , null, null, null);
			while (cursor.moveToNext()) {
				
				srtpath= cursor.getString(cursor.getColumnIndex("srtpath"));
			}
		} catch (Exception e) {
			PrintUtils.printError(e);
			return false;
		}finally{
			cursor.close();
		}
		PrintUtils.print("-----------get:"+vpathandname+","+srtpath);
		return !("".equals(srtpath));
	}
}
