/*
 * A full-screen, landscape settings list in which each row opens a dialog, starts another activity
 * or closes this screen with a result code. Dialogs hold the user's choices in fields such as
 * alpha, contrast, menudur, sysPlayPri, font, textsize, outin and delay, and their confirm
 * listeners write those fields into persisted Value settings. Some choices are saved the moment
 * they are tapped. Brightness is also applied to the window live while its bar is dragged. Cache
 * clearing and update checking run on worker threads and report back to the UI through the message
 * codes handled by handler. initDateValue must run before any Value field is read, because it sets
 * up DateBase and creates every Value.
 */
package com.renbevia.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.player.R;
import com.renbevia.business.AppUpdate;
import com.renbevia.business.UpdateControl;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.PlayRegulate;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;
import com.renbevia.tools.WifiState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * List activity whose rows are matched to actions by their position in onListItemClick, so the
 * titles and contents arrays must keep the same order as that switch.
 */
public class Setup extends ListActivity {

	private ListView lv_setup;
	private SeekBar seekbar_set_alpha;
	/**
	 * Brightness held as a fraction of the alpha bar's maximum; it is reloaded from
	 * setup_brightness each time the video dialog opens.
	 */
	private float alpha = 0.8f;

	private SeekBar seekbar_set_contrast;
	/**
	 * Contrast held as a fraction of the contrast bar's maximum; it is only written to storage
	 * when the video dialog is confirmed.
	 */
	private float contrast = 0.0f;

	private SeekBar seekbar_set_menudur;
	/**
	 * Menu duration is one more than the bar's progress, so progress 0 gives 1.
	 */
	private int menudur = 1;

	private SeekBar seekbar_set_textsize;
	/**
	 * Holds either a bar position (1, 3 or 5) or an IDatas.Text constant, depending on which step
	 * of the text dialog is running.
	 */
	private int textsize = 1;

	/**
	 * Working copy of the caption delay, which the plus and minus buttons change in steps of 500.
	 */
	private int delay;// 字幕延迟

	/**
	 * The stored outline value is the bar progress minus 9, so progress 9 gives 0, 17 gives 8 and
	 * 1 gives -8.
	 */
	private int outin = -1;
	/**
	 * Rebuilt from the system font directory each time the font dialog opens; ChangeFontListener
	 * indexes into it by the chosen row.
	 */
	private String[] fonts = null;
	/**
	 * Null until a font row is first tapped on this screen; SureFontOnclickListener saves only a
	 * non-null value.
	 */
	private String font;

	/**
	 * Priority chosen in the dialog but not yet saved; it is written only by
	 * SurePriOnclickListener.
	 */
	private int sysPlayPri = IDatas.SysPlayPri.TRUE;// 播放器优先级

	private SeekBar seekbar_set_outin;

	private Resources res;

	private ProgressDialog pd;
	private ListViewAdapter listViewAdapter;
	/**
	 * Parallel to contents by index; entry 0 is rewritten to reflect the login state.
	 */
	private String titles[];
	private String contents[];

	/**
	 * Database handle from DateBase; the cache-clearing thread uses it to empty the recent-movie
	 * table.
	 */
	private SQLiteDatabase db;

	/**
	 * Each Value is created in initDateValue with a storage key and a default value.
	 */
	private Value<Float> setup_brightness;
	private Value<Float> setup_contrast;
	private Value<Integer> setup_menudur;
	private Value<Integer> setup_textsize;
	private Value<Integer> setup_outin;
	private Value<Integer> setup_captionDelay;
	private Value<String> setup_font;
	private Value<Integer> setup_sysPlayPri;
	private Value<String> setup_inwhich;
	private Value<String> setup_tohint;
	private Value<String> setup_hishint;
	private Value<String> setup_playhint;
	private Value<String> subtitiles_hint;

