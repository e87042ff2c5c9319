package com.player.play;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.player.C3dvplayer;
import com.player.HttpServer.ServerManager;
import com.player.R;
import com.player.play.subtitles3d.BmpUtils;
import com.player.play.subtitles3d.SubView;
import com.renbevia.activity.LoginAct;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.BitmapCache;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.GetJson;
import com.renbevia.tools.NetUtils;
import com.renbevia.tools.PlayRegulate;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.TimeString;
import com.renbevia.tools.Value;
import com.renbevia.widget.HistoryTool;
import com.renbevia.widget.Loc_list;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayAction extends Activity implements View.OnTouchListener {
    /**
     * Message codes for the handler switch in initHandler; the numeric literals posted elsewhere
     * (23, 55, 89, 104 and others) land in the same switch, so a new code must not collide with
     * any of them.
     */
    private static final int FIRST_PLAY = 0x000f0001;
    private static final int ON_PREPARED = 0x000f0002;
    private static final int UPDATE_UI = 0x000f0000;
    private static final int toPlay_OK = 0x000f0003;
    private UIUpdateThread mUIUpdateThreadObj;
    /**
     * Cleared in InitFile and set in onPrepared; updateUI reads the player's position and duration
     * only while it is true.
     */
    private boolean isPrepared = false;
    private Thread mUIUpdateThread;
    private Thread mInitThread;

    /**
     * Started from InitFile inside a try, so a start that throws when a later track is played is
     * ignored; updateUI reads its speed and buffer percentage on every tick.
     */
    private ThreadDownloadPercent downloadPercentThread =
            new ThreadDownloadPercent();
    private String videoPath = "";

    // video
    public C3dvplayer mMediaPlayer_3dv;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;

    /**
     * Tracks the requested state rather than the player's, and picks the pause or start icon in
     * updateUI.
     */
    public boolean isPlaying = true;
    /**
     * Index shared by names, paths, captions_net and list; it stays -1 until getIntentData reads
     * the intent and changes only in playPosition.
     */
    public int position = -1;
    private boolean is3D = true;
    /**
     * Carries the 3D mode across a pause: onPause stores 1 for 3D or 2 for 2D, onPrepared uses it
     * instead of the file's own flag and then resets it to 0.
     */
    private int saved3D = 0;

    // for lock
    private KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;

    private List<Map<String, String>> list;
    boolean result = true;
    boolean errorWindowShowing = false;
    public  String srtName = "";
    /**
     * Persisted depth offset that is centred on seekBar_entry: progress = depth + max/2, so with a
     * bar max of 20 a depth of -3 shows as progress 7.
     */
    private Value<Integer> mS3DDepth =
            Value.newValue("setup_S3DDepth", 0);
    /**
     * Last subtitle text turned into a bitmap; updateUI rebuilds the bitmap only when the
     * looked-up text differs from it.
     */
    private String preSub = "";
    // set
    private Value<Float> setup_brightness = Value.newValue("setup_brightness", 0.8f);
    public Value<Integer> toLoad = Value.newValue("toLoad", 1);
    private Value<Integer> setup_sysPlayPri = Value.newValue("setup_sysPlayPri", 1);

    private Value<Integer> setup_textsize = Value.newValue("setup_textsize", 24);
    private Value<Integer> setup_outin = Value.newValue("setup_outin", 0);
    private Value<Integer> setup_captionDelay = Value.newValue("setup_captionDelay", 0);
    private Value<String> setup_font = Value.newValue("setup_font", "DroidSansFallback.ttf");
    private Value<String> setup_hishint = Value.newValue("setup_hishint", "yes");
    private Value<String> setup_playhint = Value.newValue("setup_playhint", "yes");
    private Value<String> subtitiles_hint = Value.newValue("subtitiles_hint", "yes");

    /**
     * Milliseconds subtracted from the playback position before the subtitle lookup in updateUI; a
     * positive value shows subtitles later.
     */
    public int delay;

    private SubView tv_srt_3d;
    private Bitmap subtitlesBmp;
    private int textSize;
    private Typeface typeface;

    public Subtitles subtitles;

    public FrameLayout layout_voice_frame;
    public ImageView iv_voice_back;
    public ImageView iv_voice_fore;
    private RelativeLayout layout_videolist_closed, layout_videolist_opened, layout_videolist_inopened;
    private ListView lv_player_list;
    private ProgressBar progressbar_list;
    private VideoListAdapter videoListAdapter;
    private ImageButton btn_lock, btn_switch, btn_previous, btn_pause_start, btn_next, btn_voice, entry_lg;
    public SeekBar seekBar_video, seekBar_voice, seekBar_entry;

    private ImageView iv_power;
    private RelativeLayout layout_guide_play;
    private TextView tv_guide_play_left, tv_guide_play_center, tv_guide_play_right, tv_videodownload;
    private CheckBox cb_guide_play;

    public ArrayList<String> sizes_net;
    public ArrayList<String> captions_net;

    public AudioManager audioManager;

    private RelativeLayout layout_menus, layout_top, layout_surfaceview, layout_voice, layout_msgbox;
    private TextView tv_videoName, tv_time, tv_videoTimeAll, tv_videoTimeNow, tv_playmsgloading, tv_playmsgdownloading;
    public TextView tv_brightness_percent;
    private MarqueenView tv_playmsgcontent;
    private UiView uiview_3d;

    private String kind;
    private ArrayList<String> names;
    private ArrayList<String> paths;
    public String videoTimeNow;
    public int point_voice_now;
    private int point_video_now;
    private SQLiteDatabase db = DateBase.getDb();

    /**
     * Resume point in milliseconds recorded by onPause; 0 makes onPrepared offer the history
     * position instead, and a non-zero value makes onResume restart playback.
     */
    private int videoposition;
    private final int DISMISS = 1111111;
    Dialog dialog;
    // 服务器
    public static ServerManager serverManager;

    // /手势检测
    private GestureDetector mGesture;
    private GestureListener gestureListener;

    public boolean isFromNet;

    public boolean isLocked;//是否加锁
    private boolean isSysSupport;
    // /使用异步线程更新UI
    public Handler handler;

    /**
     * Buffering listener for network tracks: the percentage is scaled to the bar's max, so 50% on
     * a 120000 ms bar marks 60000 as secondary progress.
     */
    MediaPlayer.OnBufferingUpdateListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DateBase.Init(this);
        PrintUtils.print("OnCreate(0), videoposition=" + videoposition);
        BitmapCache.bitmapCache.clean();

        // The static field outlives this activity, so the server is created once per process and
        // reused by later instances. If the constructor throws, the field stays null, which reads
        // as no server port.
        if (serverManager == null) {
            try {
                PrintUtils.print("creating serverManager");
                serverManager = new ServerManager(this);
                PrintUtils.print("creating serverManager OK");
            } catch (Exception e) {
                PrintUtils.print("creating serverManager Failed");
            }
        }

        listener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // 在进度条上显示缓冲进度
                seekBar_video.setSecondaryProgress((int) ((percent / 100.f) * seekBar_video.getMax()));
            }
        };

        // 无标题、全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕常亮
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.play);

        // /获取用户选择的listItem
        getIntentData();
        // /初始化组件
        initComponent();
        initHandler();

        setMenusShow(false);

        PrintUtils.print("OnCreate(9)" + (serverManager != null ? serverManager.Port() : 0));
    }

    boolean first = true;

    /**
     * Prepares a new track: it pauses other music players by broadcast, takes audio focus (giving
     * it back only on permanent loss), hands the path and name to the gesture listener, hides the
     * surface and starts a fresh init thread running toPlay. It always returns true, and the real
     * outcome arrives later as toPlay_OK or message 55.
     */
    private boolean InitFile(String videoPath) {
        isPrepared = false;
        AudioManager.OnAudioFocusChangeListener afChangeListener = null;
        try {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
            final AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

                        am.abandonAudioFocus(this);
                    }
                }
            };
            am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {

        }

        this.videoPath = videoPath;
        gestureListener.videoPath = videoPath;
        gestureListener.videoName = names.get(position);
        if (isFromNet) {
            layout_msgbox.setVisibility(View.VISIBLE);
            tv_playmsgcontent.init(getResources().getString(R.string.companyinfo), 20);// 设置滚动信息内容和速度
            try {
                downloadPercentThread.start();
            } catch (Exception e) { }
        }
        tv_videoName.setText(names.get(position));
        // The surface stays hidden until the handler receives toPlay_OK, so a failed track never
        // shows a half-set display.
        mSurfaceView.setVisibility(View.INVISIBLE);
        // Any init thread still running for a previous track is stopped first, so two toPlay calls
        // do not race to assign mMediaPlayer_3dv.
        if (mInitThread != null) {
            try {
                mInitThread.stop();
            } catch (Exception e) {

            }
        }
        mInitThread = new Thread() {

            public void run() {
                toPlay();
                mInitThread = null;
            }

        };
        mInitThread.start();
        return true;
    }

    /**
     * Runs on mInitThread, not the UI thread. It builds a fresh player and reports through the
     * handler: toPlay_OK when the path is supported, 55 (failure dialog) when not or when
     * anything here throws.
     */
    private boolean toPlay() {
        boolean playOK = false;
        try {
            mMediaPlayer_3dv = new C3dvplayer(this, mSurfaceView);
            if (mMediaPlayer_3dv.canSetS3DDepth()) {
                // The depth button is a view, so its visibility is changed on the UI thread; the
                // stored depth is applied to the new player right away.
                runOnUiThread(() -> entry_lg.setVisibility(View.VISIBLE));
                mMediaPlayer_3dv.setS3DDepth(mS3DDepth.get());
            }
            mMediaPlayer_3dv.stop();
            mMediaPlayer_3dv.reset();
            // Subtitles of the previous track are dropped here, and play() starts loadSubtitle for
            // the new one.
            subtitles = null;
            srtName = "";
            if (isFromNet) {
                mMediaPlayer_3dv.setOnBufferingUpdateListener(listener);
            }
            boolean issupport = mMediaPlayer_3dv.IsSupport(videoPath);
            mMediaPlayer_3dv.setDisplay(mSurfaceHolder);
            if (issupport) {
                handler.sendEmptyMessage(toPlay_OK);
                playOK = true;
            } else {
                handler.sendEmptyMessage(55);
                playOK = false;
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(55);
        }
        return playOK;
    }

    /**
     * Finds subtitles on a background thread in this order: a cached .srt file on external
     * storage, the caption URL from the intent list, then (for local videos only) a web search by
     * title. A successful load posts 104 (toast) and a failed parse posts 89 (hint dialog);
     * network or download failures go to the gesture listener's handler as 71 or 73.
     */
    private void loadSubtitle() {
        PrintUtils.print("loadSubtitle()-------------");
        new Thread() {
            @Override
            public void run() {
                // The file name is cut at the first "(" and then at the first ".", so
                // "Movie(3D).mkv" becomes "Movie" and "clip.part1.mp4" becomes "clip"; the result
                // plus ".srt" names the cached file.
                String vname = names.get(position);
                if (vname.contains("("))
                    vname = vname.substring(0, vname.indexOf("("));
                if (vname.contains("."))
                    vname = vname.substring(0, vname.indexOf("."));
                srtName = vname + ".srt";
                String path = Environment.getExternalStorageDirectory() + File.separator + IDatas.FileMsg.DIRECTORY_SRT
                        + File.separator + srtName;
                File file = new File(path);
                if (file.isFile()) {
                    subtitles = new Subtitles(path);
                    if (subtitles.isLoadOK()) {
                        handler.sendEmptyMessage(104);
                        return;
                    }
                }

                byte[] srtBytes;// 定义字幕缓存数据
                // Automatic loading can be turned off through toLoad; only the cached local file
                // is checked in that case.
                if (toLoad.get() == 0) {
                    // 不启用自动加载字幕
                    return;
                }
                String caption = null;
                // captions_net exists only when the intent carried a list; a single file URI falls
                // through to the web search.
                if (captions_net != null) {
                    caption = captions_net.get(position);
                }
                if (caption != null && !"".equals(caption)) {
                    // Only the first "|"-separated entry is used, and relative entries get
                    // SUBTITLE_PATH prepended, so "a.srt|b.srt" becomes SUBTITLE_PATH + "a.srt".
                    caption = caption.split("\\|")[0];
                    if (!caption.startsWith("http://")) {
                        caption = IDatas.WebService.SUBTITLE_PATH + caption;
                    }
                } else {
                    if (isFromNet) {
                        // 网络视频不再联网查找字幕
                        return;
                    }
                    // 获取网络字幕地址
                    GetJson getjson = new GetJson();
                    String paths = IDatas.WebService.WEB_SRT + "&subject=" + Uri.encode(vname);
                    PrintUtils.print("字幕paths:" + paths);
                    if (!getjson.getNetData(paths)) {
                        // 网络连接失败
                        gestureListener.handler.sendEmptyMessage(71);
                        return;
                    }
                    String str = getjson.getStr("srt_zh");
                    PrintUtils.print("字幕str：" + str);
                    if (str == null || "".equals(str)) {
                        // 无字幕
                        gestureListener.handler.sendEmptyMessage(71);
                        return;
                    } else {
                        caption = IDatas.WebService.SUBTITLE_PATH + str.split("\\|")[0];
                    }
                }

                srtBytes = NetUtils.downloadURL(caption);
                PrintUtils.print("字幕url:" + caption);
                if (srtBytes == null) {// 判断缓存数据是否为空
                    gestureListener.handler.sendEmptyMessage(73);
                    return;
                } else {// 加载字幕

                    // The downloaded bytes are written over the cache file so the next play of
                    // this title finds it locally; any write failure is swallowed and the bytes
                    // are still parsed below.
                    try {
                        file.createNewFile();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(file, false);
                            fos.write(srtBytes);
                        } finally {
                            try {
                                fos.close();
                            } catch (Exception e) {
                            }
                        }

                    } catch (Exception e) {

                    }
                    subtitles = new Subtitles(srtBytes);
                    if (subtitles.isLoadOK()) {
                        handler.sendEmptyMessage(104);
                    } else {
                        handler.sendEmptyMessage(89);
                    }
                    super.run();
                }
            }
        }.start();
    }

    /**
     * Shows a subtitle hint unless the user picked "no more hint", which stores "no"; the dialog
     * is kept in the field so the DISMISS message posted for 5 seconds later can close it.
     */
    private void showSubtitleDialog(int resId) {
        if (!"no".equals(subtitiles_hint.get())) {
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.title)
                    .setMessage(resId)
                    .setIcon(R.drawable.icon)
                    .setPositiveButton(R.string.sure, null)
                    .setNegativeButton(R.string.nomorehint,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    subtitiles_hint.set("no");
                                }
                            }).create();
            dialog.show();
            if (dialog == null) {
                dialog = new Dialog(this);
            }

            handler.sendEmptyMessageDelayed(DISMISS, 5000);
        }
    }

    /**
     * 获取用户选择的hidelist对象内容
     */
    @SuppressWarnings("unchecked")
    private void getIntentData() {
        Intent intent = getIntent();
        // 获取intent对象中bundle对象的数据
        list = (List<Map<String, String>>) intent
                .getSerializableExtra("videoInfo");
        position = intent.getIntExtra("position", -1);
        // /获取文件路径
        String uri = intent.getData() + "";
        PrintUtils.print("----uri:::" + uri);


        if (list != null) {
            // Reports the play to the web service on a separate thread, using "id" or else "mid",
            // and "video" when the item has no kind.
            new Thread() {
                public void run() {
                    String mid = list.get(position).get("id");
                    if (mid == null || "".equals(mid)) {
                        mid = list.get(position).get("mid");
                    }
                    String mark = list.get(position).get("kind");
                    if (mark == null || "".equals(mark)) {
                        mark = "video";
                    }
                    NetUtils.dopost(IDatas.WebService.WEB_PLAY_TIMES + "&mark=" + mark
                            + "&mid=" + mid, null);
                }
            }.start();
            names = new ArrayList<String>();
            paths = new ArrayList<String>();
            sizes_net = new ArrayList<String>();
            captions_net = new ArrayList<String>();
            // /视频在线播放
            isFromNet = intent.getBooleanExtra("isFromNet", false);
            for (int i = 0; i < list.size(); i++) {
                names.add(list.get(i).get("name"));
                String url = list.get(i).get("path");
                // Items without a "path" take the first "|"-separated address that is not "NULL"
                // or "null"; "NULL|x/y.mp4" gives DUMMY_VIDEO_PATH + "x/y.mp4". When no entry
                // qualifies, null is added so paths stays aligned with names.
                if (url == null) {
                    String[] address = list.get(i).get("address").split("\\|");
                    for (int j = 0; j < address.length; j++) {
                        if (address[j] != null && !"NULL".equals(address[j])
                                && !"null".equals(address[j])) {
                            url = address[j];
                            if (!url.startsWith("http://")) {
                                url = IDatas.WebService.DUMMY_VIDEO_PATH + url;
                            }
                            break;
                        }
                    }
                }
                paths.add(url);
                String caption = null;
                // The caption field is chosen by locale: devices in CN prefer "caption" and fall
                // back to "captionen", others do the reverse; an empty result adds "" to keep
                // indexes aligned.
                if ("CN".equals(Locale.getDefault().getCountry())) {
                    caption = list.get(i).get("caption");
                    if (caption == null || "".equals(caption)) {
                        caption = list.get(i).get("captionen");
                    }

                } else {
                    caption = list.get(i).get("captionen");
                    if (caption == null || "".equals(caption)) {
                        caption = list.get(i).get("caption");
                    }
                }
                if (caption == null || "".equals(caption)) {
                    captions_net.add("");
                } else {
                    if (!caption.startsWith("http://")) {
                        caption = IDatas.WebService.SUBTITLE_PATH + caption;
                    }
                    captions_net.add(caption);
                }
            }
        } else {
            // /判断获取的文件路径开头是否为"file://"
            if (uri != null && uri.toLowerCase().startsWith("file://")) {
                uri = Uri.decode(uri).replace("file://", "");
                videoPath = uri;
                // /将position指向0
                position = 0;
                // /在listView上添加一条item
                names = new ArrayList<String>();
                String videoName = videoPath.substring(videoPath
                        .lastIndexOf(File.separator) + 1);
                names.add(videoName);
                paths = new ArrayList<String>();
                paths.add(videoPath);
                isFromNet = false;
            } else {
                assert false;
            }
        }
    }

    /**
     * Runs on the UI thread for each UPDATE_UI tick (every 100 ms while resumed) and refreshes the
     * pause icon, auto-hides menus, clock, brightness and volume overlays, progress, subtitle
     * bitmap and download text.
     */
    public void updateUI() {
        btn_pause_start.setBackgroundResource(isPlaying ? R.drawable.pause_selector : R.drawable.start_selector);
        // Menus hide 4 seconds after the last timestamp set by setMenusShow, the gesture listener
        // or list scrolling; a timestamp of 0 hides them on the next tick.
        if (System.currentTimeMillis() - gestureListener.lastMenushowTime > 4000) {
            setMenusShow(false);
        }

        // /显示系统时间
        tv_time.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        // /显示亮度比例
        if (System.currentTimeMillis() - gestureListener.lastBrightnessTime > 4000) {
            tv_brightness_percent.setText("");
        } else {
            tv_brightness_percent.setText(getResources().getString(
                    R.string.brightness)
                    + ((int) (setup_brightness.get() * 100)) + "%");

        }
        if (System.currentTimeMillis() - gestureListener.lastVolumeTime > 4000) {
            layout_voice_frame.setVisibility(View.INVISIBLE);
        } else {
            layout_voice_frame.setVisibility(View.VISIBLE);
            int voice_now = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            seekBar_voice.setProgress(voice_now);
            // The foreground volume image is clipped to the share of the background width: with a
            // 200 px background and volume 6 of 15, the rate is 0.4 and the width 80 px.
            int width = iv_voice_back.getDrawable().getIntrinsicWidth();
            int height = iv_voice_back.getDrawable().getIntrinsicHeight();
            float rate = ((float) voice_now / audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            width = (int) (width * rate);
            FrameLayout.LayoutParams foreParams = new FrameLayout.LayoutParams(
                    width, height);
            iv_voice_fore.setLayoutParams(foreParams);
            iv_voice_back
                    .setBackgroundResource(voice_now == 0 ? R.drawable.voiceno_bg
                            : R.drawable.voice_bg);
        }

        C3dvplayer vp = mMediaPlayer_3dv;
        // A local copy is used because stopVideo can clear the field, and position and duration
        // are read only after onPrepared has set isPrepared.
        if (vp != null && isPrepared) {
            setPointVideoNow(vp.getCurrentPosition());
            if (point_video_now >= 0) {
                seekBar_video.setProgress(point_video_now);
                tv_videoTimeNow.setText(String.valueOf(TimeString
                        .getTimeByDuration(point_video_now)));
            }
            seekBar_video.setMax(vp.getDuration());
            tv_videoTimeAll.setText(TimeString.getTimeByDuration(vp.getDuration()));

            String srcStr = "";
            // Network playback looks up subtitles 6 seconds earlier as well: at 65000 ms with
            // delay 500 the lookup time is 58500 ms. With no subtitles loaded the call throws, the
            // exception is swallowed, and srcStr stays "".
            int delaySubtitle = isFromNet ? 6 * 1000 : 0;
            try {
                srcStr = subtitles.GetSubTxt(point_video_now - delay - delaySubtitle);
            } catch (Exception e) {
            }
            // The bitmap is rebuilt only when the text changes, including a change to "" that
            // clears a previous line. 3D brands other than LG and none get the side-by-side bitmap
            // from getDestBmp with setup_outin, and all others get a plain one.
            if (srcStr == null || !srcStr.equals(preSub)) {
                if (srcStr != null) {
                    tv_srt_3d.setVisibility(View.VISIBLE);
                    if (!"".equals(srcStr) || (!"".equals(preSub) && "".equals(srcStr))) {
                        preSub = srcStr;
                        if (is3D && mMediaPlayer_3dv.Get3DBrand() != C3dvplayer.Brand3DLG && mMediaPlayer_3dv.Get3DBrand() != C3dvplayer.Brand3DNo) {
                            subtitlesBmp = BmpUtils.getDestBmp(preSub, textSize + 3, typeface, setup_outin.get());
                        } else {
                            subtitlesBmp = BmpUtils.getBitmapByString(preSub, textSize + 3, typeface);
                        }
                        tv_srt_3d.init(subtitlesBmp, this);
                    }
                }
            }
        }
        if (!isFromNet) {
            tv_videodownload.setVisibility(View.GONE);
        } else {
            tv_videodownload.setText(downloadPercentThread.getSpeed() + "kb/s");
        }
        tv_playmsgdownloading.setText(getResources().getString(
                R.string.downloadspeedmsg)
                + downloadPercentThread.getSpeed() + "kb/s");
        // /设置缓冲进度
        int buffered = downloadPercentThread.getBufferPercent();
        // A buffer value of 0 leaves the text as it is; values below 100 are shown as a percentage
        // between two strings, and 100 or more shows the finished message.
        if (buffered != 0) {
            if (buffered < 100) {
                tv_playmsgloading.setText(getResources().getString(
                        R.string.playloading1)
                        + buffered
                        + getResources().getString(R.string.playloading2));
            } else if (buffered >= 100) {

                tv_playmsgloading.setText(getResources().getString(
                        R.string.playloading3));
            }
        }


    }

    /**
     * 初始化handler,更新UI
     */
    private void initHandler() {
        // Handles the UI-thread side of every message posted by the worker threads, the player
        // listeners and the delayed hints.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_UI:
                        updateUI();
                        break;
                    case 89:
                        showSubtitleDialog(R.string.loadingsub_failed);
                        break;
                    case 104:
                        Toast.makeText(PlayAction.this, R.string.loadingsub_ok,
                                Toast.LENGTH_LONG).show();
                        break;
                    // Hides the scrolling message box and stops its thread; onPrepared and the
                    // error listener both post this.
                    case 23:
                        try {
                            layout_msgbox.setVisibility(View.GONE);
                            tv_playmsgcontent.stopThread();// 停止线程
                        } catch (Exception e) {
                        }
                        break;
                    case 55:
                        // errorWindowShowing keeps repeated failure messages, for example from
                        // both the error listener and toPlay, from stacking dialogs; closing the
                        // dialog either way finishes the activity.
                        try {
                            if (!errorWindowShowing) {
                                errorWindowShowing = true;
                                AlertDialog.Builder adb = new AlertDialog.Builder(
                                        PlayAction.this);
                                adb.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        try {
                                            errorWindowShowing = false;
                                            finish();
                                        } catch (Exception e) {
                                        }

                                    }
                                });
                                adb.setTitle(R.string.title)
                                        .setMessage(
                                                isFromNet ? R.string.failuretoplay
                                                        : R.string.failuretoplayloc)
                                        .setIcon(R.drawable.icon)
                                        .setPositiveButton(R.string.sure,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        errorWindowShowing = false;
                                                        finish();
                                                    }
                                                }).create().show();
                            }
                        } catch (Exception e) {
                            PrintUtils.printError(e);
                        }

                        break;

                    case DISMISS:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    case FIRST_PLAY:
                        // Network videos first ask about data usage while the "yes" hint is set:
                        // continue starts playback, and cancel or back finishes the activity;
                        // ticking the box stores "no" so later plays start at once.
                        if ("yes".equals(setup_playhint.get()) && isFromNet) {
                            View view = LayoutInflater.from(PlayAction.this)
                                    .inflate(R.layout.netflowtip, null);

                            AlertDialog.Builder ab = new AlertDialog.Builder(
                                    PlayAction.this);
                            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    tv_playmsgcontent.stopThread();// 停止线程
                                    finish();
                                }
                            });
                            ab.setTitle(R.string.title)
                                    .setIcon(R.drawable.icon)
                                    .setPositiveButton(R.string.continues,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    playPosition(position);
                                                }
                                            });

                            CheckBox checkBox = (CheckBox) view
                                    .findViewById(R.id.cb_flowtip);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                @Override
                                public void onCheckedChanged(
                                        CompoundButton buttonView,
                                        boolean isChecked) {
                                    setup_playhint.set(isChecked ? "no" : "yes");
                                }
                            });
                            ab.setView(view).setNegativeButton(
                                    R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {

                                            tv_playmsgcontent.stopThread();// 停止线程
                                            finish();
                                        }
                                    }).create().show();
                        } else {
                            playPosition(position);
                        }
                        break;
                    case toPlay_OK:
                        mSurfaceView.setVisibility(View.VISIBLE);
                        play();
                        break;
                    case ON_PREPARED:
                        onPrepared();
                        break;
                    // Posted from onResume 50 seconds after a resume without login; for network
                    // videos it offers to open the login screen.
                    case 91:
                        if (isFromNet) {
                            AlertDialog.Builder abd = new AlertDialog.Builder(
                                    PlayAction.this);
                            abd.setIcon(R.drawable.icon).setTitle(R.string.title);

                            abd.setMessage(R.string.notloginhint)
                                    .setPositiveButton(R.string.sure,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(
                                                            PlayAction.this,
                                                            LoginAct.class);
                                                    intent.putExtra("yk", false);
                                                    startActivity(intent);
                                                }
                                            }).setNegativeButton(R.string.cancel, null);
                            try {
                                abd.show();
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case 102:
                        progressbar_list.setVisibility(View.VISIBLE);
                        break;

                    case 93:
                        progressbar_list.setVisibility(View.GONE);
                        videoListAdapter.notifyDataSetChanged();
                        break;

                    // Posted 10 seconds after showGuide; the guide fades out only when it is still
                    // on screen.
                    case 9:
                        if (layout_guide_play.getVisibility() != View.GONE) {
                            Animation a = AnimationUtils.loadAnimation(PlayAction.this, R.anim.dismiss);
                            layout_guide_play.startAnimation(a);
                            layout_guide_play.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // 设置音量
    public void setAudios(int voice_point) {
        if (audioManager != null) {
            int max_voice = seekBar_voice.getMax();
            int audioMax = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int audios = (audioMax * voice_point) / max_voice;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audios, 0);
            PrintUtils.print("set seekbar_voice at:" + audios);
        }
    }

    // 设置当前播放进度
    public synchronized void setPointVideoNow(int position) {
        point_video_now = position;
    }

    /**
     * In 3D the brightness is never set below 0.2, so a stored 0.1 is applied as 0.2; in 2D the
     * stored value is used as it is.
     */
    public void setAlpha() {
        if (is3D) {
            PlayRegulate.setBrightness(this, Math.max(0.2f, setup_brightness.get()));
        } else {
            PlayRegulate.setBrightness(this, setup_brightness.get());
        }
    }

    // /初始化组件
    private void initComponent() {
        layout_voice_frame = (FrameLayout) findViewById(R.id.layout_voice_frame);
        iv_voice_back = (ImageView) findViewById(R.id.iv_voice_back);
        iv_voice_fore = (ImageView) findViewById(R.id.iv_voice_fore);

        btn_lock = (ImageButton) findViewById(R.id.btn_lock);
        btn_switch = (ImageButton) findViewById(R.id.btn_switch);
        btn_previous = (ImageButton) findViewById(R.id.btn_previous);
        btn_pause_start = (ImageButton) findViewById(R.id.btn_pause_start);
        btn_next = (ImageButton) findViewById(R.id.btn_next);
        btn_voice = (ImageButton) findViewById(R.id.btn_voice);
        entry_lg = (ImageButton) findViewById(R.id.entry_lg);
        seekBar_video = (SeekBar) findViewById(R.id.seekbar_video);
        seekBar_entry = (SeekBar) findViewById(R.id.seekbar_entry);

        seekBar_voice = (SeekBar) findViewById(R.id.seekbar_voice);

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        mSurfaceHolder = mSurfaceView.getHolder();

        // Push-buffer surfaces are requested only when setup_sysPlayPri is 1.
        if (setup_sysPlayPri.get() == 1) {
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        mSurfaceHolder.addCallback(new SurfaceCreatedCallback());//设置监听器
        mSurfaceView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams surfaceParams = mSurfaceView
                .getLayoutParams();
        surfaceParams.width = getWindow().getWindowManager()
                .getDefaultDisplay().getWidth();
        // The surface is given a 16:9 box across the display width, so a 1280 px wide display gets
        // a 720 px high surface.
        surfaceParams.height = surfaceParams.width * 9 / 16;
        mSurfaceView.setLayoutParams(surfaceParams);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        seekBar_voice.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar_voice.setProgress(audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC));

        tv_videoName = (TextView) findViewById(R.id.tv_videoName);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_power = (ImageView) findViewById(R.id.iv_power);
        tv_videoTimeNow = (TextView) findViewById(R.id.tv_videoTimeNow);
        tv_videoTimeAll = (TextView) findViewById(R.id.tv_videoTimeAll);
        tv_brightness_percent = (TextView) findViewById(R.id.tv_brightness_percent);
        layout_voice = (RelativeLayout) findViewById(R.id.layout_voice);
        layout_menus = (RelativeLayout) findViewById(R.id.layout_menus);
        layout_top = (RelativeLayout) findViewById(R.id.layout_top);
        layout_surfaceview = (RelativeLayout) findViewById(R.id.layout_surfaceview);

        BtnListener btnListener = new BtnListener();
        SeekBarListener seekBarListener = new SeekBarListener();

        btn_lock.setOnClickListener(btnListener);
        btn_switch.setOnClickListener(btnListener);
        btn_previous.setOnClickListener(btnListener);
        btn_pause_start.setOnClickListener(btnListener);
        btn_next.setOnClickListener(btnListener);
        btn_voice.setOnClickListener(btnListener);
        entry_lg.setOnClickListener(btnListener);
        seekBar_video.setOnSeekBarChangeListener(seekBarListener);
        seekBar_entry.setOnSeekBarChangeListener(seekBarListener);
        // The depth bar starts at the stored depth shifted by half its max, matching the inverse
        // mapping in SeekBarListener.
        seekBar_entry.setProgress(mS3DDepth.get() + seekBar_entry.getMax() / 2);
        seekBar_voice.setOnSeekBarChangeListener(seekBarListener);

        // /手势检测
        gestureListener = new GestureListener(this, getWindow(), this);
        mGesture = new GestureDetector(this, gestureListener);
        // Touches on the surface area go through the gesture detector, whose listener handles the
        // brightness, volume and menu timestamps that updateUI reads.
        layout_surfaceview.setOnTouchListener(this);

        tv_srt_3d = (SubView) findViewById(R.id.tv_srt_3d);
        textSize = 24;

        try {
            // A font name without ".ttf" gets the extension added before loading from
            // /system/fonts; if loading fails, typeface stays null and the bitmap helpers get
            // null.
            if (!setup_font.get().endsWith(".ttf")) {
                typeface = Typeface.createFromFile("/system/fonts/"
                        + setup_font.get() + ".ttf");
            } else {
                typeface = Typeface.createFromFile("/system/fonts/" + setup_font.get());

            }
        } catch (Exception e) {

        }

        textSize = setup_textsize.get();

        tv_videodownload = (TextView) findViewById(R.id.tv_videodownload);
        tv_playmsgloading = (TextView) findViewById(R.id.tv_playmsgloading);

        preparedListener = new MediaPlayer.OnPreparedListener() {

            public void onPrepared(MediaPlayer mp) {
                PlayAction.this.onPrepared();
            }

        };
        // On a player error the message box is closed first and then the failure dialog is
        // requested; returning true marks the error as handled for MediaPlayer.
        errorListener = new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.sendEmptyMessage(23);
                handler.sendEmptyMessage(55);

                return true;
            }
        };
        layout_msgbox = (RelativeLayout) findViewById(R.id.layout_msgbox);
        tv_playmsgcontent = (MarqueenView) findViewById(R.id.tv_playmsgcontent);
        tv_playmsgdownloading = (TextView) findViewById(R.id.tv_playmsgdownloading);

        layout_guide_play = (RelativeLayout) findViewById(R.id.layout_guide_play);
        tv_guide_play_left = (TextView) findViewById(R.id.tv_guide_play_left);
        tv_guide_play_center = (TextView) findViewById(R.id.tv_guide_play_center);
        tv_guide_play_right = (TextView) findViewById(R.id.tv_guide_play_right);
        cb_guide_play = (CheckBox) findViewById(R.id.cb_guide_play);
        cb_guide_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setup_playhint.set(isChecked ? "no" : "yes");
            }
        });
        uiview_3d = (UiView) findViewById(R.id.uiview_3d);
        layout_videolist_closed = (RelativeLayout) findViewById(R.id.layout_videolist_closed);
        layout_videolist_closed.setOnClickListener(btnListener);

        layout_videolist_inopened = (RelativeLayout) findViewById(R.id.layout_videolist_inopened);
        layout_videolist_opened = (RelativeLayout) findViewById(R.id.layout_videolist_opened);
        layout_videolist_inopened.setOnClickListener(btnListener);

        lv_player_list = (ListView) findViewById(R.id.lv_player_list);

        videoListAdapter = new VideoListAdapter();
        progressbar_list = (ProgressBar) findViewById(R.id.progressbar_list);

    }

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;

    /**
     * Finishes setup once the player is prepared: sets the 3D mode (the saved one after a pause,
     * otherwise the file's flag), chooses the start position, starts playback and shows the guide.
     * With no player left it finishes the activity.
     */
    public void onPrepared() {
        if (mMediaPlayer_3dv != null) {
            Open3D(saved3D > 0 ? (saved3D == 1) : mMediaPlayer_3dv.getIs3dv());// 是否为3d

        }
        saved3D = 0;

        if (mMediaPlayer_3dv == null) {
            try {
                finish();
            } catch (Exception e) {

            }
        } else {
            isPrepared = true;
            if (isFromNet) {
                layout_msgbox.setVisibility(View.VISIBLE);
                tv_playmsgcontent.init(
                        getResources().getString(R.string.companyinfo), 20);// 设置滚动信息内容和速度
                mMediaPlayer_3dv.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // With no resume point from a pause, the history entry for this path is checked, and a
            // saved time over 1 second offers to continue there; a missing entry throws inside the
            // try and leaves 0.
            if (videoposition == 0) {

                int last_time = 0;
                String time = "0";
                try {
                    Map<String, String> itemMap = HistoryTool.findItem(videoPath, true);
                    time = itemMap.get("timenow");// 取当前要播放的视频的曾经播放到的位置
                    last_time = (int) TimeString.getDurationByTimeStr(time);
                } catch (Exception e) {

                }
                final int final_last_time = last_time;
                if (last_time > 1000) {
                    try {
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.title)
                                .setMessage(R.string.continuelasttime)
                                .setIcon(R.drawable.icon)
                                .setPositiveButton(R.string.sure,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // 点击"确定"按钮之后的操作
                                                setPointVideoNow(seekBar_video
                                                        .getProgress());
                                                mMediaPlayer_3dv.seekTo(final_last_time);
                                            }
                                        }).setNegativeButton(R.string.cancel, null)
                                .create().show();
                    } catch (Exception e) {

                    }
                }
            } else {
                // After a pause the player seeks straight to the recorded position and the resume
                // point is cleared, so a later prepare goes back to the history prompt.
                setPointVideoNow(seekBar_video.getProgress());
                mMediaPlayer_3dv.seekTo(videoposition);
                videoposition = 0;
            }
            mMediaPlayer_3dv.start();
            showGuide();
            tv_videoName.setText(names.get(position));

            // The message box shown above for network videos is hidden again as soon as the
            // handler runs this message.
            handler.sendEmptyMessageDelayed(23, 0);
            isPlaying = true;

            setMenusShow(false);
            // Taps on the surface area toggle the menus once a track has been prepared.
            layout_surfaceview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setMenusShow(!mMenuShowing);
                }
            });
        }
    }

    /**
     * Plays the gesture guide animation only while the play hint is "yes" and the guide is not
     * already visible, and schedules message 9 to hide it after 10 seconds.
     */
    private void showGuide() {
        if ("yes".equals(setup_playhint.get())) {
            if (layout_guide_play.getVisibility() != View.VISIBLE) {
                layout_guide_play.setVisibility(View.VISIBLE);
                cb_guide_play.setChecked(false);
                Animation a = AnimationUtils.loadAnimation(this, R.anim.playshow);
                tv_guide_play_left.startAnimation(a);
                tv_guide_play_center.startAnimation(a);
                tv_guide_play_right.startAnimation(a);
                Animation a2 = AnimationUtils.loadAnimation(this, R.anim.playcbshow);
                cb_guide_play.startAnimation(a2);
                handler.sendEmptyMessageDelayed(9, 10000);
            }
        }
    }

    boolean mMenuShowing = false;

    /**
     * 控制播放界面界面，true-显示， false-隐藏
     *
     * @param showIt
     */
    private void setMenusShow(boolean showIt) {
        // Showing stamps the time that updateUI measures its 4 second timeout from; hiding sets 0,
        // which also closes the playlist.
        mMenuShowing = showIt;
        if (showIt) {
            gestureListener.lastMenushowTime = System.currentTimeMillis();
        } else {
            gestureListener.lastMenushowTime = 0;
        }
        if (!showIt) {
            gestureListener.isListOpened = false;
        }

        if (showIt) {
            // While locked only the bottom bar appears, which SetMenuLock has reduced to the lock
            // button; the playlist tab appears only for local files when the list is not already
            // open.
            if (!isLocked) {
                layout_top.setVisibility(View.VISIBLE);
                layout_voice.setVisibility(View.VISIBLE);
                if (layout_videolist_opened.getVisibility() != View.VISIBLE && !isFromNet) {
                    layout_videolist_closed.setVisibility(View.VISIBLE);
                }
            }
            layout_menus.setVisibility(View.VISIBLE);
        } else {
            layout_top.setVisibility(View.GONE);
            layout_voice.setVisibility(View.GONE);
            layout_menus.setVisibility(View.GONE);
            uiview_3d.setVisibility(View.GONE);
            layout_videolist_closed.setVisibility(View.GONE);
            layout_videolist_opened.setVisibility(View.GONE);
        }

    }

    /**
     * Locking hides every control except the lock button, removes the bottom bar background and
     * closes the playlist; unlocking makes the controls visible again.
     */
    private void SetMenuLock(boolean lock3D) {
        layout_menus.setVisibility(View.VISIBLE);
        layout_menus.setVisibility(View.VISIBLE);
        btn_lock.setVisibility(View.VISIBLE);
        btn_lock.setVisibility(View.VISIBLE);
        btn_lock.setBackgroundResource(lock3D ? R.drawable.lock_l
                : R.drawable.unlock_l);
        layout_menus.setBackgroundResource(lock3D ? 0 : R.drawable.bottom);
        int visibility = lock3D ? View.INVISIBLE : View.VISIBLE;
        layout_voice.setVisibility(visibility);
        layout_top.setVisibility(visibility);
        btn_switch.setVisibility(visibility);
        btn_previous.setVisibility(visibility);
        btn_next.setVisibility(visibility);
        btn_voice.setVisibility(visibility);
        btn_pause_start.setVisibility(visibility);

        if (lock3D) {
            gestureListener.isListOpened = false;
            layout_videolist_closed.setVisibility(View.GONE);
            layout_videolist_opened.setVisibility(View.GONE);

        }
        isLocked = lock3D;
    }

    /**
     * Stores the mode even without a player, so onPrepared and updateUI see it; with a player it
     * rebuilds the current subtitle bitmap for the new mode, reconfigures the surface, applies the
     * 3D brightness floor and flips the switch icon to show the other mode.
     */
    public void Open3D(boolean v3D) {
        is3D = v3D;
        if (mMediaPlayer_3dv != null) {
            PrintUtils.print("open3d()2...");
            if (is3D && mMediaPlayer_3dv.Get3DBrand() != C3dvplayer.Brand3DLG && mMediaPlayer_3dv.Get3DBrand() != C3dvplayer.Brand3DNo) {
                subtitlesBmp = BmpUtils.getDestBmp(preSub, textSize + 3, typeface, setup_outin.get());
            } else {
                subtitlesBmp = BmpUtils.getBitmapByString(preSub, textSize + 3, typeface);
            }
            tv_srt_3d.init(subtitlesBmp, this);
            mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, is3D);
            mMediaPlayer_3dv.Set3DView(is3D ? 1 : 0);
            setAlpha();
            btn_switch.setBackgroundResource(is3D ? R.drawable.btn_2d_covert
                    : R.drawable.btn_3d_covert);
            mMediaPlayer_3dv.setDisplay(mSurfaceHolder);
        }
    }

    // /暂停
    private void myPause() {
        if (mMediaPlayer_3dv != null && mMediaPlayer_3dv.isPlaying()) {
            mMediaPlayer_3dv.pause();
        }
        isPlaying = false;
    }

    // /播放
    private void myPlay() {
        isPlaying = true;

        if (mMediaPlayer_3dv != null) {
            mMediaPlayer_3dv.start();
        } else {
            playPosition(position);
        }
    }

    /**
     * Attaches the prepared and error listeners and prepares the player. Network playback on the
     * system player uses prepareAsync, which calls preparedListener. Everything else prepares
     * synchronously on a worker thread, which posts ON_PREPARED only for a non-system player.
     * Subtitle loading starts at the same time.
     */
    private boolean play() {
        boolean playedOK = false;
        PrintUtils.print("play() start");
        if (mMediaPlayer_3dv != null) {
            try {
                tv_videodownload.setVisibility(View.VISIBLE);
                // /添加准备完成和错误监听
                mMediaPlayer_3dv.setOnPreparedListener(preparedListener);
                mMediaPlayer_3dv.setOnErrorListener(errorListener);
                if (isFromNet && mMediaPlayer_3dv.IsSysPlayer()) {
                    mMediaPlayer_3dv.prepareAsync();// 这里是异步加载,也就是开启子线程去加载，不影响主（UI）线程。
                    layout_msgbox.setVisibility(View.VISIBLE);
                    tv_playmsgcontent.init(
                            getResources().getString(R.string.companyinfo), 20);// 设置滚动信息内容和速度
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            // stopVideo may clear the field while this runs; the play is then over.
                            try {
                                PrintUtils.print("prepare()");
                                mMediaPlayer_3dv.prepare();// 这里是同步的，会阻塞主（UI）线程，所以改为子线程来实现
                                PrintUtils.print("prepare() OK");
                                if (!mMediaPlayer_3dv.IsSysPlayer()) {
                                    handler.sendEmptyMessage(ON_PREPARED);
                                }
                            } catch (Exception e) {
                                PrintUtils.printError(e);
                            }
                        }
                    }.start();
                }
                loadSubtitle();
                playedOK = true;
            } catch (Exception e) {
                AlertBuilder.alert(this, R.string.playError);
                stopVideo(false);
                handler.sendEmptyMessageDelayed(55, 100);
                PrintUtils.printError(e);
            }
        }
        return playedOK;
    }

    /**
     * Releases the current player: stops a running init thread, turns 3D off, frees the player's
     * object, then stops and releases it on the calling thread. It then clears the field and
     * progress bar and shows the menus; it does nothing when no player exists.
     */
    private void stopVideo(boolean threadedStop) {
        // A local copy is used so the release still targets this player if the field is reassigned
        // during the call.
        C3dvplayer mp = mMediaPlayer_3dv;
        try {
            if (mp != null) {
                if (mInitThread != null) {
                    try {
                        mInitThread.stop();
                    } catch (Exception e) {

                    }
                }

                tv_videoName.setText(""); //置空名称
                // 设置为非3D
                mp.Open3d(mSurfaceView, mSurfaceHolder, false);
                mp.delobj();

                // 始终在当前线程中释放播放器
                boolean releaseInThread = false;
                if (releaseInThread) {
                    threadedStopAndRelease();
                } else {
                    mp.stop();
                    mp.release();
                }

                is3D = false;
                mMediaPlayer_3dv = null;
                isPlaying = false;

                seekBar_video.setProgress(0);
                seekBar_video.setSecondaryProgress(0);
                setMenusShow(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                // The integer division happens before the conversion to double, so level 37 of
                // scale 50 gives 74 and the fourth icon; the bands are at most 5, 20, 40, 60, 80
                // and above.
                double bl = level * 100 / scale;
                PrintUtils.print("battery now:" + bl);
                // /设置电力
                if (bl <= 5.00) {
                    iv_power.setBackgroundResource(R.drawable.power_zero);
                } else if (bl <= 20.00 && bl > 5.00) {
                    iv_power.setBackgroundResource(R.drawable.power_one);
                } else if (bl <= 40.00 && bl > 20.00) {
                    iv_power.setBackgroundResource(R.drawable.power_two);
                } else if (bl <= 60.00 && bl > 40.00) {
                    iv_power.setBackgroundResource(R.drawable.power_three);
                } else if (bl <= 80.00 && bl > 60.00) {
                    iv_power.setBackgroundResource(R.drawable.power_four);
                } else if (bl > 80.00) {
                    iv_power.setBackgroundResource(R.drawable.power_five);
                }

            }
        }
    };

    /**
     * Called when the progress bar reaches the last second: it records the old progress, rewinds
     * to 0 and pauses instead of letting the track end.
     */
    public void whenStoped() {
        setPointVideoNow(seekBar_video.getProgress());
        mMediaPlayer_3dv.seekTo(0);
        myPause();
    }

    /**
     * Adds a history entry only when both duration and progress are at least 1 second; a position
     * within the last second is saved as 0, so 119500 of 120000 ms is stored as 0 and the next
     * play starts from the beginning.
     */
    private void saveTimeNow() {
        try {
            if (videoPath != null && !videoPath.equalsIgnoreCase("")) {
                // /判断当前播放的是网络还是本地
                String netorloc = isFromNet ? "net" : "loc";

                int videoTimeAll = seekBar_video.getMax();
                int timeNow = seekBar_video.getProgress();
                // /当前播放的视频的时间不少于1秒且播放进度不少于1秒
                if (videoTimeAll >= 1000 && timeNow >= 1000) {// 已经播放的时间不少于一秒，则认为有过播放历史，在播放历史中保存本条记录，并写入曾经播放到的时间
                    PrintUtils.print("videoposition1=" + timeNow);
                    // /当前播放进度距视频结尾不足1秒,则设置当前播放进度为0,即重新播放视频
                    if (timeNow + 1000 > videoTimeAll) {
                        timeNow = 0;
                    }
                    PrintUtils.print("videoposition2=" + timeNow);
                    String size = "", caption = "", captionen = "", kind = "", id = "";
                    // Items opened from a file URI have no list, so size, caption, kind and id
                    // stay empty strings.
                    if (list != null && list.get(position) != null) {
                        size = list.get(position).get("size");
                        caption = list.get(position).get("caption");
                        captionen = list.get(position).get("captionen");
                        kind = list.get(position).get("kind");
                        if (kind == null || "".equals(kind)) {
                            kind = "video";
                        }
                        id = list.get(position).get("id");
                        if (id == null || "".equals(id)) {
                            id = list.get(position).get("mid");
                        }

                    }

                    HistoryTool.addItem(true, names.get(position), size,
                            TimeString.getTimeByDuration(timeNow),
                            TimeString.getTimeByDuration(videoTimeAll),
                            videoPath, caption, captionen, new Date()
                                    .toLocaleString(), netorloc, kind, id);
                    PrintUtils.print("HistoryTool.addItem" + videoPath);
                    // Local files also record total and current time in Loc_list; the total is
                    // written only when it is positive.
                    if (!isFromNet) {
                        // 本地视频的比例值
                        Loc_list loc = new Loc_list(this);
                        if (videoTimeAll > 0)
                            loc.setTall(TimeString.getTimeByDuration(videoTimeAll),
                                    videoPath);
                        loc.setTnow(TimeString.getTimeByDuration(timeNow),
                                videoPath);
                    }
                    PrintUtils.print("saveTimeNow" + videoPath);
                }
            }
        } catch (Exception e) {
        }
    }

    // 离开页面时关闭监听器并停止播放
    @Override
    protected void onPause() {
        super.onPause();

        // /注销电量监听
        try {
            unregisterReceiver(mBatteryInfoReceiver);
            mKeyguardLock.reenableKeyguard();// 恢复锁屏
        } catch (Exception e) {

        }
        // saved3D and videoposition are recorded before stopVideo clears is3D and the player, so
        // onResume and onPrepared can restore both.
        saved3D = is3D ? 1 : 2;
        try {
            int videoTimeAll = seekBar_video.getMax();
            int timeNow = seekBar_video.getProgress();
            if (videoTimeAll > 1000 && timeNow > 1000) {
                videoposition = timeNow;
            }
        } catch (Exception e) {

        }
        // UI ticks are removed, the thread is told to stop and joined, and queued ticks are
        // removed again, so no updateUI runs after the player is released below.
        try {
            handler.removeMessages(UPDATE_UI);
            mUIUpdateThreadObj.exit = true;
            mUIUpdateThread.join();
            handler.removeMessages(UPDATE_UI);
        } catch (InterruptedException e) {
        }
        tv_playmsgcontent.stopThread();// 停止线程
        stopVideo(true);
    }

    /**
     * Registers the battery receiver, whose broadcast is sticky so the icon updates right away,
     * disables the keyguard, schedules the login hint, restarts playback after a pause and starts
     * a new UI update thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        // /监听电力变化
        registerReceiver(mBatteryInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // /禁用锁屏
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("");
        mKeyguardLock.disableKeyguard();
        if (!LoginAct.isLogin()) {
            handler.sendEmptyMessageDelayed(91, 50000);
        }
        // On the first resume videoposition is 0, and playback starts from surfaceCreated through
        // FIRST_PLAY instead.
        if (videoposition != 0) {
            myPlay();
        }
        // /更新ui
        mUIUpdateThreadObj = new UIUpdateThread();
        mUIUpdateThread = new Thread(mUIUpdateThreadObj);
        mUIUpdateThread.start();
    }

    /**
     * Stops and releases whatever player is in the field when the worker runs, off the UI thread;
     * the back key uses it before finishing.
     */
    private void threadedStopAndRelease() {
        new Thread() {
            @Override
            public void run() {
                try {
                    PrintUtils.print("release()");
                    mMediaPlayer_3dv.stop();
                    mMediaPlayer_3dv.release();
                    PrintUtils.print("release() OK");
                } catch (Exception e) {
                    mMediaPlayer_3dv = null;
                }
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Volume keys move the stream by 10% of its range: at 7 of 15 (0.467) volume up gives
            // 0.567, which truncates to 8. Returning true keeps the system volume handling from
            // running as well.
            float rate = (float) (audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC))
                    / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            rate += keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0.1f : -0.1f;
            rate = Math.max(0.0f, Math.min(rate, 1.0f));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) (audioManager
                            .getStreamMaxVolume(AudioManager.STREAM_MUSIC) * rate),
                    0);
            gestureListener.lastVolumeTime = System.currentTimeMillis();
            updateUI();
            return true;

        }
        if (keyCode == KeyEvent.KEYCODE_MENU && !isLocked) {
            Open3D(!is3D);
        }
        // Back while unlocked drops any pending failure dialog, saves history, turns 3D off,
        // releases the player in the background, stops the download thread and finishes; while
        // locked it only shows a toast.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isLocked) {
            handler.removeMessages(55);

            if (mMediaPlayer_3dv != null) {
                if (layout_msgbox.getVisibility() == View.VISIBLE) {
                    layout_msgbox.setVisibility(View.GONE);// 隐藏消息框
                    tv_playmsgcontent.stopThread();// 停止线程
                }
                tv_srt_3d.setVisibility(View.GONE);
                saveTimeNow();
                mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder, false);
                mMediaPlayer_3dv.delobj();
                is3D = false;
                threadedStopAndRelease();
            }
            downloadPercentThread.stop();
            this.finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isLocked) {

            Toast.makeText(this, R.string.locked, Toast.LENGTH_LONG).show();
        }

        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    /**
     * 播放视频文件
     *
     * @return boolean 是否播放成功
     */
    private boolean playPosition(int position) {
        PrintUtils.print("playPosition(0)" + position);
        if ((position >= 0 && position < paths.size())) {
            saveTimeNow();

            // 释放当前播放器
            stopVideo(false);

            this.position = position;
            // 初始化播放器
            InitFile(paths.get(position));
            videoListAdapter.notifyDataSetChanged();
            isPlaying = true;

            PrintUtils.print("playPosition(9)" + position);
            return true;
        } else {
            return false;
        }

    }

    private class BtnListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int key = v.getId();
            switch (key) {
                case R.id.entry_lg:
                    // The depth button swaps the bottom bar between the depth bar and the progress
                    // bar with its times; the download text comes back only when isSysSupport and
                    // isFromNet are both set.
                    if (seekBar_entry.getVisibility() == View.GONE) {
                        seekBar_entry.setVisibility(View.VISIBLE);
                        seekBar_video.setVisibility(View.GONE);
                        tv_videoTimeNow.setVisibility(View.GONE);
                        tv_videodownload.setVisibility(View.GONE);
                        tv_videoTimeAll.setVisibility(View.GONE);
                        entry_lg.setBackgroundResource(R.drawable.btn_lg_back);
                    } else {
                        seekBar_entry.setVisibility(View.GONE);
                        seekBar_video.setVisibility(View.VISIBLE);
                        tv_videoTimeNow.setVisibility(View.VISIBLE);
                        if (isSysSupport && isFromNet) {
                            tv_videodownload.setVisibility(View.VISIBLE);
                        }
                        tv_videoTimeAll.setVisibility(View.VISIBLE);
                        entry_lg.setBackgroundResource(R.drawable.btn_lg_entry);
                    }

                    break;

                case R.id.btn_lock:
                    SetMenuLock(!isLocked);
                    break;
                case R.id.btn_switch:
                    Open3D(!is3D);
                    break;
                case R.id.btn_previous:
                case R.id.btn_next:
                    saveTimeNow();// 保存当前视频记录
                    // Neighbouring tracks are checked against names, so previous on the first item
                    // (position 0 gives -1) shows the "no previous" alert.
                    int position = key == R.id.btn_previous ? (PlayAction.this.position - 1)
                            : (PlayAction.this.position + 1);
                    if (position >= 0 && position < names.size()) {
                        playPosition(position);
                    } else {
                        AlertBuilder.alert(PlayAction.this,
                                (key == R.id.btn_previous ? R.string.noPre : R.string.noNext));
                    }
                    break;
                case R.id.btn_pause_start:
                    if (isPlaying) {
                        myPause();
                    } else {
                        myPlay();
                    }
                    break;
                case R.id.btn_voice:
                    // Leaving for audio saves history and turns 3D off before finishing; the
                    // player is released in onPause.
                    saveTimeNow();
                    if (mMediaPlayer_3dv != null) {
                        mMediaPlayer_3dv.Open3d(mSurfaceView, mSurfaceHolder,
                                false);
                        mMediaPlayer_3dv.delobj();
                        is3D = false;
                    }
                    finish();
                    break;
                case R.id.layout_videolist_closed:
                    layout_videolist_opened.setVisibility(View.VISIBLE);
                    layout_videolist_closed.setVisibility(View.GONE);
                    gestureListener.isListOpened = true;
                    // The adapter and item listener are attached only the first time the list
                    // opens.
                    if (lv_player_list.getAdapter() == null) {
                        lv_player_list.setAdapter(videoListAdapter);
                    }
                    if (lv_player_list.getOnItemClickListener() == null) {
                        lv_player_list.setOnItemClickListener(new ItemClick());
                    }
                    lv_player_list.setOnScrollListener(myOnScrollListener);
                    break;
                case R.id.layout_videolist_inopened:
                    layout_videolist_opened.setVisibility(View.GONE);
                    layout_videolist_closed.setVisibility(View.VISIBLE);
                    gestureListener.isListOpened = false;
                    setMenusShow(true);
                    break;
            }
        }

    }

    /**
     * Any scroll in the playlist renews the menu timestamp so the menus do not auto-hide while the
     * user is browsing.
     */
    private AbsListView.OnScrollListener myOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            gestureListener.lastMenushowTime = System.currentTimeMillis();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            gestureListener.lastMenushowTime = System.currentTimeMillis();
        }
    };

    private class ItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // 播放选择的视频
            playPosition(position);
        }
    }

    class SeekBarListener implements
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // The end check is not limited to user drags: any progress within the last second of a
            // bar longer than 1 second calls whenStoped.
            if (seekBar.equals(seekBar_video)) {// /video播放进度条
                if (progress >= seekBar_video.getMax() - 1000
                        && seekBar_video.getMax() > 1000) {// 视频播放结束
                    whenStoped();
                }
                if (seekBar.equals(seekBar_video) && fromUser) {
                    // A user drag resets the subtitle lookup and seeks the player; without a
                    // player the bar goes back to 0.
                    if (subtitles != null) {
                        subtitles.reset();
                    }
                    if (mMediaPlayer_3dv != null) {
                        setPointVideoNow(seekBar_video.getProgress());
                        mMediaPlayer_3dv.seekTo(progress);
                        PrintUtils.print("video now:" + progress);
                    } else {
                        seekBar_video.setProgress(0);
                    }
                }
            }
            if (seekBar.equals(seekBar_voice) && fromUser) {
                point_voice_now = seekBar_voice.getProgress();
                setAudios(point_voice_now);
            }
            // Depth is progress minus half the bar's max and is stored before it is applied, so
            // without a player the value is still saved when the call throws.
            if (seekBar.equals(seekBar_entry)) {
                try {
                    int middle = seekBar_entry.getMax() / 2;
                    mS3DDepth.set(progress - middle);
                    mMediaPlayer_3dv.setS3DDepth(progress - middle);
                } catch (Exception e) {
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            PrintUtils.print("start:" + seekBar.getProgress());

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            PrintUtils.print("end:" + seekBar.getProgress());
        }
    }

    /**
     * Lists names, inflating a new row on each call, and colours the row at the current position
     * orange while the others stay white.
     */
    private class VideoListAdapter extends BaseAdapter {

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
            View view = LayoutInflater.from(PlayAction.this).inflate(
                    R.layout.lv_plalyerlist_item, null);
            TextView tv_player_list_item = (TextView) view
                    .findViewById(R.id.tv_player_list_item);
            tv_player_list_item.setText(names.get(position));
            tv_player_list_item.setTextColor(position == PlayAction.this.position ? Color.rgb(206, 109, 38)
                    : Color.rgb(255, 255, 255));
            return view;
        }

    }

    /**
     * 销毁时取消屏幕常亮
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrintUtils.print("onDestroy()");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 更新ui
     */
    private class UIUpdateThread implements Runnable {
        /**
         * Set by onPause, which then joins the thread; the loop ends within one 100 ms sleep.
         */
        public boolean exit = false;

        public void run() {
            while (!exit) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                handler.sendEmptyMessage(UPDATE_UI);
            }
        }
    }

    /**
     * Reattaches the display when the surface is recreated (before the first play no player exists
     * and the call throws), and posts FIRST_PLAY once per activity instance: at once when the
     * server has a port, otherwise after 2 seconds.
     */
    private class SurfaceCreatedCallback implements SurfaceHolder.Callback {
        //当surface发生改变的时候
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int format,
                                   int w, int h) {

        }

        //当surface被创建的时候
        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            try {
                mMediaPlayer_3dv.setDisplay(surfaceholder);
            } catch (Exception e) {
                PrintUtils.print("setDisplay failed");
            }
            if (first) {
                handler.sendEmptyMessageDelayed(FIRST_PLAY, serverManager != null && serverManager.Port() > 0 ? 0 : 2000);
            }
            first = false;
        }

        //当surface被销毁的时候
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {

        }
    }
}