	/**
	 * Used by the handler to show the upgrade or no-upgrade dialogs once a check finishes.
	 */
	UpdateControl uc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.setup);
		// Everything the list needs, including stored brightness, is loaded here before the screen
		// is shown.
		initData();
	}

	/** 初始话数据 */
	private void initData() {
		// Must come first, because the next line reads setup_brightness.
		initDateValue();
		// Applies the stored brightness to this screen as soon as it opens.
		PlayRegulate.setBrightness(this, setup_brightness.get());// 设置程序亮度
		res = getResources();
		lv_setup = this.getListView();
		uc = new UpdateControl();
		// The order of these entries fixes the positions handled in onListItemClick and must match
		// the contents array one for one.
		titles = new String[] { res.getString(R.string.logincnliti),
				res.getString(R.string.videoSetup),
				res.getString(R.string.setScanPath),
				res.getString(R.string.textSetup),
				res.getString(R.string.sysPlayPriSetup),
				res.getString(R.string.setdefault),
				res.getString(R.string.settohint),
				res.getString(R.string.setupdown),
				res.getString(R.string.clearCache),
				res.getString(R.string.upgradesoft),
				res.getString(R.string.backsendmsg)
				};
		// The current version name is appended to the update row's description.
		String version = getResources().getString(R.string.versioncontent)
				+ AppUpdate.getVerName(this);
		contents = new String[] { res.getString(R.string.logincnliticontent),
				res.getString(R.string.videoSetupContent),
				res.getString(R.string.scanPathSetup),
				res.getString(R.string.textSetupContent),
				res.getString(R.string.sysPlayPriContent),
				res.getString(R.string.defaultcontent),
				res.getString(R.string.settohintcontent),
				res.getString(R.string.setupdowncontent),
				res.getString(R.string.clearCacheContent),
				res.getString(R.string.upgradesoftcontent) + version,
				res.getString(R.string.backsendmsgcontent),
				};
		// The adapter reads titles and contents directly, so changes made to those arrays in place
		// appear after notifyDataSetChanged.
		listViewAdapter = new ListViewAdapter(this);
		lv_setup.setAdapter(listViewAdapter);
	}

	private void initDateValue() {
		// Init has to run before getDb and before any Value is created.
		DateBase.Init(this);
		db = DateBase.getDb();
		setup_brightness = Value.newValue("setup_brightness", 0.8f);
		// The default of 1.0 places the contrast bar at its maximum the first time the video
		// dialog opens.
		setup_contrast = Value.newValue("setup_contrast", 1.0f);
		setup_menudur = Value.newValue("setup_menudur", 2);// 弹出菜单时间
		setup_textsize = Value.newValue("setup_textsize", IDatas.Text.NORMAL);// 字幕大小
		setup_outin = Value.newValue("setup_outin", 0);// 外描边大小
		setup_captionDelay = Value.newValue("setup_captionDelay", 0);// 字幕延迟
		setup_font = Value.newValue("setup_font", "DroidSansFallback.ttf");// 字幕字体
		setup_sysPlayPri = Value.newValue("setup_sysPlayPri", IDatas.SysPlayPri.TRUE);// 播放器优先级
		setup_inwhich = Value.newValue("setup_inwhich", "loc");// 默认进入界面
		setup_tohint = Value.newValue("setup_tohint", "yes");// 首页提示
		setup_hishint = Value.newValue("setup_hishint", "yes");// 缓存提示
		setup_playhint = Value.newValue("setup_playhint", "yes");// 播放提示
		subtitiles_hint = Value.newValue("subtitiles_hint", "yes");// 字幕提示
	}

	/**
	 * Only result code 111 is acted on, for any request code: it is passed up to this screen's
	 * caller and the screen closes. Any returned data is not read.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 111) {
			setResult(111);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 如果已经登录显示退出
		if (LoginAct.isLogin()) {
			titles[0] = res.getString(R.string.quitlogin);
			contents[0] = LoginAct.getUsername() + " "
					+ res.getString(R.string.logined);
		} else {
			titles[0] = res.getString(R.string.logincnliti);
			contents[0] = res.getString(R.string.logincnliticontent);
		}
		if (listViewAdapter != null) {
			listViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Cases 0 to 10 follow the order of the titles array.
		switch (position) {
		case 0:
			// Row 0 toggles the login state. On logout the row text is reset at once instead of
			// waiting for onResume.
			if (!LoginAct.isLogin()) {
				LoginAct.login(this);
			} else {
				LoginAct.quit(this);
				titles[0] = res.getString(R.string.logincnliti);
				contents[0] = res.getString(R.string.logincnliticontent);
				if (listViewAdapter != null) {
					listViewAdapter.notifyDataSetChanged();
				}
			}
			break;
		case 1:
			// 视频设置
			setVideo();
			break;
		case 2:
			// 选择搜索路径
			Intent intent = new Intent();
			intent.putExtra("isJustFolder", true);
			intent.setClass(Setup.this, FolderBrowser.class);
			// Request code 1 is not checked in onActivityResult, which looks only at the result
			// code.
			startActivityForResult(intent, 1);
			break;
		case 3:
			// 字幕设置
			setVideoText();
			break;
		case 4:
			// 本地播放器优先级
			setPri();
			break;
		case 5:
			// 设置默认进入模式
			setDefault();
			break;
		case 6:
			// 设置是否显示提示
			setTipShow();
			break;
		case 7:
			// 下载设置
			setDownload();
			break;
		case 8:
			// 清除cache
			delCache();
			break;
		case 9:
			//检测更新
			update();
			break;
		case 10:
			//问题反馈
			startActivity(new Intent(this,Feedback.class));
			break;
		}
	}

	/** 类型播放器优先级 */
	private void setPri() {

		// The stored value is reloaded so that a choice from an earlier, cancelled dialog is not
		// carried over; TRUE preselects row 0 and anything else preselects row 1.
		sysPlayPri = setup_sysPlayPri.get();
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.sysPlayPriSetup).setIcon(R.drawable.icon);
		ab.setSingleChoiceItems(R.array.setprio, sysPlayPri == IDatas.SysPlayPri.TRUE ? 0 : 1,
				new ChangeSysPlayPriListener());
		// The staged choice is saved only when this button is pressed; Cancel leaves storage
		// unchanged.
		ab.setPositiveButton(R.string.sure, new SurePriOnclickListener());
		ab.setNegativeButton(R.string.cancel, null);
		ab.create().show();
	}

	/** 默认进入选项 */
	private void setDefault() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.setdefault).setIcon(R.drawable.icon);
		// The entry mode is saved as soon as a row is tapped, and there is no confirm step.
		adb.setItems(R.array.defaultto,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							setup_inwhich.set("loc");
							break;
						case 1:
							setup_inwhich.set("net");
							break;
						}
					}
				});
		adb.create().show();
	}

	private void update() {
		WifiState wifiState = new WifiState(this);
		// The update check starts only when WifiState reports a connection; otherwise an alert is
		// shown and no thread is started.
		if (wifiState.isConnected()) {
			// 开启子现成
			new Thread(new CheckNetThread()).start();
		} else {
			AlertBuilder.alert(this, R.string.nonetnet);
		}
	}

	/** 判断是否为no */
	private boolean judgeIsNo(String str) {
		// Only the exact string "no" gives false; null and any other value count as shown.
		if ("no".equals(str)) {
			return false;
		}
		return true;
	}

	/** 是否显示提示 */
	private void setTipShow() {
		// The four checkbox states are in the same order as the arraytohint items and the switch
		// cases below.
		boolean bs[] = { judgeIsNo(setup_tohint.get()),
				judgeIsNo(setup_hishint.get()),
				judgeIsNo(setup_playhint.get()),
				judgeIsNo(subtitiles_hint.get()) };
		AlertDialog.Builder abd = new AlertDialog.Builder(this);
		abd.setTitle(R.string.settohint).setIcon(R.drawable.icon);
		abd.setMultiChoiceItems(R.array.arraytohint, bs,
				new DialogInterface.OnMultiChoiceClickListener() {

					// Turns a checkbox state back into the "yes" or "no" string that judgeIsNo
					// reads.
					private String getIsChecked(boolean b) {
						if (b) {
							return "yes";
						} else {
							return "no";
						}
					}

					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						// Each toggle is saved as soon as it is tapped; the positive button only
						// closes the dialog.
						switch (which) {
						case 0:
							setup_tohint.set(getIsChecked(isChecked));
							break;
						case 1:
							setup_hishint.set(getIsChecked(isChecked));
							break;
						case 2:
							setup_playhint.set(getIsChecked(isChecked));
							break;
						case 3:
							subtitiles_hint.set(getIsChecked(isChecked));
							break;
						}
					}
				});
		abd.setPositiveButton(R.string.sure, null);
		abd.create().show();
	}

	/** 下载设置:返回结果222并关闭 */
	public void setDownload() {
		// Returns result code 222 to the caller and closes; the caller decides what to do with it.
		setResult(222);
		finish();
	}

	/** 删除缓存 */
	private void delCache() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setIcon(R.drawable.icon).setTitle(R.string.title)
				.setMessage(R.string.sureClearCache);
		ab.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// SHOWPD is queued on the UI thread before the worker starts, so the
						// progress dialog opens before any result message can arrive.
						handler.sendEmptyMessage(IDatas.Messages.SHOWPD);
						new Thread() {
							public void run() {
								// Files are deleted only when external storage is mounted;
								// otherwise NOSDCARD is posted. The table clear below runs in both
								// cases, after the message has been sent, and its exceptions are
								// ignored.
								if (Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED)) {
									String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;
									// The tag "str" selects the .srt filter in deleteFiles; any
									// other tag selects the image extensions.
									deleteFiles(sdcard+ "3dvplayer"+File.separator+"srt"
											, "str");
									deleteFiles(sdcard+ "3dvplayer/tmp", "tmp");
									handler.sendEmptyMessage(IDatas.Messages.CLEAR_FINISHED);
									
								} else {
									handler.sendEmptyMessage(IDatas.Messages.NOSDCARD);
								}
								try {
									db.delete("t_movie_latest", null, null);
								} catch (Exception e) {
								}
							};
						}.start();
					}
				});
		ab.setNegativeButton(R.string.cancel, null);
		ab.show();
	}

	/** 删除目录里面的srt文件("str")或图片文件(其他) */
	private void deleteFiles(String path,String tag) {
		try {
			// A missing directory does nothing. Only plain files directly inside it are checked,
			// with no descent into subfolders. If the path is not a directory, listFiles returns
			// null and the resulting exception is caught and printed.
			File file = new File(path);
			if (file.exists()) {
				File[] files = file.listFiles();
				String name;
				for (int i = 0; i < files.length; i++) {
					// The name is lowercased so extensions match regardless of case; for example,
					// "A.PNG" is deleted as a .png file.
					name = files[i].getName().toLowerCase();
					if (files[i].isFile()) {
						if (tag.equals("str")) {
							if (files[i].getName().toLowerCase().endsWith(".srt")) {
								files[i].delete();
							}
						} else {
							if (name.endsWith(".jpg") || name.endsWith(".jpeg")
									|| name.endsWith(".bmp")
									|| name.endsWith(".png")
									|| name.endsWith(".gif")) {
								files[i].delete();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 设置字幕 */
	private void setVideoText() {
		AlertDialog.Builder adb;
		adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.textSetup).setIcon(R.drawable.icon);
		adb.setItems(R.array.settext, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Rows of the settext array are 0 for font, 1 for caption delay and 2 for size and
				// outline.
				switch (which) {
				case 0:// 字体
					int fontnow = 0;
					try {
						// Lists every entry in the system font directory, sorts the names, removes
						// a .ttf suffix and preselects the entry equal to the stored font, falling
						// back to row 0.
						File file = new File("/system/fonts");
						File files[] = file.listFiles();
						fonts = new String[files.length];
						// 先把文件名存到一个arraylist中,然后排序
						ArrayList<String> fontlist = new ArrayList<String>();
						for (int i = 0; i < files.length; i++) {
							fontlist.add(files[i].getName());
						}
						// Sorting gives the dialog an alphabetical order that does not depend on
						// directory listing order.
						Collections.sort(fontlist);
						for (int i = 0; i < fontlist.size(); i++) {
							fonts[i] = fontlist.get(i);
						}
						if (fonts != null && fonts.length > 0) {
							// 上面是取得字体列表的名字 下面去掉.ttf
							for (int i = 0; i < fonts.length; i++) {
								String fontname = fonts[i];
								// Only the .ttf suffix is removed; names with other extensions are
								// shown unchanged.
								if (fontname.endsWith(".ttf"))
									fonts[i] = fontname.substring(0,
											fontname.lastIndexOf("."));
								if (fonts[i].equals(setup_font.get())) {
									// /寻找配置文件中的字体在列表中的哪一行
									fontnow = i;
								}
							}
						}
					} catch (Exception e) {
						PrintUtils.print(e);
					}
					AlertDialog.Builder abfont = new AlertDialog.Builder(
							Setup.this);
					abfont.setTitle(R.string.fontSetup).setIcon(R.drawable.icon);
					// A tap only stores the name in font; it is saved when the positive button is
					// pressed.
					abfont.setSingleChoiceItems(fonts, fontnow,
							new ChangeFontListener());
					abfont.setPositiveButton(R.string.sure,
							new SureFontOnclickListener());
					abfont.setNegativeButton(R.string.cancel, null);
					abfont.create().show();
					break;
				case 1:// 字幕延迟
					/** 字幕延迟 */
					LayoutInflater inflaters = LayoutInflater.from(Setup.this);
					View views = inflaters.inflate(R.layout.settextdelay, null);
					ImageButton btn_mulus = (ImageButton) views
							.findViewById(R.id.btn_mulus);
					ImageButton btn_plus = (ImageButton) views
							.findViewById(R.id.btn_plus);
					final EditText et_delay = (EditText) views
							.findViewById(R.id.et_delay);							
					// The working copy starts from the stored delay each time the dialog opens.
					delay = setup_captionDelay.get();

					et_delay.setText(delay + "");
					btn_mulus.setOnClickListener(new View.OnClickListener() {											
						@Override
						public void onClick(View v) {	
							String tempStr = et_delay.getText().toString();
							// An empty field counts as 0 before stepping; for example, "1000"
							// becomes 500 with minus and 1500 with plus.
							if(tempStr== null || tempStr.trim().equals("")) tempStr = "0";
							delay=Integer.valueOf(tempStr)-500;									
							et_delay.setText(delay+"");										
						}
					});
					btn_plus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String tempStr = et_delay.getText().toString();
							if(tempStr== null || tempStr.trim().equals("")) tempStr = "0";
							delay=Integer.valueOf(tempStr)+500;
							et_delay.setText(delay+"");
						}
					});
					AlertDialog.Builder adb = new AlertDialog.Builder(Setup.this);
					adb.setTitle(R.string.setdelayloc).setIcon(R.drawable.icon);
					adb.setView(views);
					adb.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// The delay is saved only on confirm; the plus and minus
									// buttons change only the local copy. A typed number is taken
									// as it stands in the field.
									try {
										delay = Integer.valueOf(et_delay.getText().toString().trim());
									} catch (NumberFormatException e) {
									}
									// If the text cannot be parsed, the catch leaves delay at its
									// last value, which is either the last stepped value or the
									// stored one.
									setup_captionDelay.set(delay);
								}
							});
					adb.setNegativeButton(R.string.cancel, null);
					adb.create().show();
					break;
				case 2:// 字幕大小和外描边
					/** 字幕大小 */
					LayoutInflater inflater = LayoutInflater.from(Setup.this);
					View view = inflater.inflate(R.layout.settext, null);
					seekbar_set_textsize = (SeekBar) view
							.findViewById(R.id.seekbar_set_textsize);
					seekbar_set_outin = (SeekBar) view
							.findViewById(R.id.seekbar_set_outin);
					// Stored IDatas.Text constants are turned into bar positions 1, 3 or 5; any
					// other stored value is used as the progress unchanged.
					textsize = setup_textsize.get();
					outin = setup_outin.get();

					// 设置字幕大小
					if (textsize == IDatas.Text.MIN) {
						textsize = 1;
					} else if (textsize == IDatas.Text.NORMAL) {
						textsize = 3;
					} else if (textsize == IDatas.Text.MAX) {
						textsize = 5;
					}

					seekbar_set_textsize.setProgress(textsize);
					// The +9 offset lets stored outline values, which can be negative, fit on the
					// bar; for example, -4 shows as 5.
					seekbar_set_outin.setProgress(outin + 9);

					OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
						// 停止触摸时的操作
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						// 开始触摸时的操作
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// 在seekbar值改变时的监听
							if (seekBar.equals(seekbar_set_textsize)
									&& fromUser) {
								int i;
								if (progress > 3) {
									i = 5;
								} else if (progress > 1) {
									i = 3;
								} else {
									i = 1;
								}
								seekbar_set_textsize.setProgress(i);
							} else if (seekBar.equals(seekbar_set_outin)
									&& fromUser) {
								int i;
								// Outline snaps to an odd progress from 1 to 17; for example, 10
								// becomes 9, 16 becomes 15 and 0 becomes 1. After the -9 offset
								// this gives stored values from -8 to 8 in steps of 2.
								if (progress > 16) {
									i = 17;
								} else if (progress > 14) {
									i = 15;
								} else if (progress > 12) {
									i = 13;
								} else if (progress > 10) {
									i = 11;
								} else if (progress > 8) {
									i = 9;
								} else if (progress > 6) {
									i = 7;
								} else if (progress > 4) {
									i = 5;
								} else if (progress > 2) {
									i = 3;
								} else {
									i = 1;
								}
								seekbar_set_outin.setProgress(i);
							}
						}
					};
					seekbar_set_textsize.setOnSeekBarChangeListener(onSeekBarChangeListener);
					seekbar_set_outin.setOnSeekBarChangeListener(onSeekBarChangeListener);
					AlertDialog.Builder ab = new AlertDialog.Builder(Setup.this);
					ab.setTitle(R.string.textSetup).setIcon(R.drawable.icon);
					ab.setView(view);
					// Size and outline are saved only through SureTextOnclickListener; Cancel
					// discards the bar positions.
					ab.setPositiveButton(R.string.sure,new SureTextOnclickListener());
					ab.setNegativeButton(R.string.cancel, null);
					ab.create().show();
					break;
				}
			}
		});
		adb.setNegativeButton(R.string.cancel, null);
		adb.create().show();
	}

	/** 设置视频 */
	private void setVideo() {

		View view = LayoutInflater.from(this).inflate(R.layout.setalpha, null);
		seekbar_set_alpha = (SeekBar) view.findViewById(R.id.seekbar_set_alpha);
		final TextView tv_value_alpha = (TextView) view
				.findViewById(R.id.tv_value_alpha);
		seekbar_set_contrast = (SeekBar) view
				.findViewById(R.id.seekbar_set_contrast);
		final TextView tv_value_contrast = (TextView) view
				.findViewById(R.id.tv_value_contrast);
		seekbar_set_menudur = (SeekBar) view
				.findViewById(R.id.seekbar_set_menudur);
		// The working fields start from the stored values each time the dialog opens.
		alpha = setup_brightness.get(); 
		contrast = setup_contrast.get();
		menudur = setup_menudur.get();

		// Progress is the maximum times the fraction, truncated; with a maximum of 100, a value of
		// 0.8 gives 80.
		seekbar_set_contrast
				.setProgress((int) (seekbar_set_contrast.getMax() * contrast));
		// Stored duration is 1-based while progress is 0-based, so stored 2 shows as progress 1.
		seekbar_set_menudur.setProgress(menudur - 1);
		seekbar_set_alpha
				.setProgress((int) (seekbar_set_alpha.getMax() * alpha));
		tv_value_contrast.setText(String.valueOf((int) (seekbar_set_contrast
				.getMax() * contrast)));
		tv_value_alpha.setText(String.valueOf((int) (seekbar_set_alpha.getMax() * alpha)));

		OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Brightness is saved and applied while dragging, so Cancel does not undo it. A
				// value under 0.1 is set to 0.1 and the bar jumps to 10% of its maximum without
				// being saved in that branch; with a maximum of 100, progress 5 gives 0.05, which
				// moves the bar back to 10.
				if (seekBar.equals(seekbar_set_alpha) && fromUser) {
					tv_value_alpha.setText(String.valueOf(progress));
					alpha = progress
							/ Float.parseFloat(String.valueOf(seekbar_set_alpha
									.getMax()));
					if (alpha < 0.1) {
						alpha = 0.1f;
						seekbar_set_alpha.setProgress((int) (seekbar_set_alpha
								.getMax() * 0.1));
					} else {
						setup_brightness.set(alpha);
						PlayRegulate.setBrightness(Setup.this, setup_brightness.get());
					}
				} else if (seekBar.equals(seekbar_set_contrast) && fromUser) {
					tv_value_contrast.setText(String.valueOf(progress));
					// Contrast is only held here until the dialog is confirmed.
					contrast = progress
							/ Float.parseFloat(String
									.valueOf(seekbar_set_contrast.getMax()));
				} else if (seekBar.equals(seekbar_set_menudur) && fromUser) {
					// Maps 0-based progress back to the 1-based duration.
					menudur = progress + 1;
				}
			}
		};
		seekbar_set_alpha.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_set_contrast
				.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_set_menudur.setOnSeekBarChangeListener(onSeekBarChangeListener);

		AlertDialog.Builder ab = new AlertDialog.Builder(Setup.this);
		ab.setTitle(R.string.videoSetup).setIcon(R.drawable.icon);
		ab.setView(view);
		ab.setPositiveButton(R.string.sure, new SureAlphaOnclickListener());
		// Cancel writes nothing, but any brightness already saved while dragging stays saved.
		ab.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ab.create().show();
	}

	/**
	 * Message codes shared by the cache and update threads: SHOWPD opens the progress dialog, and
	 * CLEAR_FINISHED, NOSDCARD, UPGRADE, NOUPGRADE and GETNETVERSIONFAILURE close it and show a
	 * result. Any other code only closes it. Worker threads
	 * post here because they cannot touch the UI.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IDatas.Messages.CLEAR_FINISHED:
				pdDismiss();
				AlertBuilder.alert(Setup.this, R.string.clearCacheFinished);
				break;
			case IDatas.Messages.NOSDCARD:
				pdDismiss();
				AlertBuilder.alert(Setup.this, R.string.nosdcard);
				break;
			case IDatas.Messages.SHOWPD:
				// The dialog cannot be cancelled and shows the cache-clearing text; it also opens
				// for the update check, which posts SHOWPD too.
				pd = ProgressDialog.show(Setup.this, getResources().getString(
						R.string.title), getResources().getString(
						R.string.ClearingCache), true, false);
				break;
			case IDatas.Messages.UPGRADE:// 有版本升级
				pdDismiss();
				uc.showUpgradeMsg(Setup.this);
				break;
			case IDatas.Messages.NOUPGRADE:// 无版本升级
				pdDismiss();
				uc.showNoUpgradeMsg(Setup.this);
				break;
			case IDatas.Messages.GETNETVERSIONFAILURE:
				pdDismiss();
				AlertBuilder.alert(Setup.this, R.string.failureGetNewVersion);
				break;
			default:
				pdDismiss();
				break;
			}
		};

		// pd is null until the first SHOWPD message arrives and may already be dismissed, so failures
		// here are swallowed.
		private void pdDismiss() {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		};
	};

	private class ChangeFontListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Stores the display name at the tapped row; it is saved later by
			// SureFontOnclickListener.
			font = fonts[which];
		}
	}

	private class ChangeSysPlayPriListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Row 0 maps to TRUE and row 1 to FALSE, matching the preselection in setPri.
			switch (which) {
			case 0:
				sysPlayPri = IDatas.SysPlayPri.TRUE;
				break;
			case 1:
				sysPlayPri = IDatas.SysPlayPri.FALSE;
				break;
			}
		}
	}

	private class SurePriOnclickListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// On these two device models a FALSE choice is refused with an alert and replaced by
			// TRUE before saving.
			if ((Build.MODEL.equals("P8502") || Build.MODEL.equals("P70a"))
					&& sysPlayPri == IDatas.SysPlayPri.FALSE) {
				AlertBuilder.alert(Setup.this, R.string.sysplaypri);
				sysPlayPri = IDatas.SysPlayPri.TRUE;
			}
			setup_sysPlayPri.set(sysPlayPri);
		}
	}

	private class SureTextOnclickListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Bar positions 1, 3 and 5 are turned back into IDatas.Text constants; any other
			// progress is saved as it is.
			textsize = seekbar_set_textsize.getProgress();
			if (textsize == 1) {
				textsize = IDatas.Text.MIN;
			} else if (textsize == 3) {
				textsize = IDatas.Text.NORMAL;
			} else if (textsize == 5) {
				textsize = IDatas.Text.MAX;
			}
			// Removes the +9 display offset, so progress 13 is saved as 4.
			outin = seekbar_set_outin.getProgress() - 9;
			setup_textsize.set(textsize);
			setup_outin.set(outin);
		}
	}

	private class SureFontOnclickListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// font is kept across dialogs on this screen, so a name picked earlier and not
			// confirmed can still be saved here.
			if (font != null) {
				setup_font.set(font);
			}
		}
	}

	private class SureAlphaOnclickListener implements
			DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Writes all three working values and applies the brightness again, so the window
			// matches what was saved.
			setup_contrast.set(contrast); // 对比度
			setup_menudur.set(menudur); // 菜单显示的时间
			setup_brightness.set(alpha); // 背光
			PlayRegulate.setBrightness(Setup.this, setup_brightness.get());
		}
	}

	/**
	 * Builds each row from titles and contents at the same index; it inflates a new view on every
	 * call instead of reusing convertView.
	 */
	private class ListViewAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public ListViewAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows titles, which holds 11 entries matching cases 0 to 10.
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.lv_setup_item, null);
			TextView tv_title = (TextView) view
					.findViewById(R.id.tv_setup_title);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_setup_content);
			tv_title.setText(titles[position]);
			tv_content.setText(contents[position]);
			return view;
		}
	}

	/**
	 * Runs on a worker thread. It opens the progress dialog, then posts whatever code
	 * checkUpdate(true) returns; codes that the handler does not list only close the dialog.
	 */
	private class CheckNetThread implements Runnable {
		public void run() {
			handler.sendEmptyMessage(IDatas.Messages.SHOWPD);
			AppUpdate update = new AppUpdate(Setup.this);
			handler.sendEmptyMessage(update.checkUpdate(true));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen. The method returns false for every key, so each event is
		// reported as not handled.
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		return false;
	}
}
