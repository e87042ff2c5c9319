/*
 * Runs the player's main screen: after a welcome animation it opens either an online catalogue or
 * a local file list, and it switches screens by hiding every view in visibles and then showing
 * one. Threads for page loads, the update check and downloads report only through a Handler built
 * on the UI thread, which binds pages, shows wait and error dialogs and redraws download rows. One
 * bottom bar serves both modes: initNetVideo and initLocalVideo refill it with their own items and
 * listener, and netOrLoc tells the back key which listener to replay. Downloads are five parallel
 * lists kept in step with a download table and the maps in DownloadEngine.
 */
package com.renbevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.player.HttpServer.ServerManager;
import com.player.R;
import com.player.play.PlayAction;
import com.renbevia.business.AppUpdate;
import com.renbevia.business.FileBrowserHelper;
import com.renbevia.business.PageHandler;
import com.renbevia.business.PhbAdapter;
import com.renbevia.business.UpdateControl;
import com.renbevia.download.DownloadEngine;
import com.renbevia.download.DownloadProgressListener;
import com.renbevia.download.FileDownload;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.DateBase;
import com.renbevia.tools.PlayRegulate;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;
import com.renbevia.tools.WifiState;
import com.renbevia.widget.BannerControll;
import com.renbevia.widget.ContentPage;
import com.renbevia.widget.FileBrowser;
import com.renbevia.widget.HistoryTool;
import com.renbevia.widget.HorizontalControl;
import com.renbevia.widget.Loc_list;
import com.renbevia.widget.SearchControll;
import com.renbevia.widget.ShowHint;
import com.renbevia.widget.netView;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口
 * 
 */
public class Main extends Activity {

    /**
     * Takes the longer side of the display so the bottom bar is laid out for the landscape width
     * whichever way the device is held.
     */
    private int                   screenWidth;            // 屏幕的宽度

    /**
     * Created in initHandler on the UI thread during onCreate; every worker thread here posts to
     * it, so it must exist before selectJson, selectJson_ranklist, isUpdate or download run.
     */
    public Handler                handler;                // 处理分页数据请求错误消息的handler

    /**
     * Shared by both modes: initNetVideo and initLocalVideo each clear and refill it with a
     * different item set and listener, so an item index means a different screen depending on
     * which of them ran last.
     */
    private HorizontalControl     control_bottom;         // 底部主导航条
    private BannerControll        banner_top;             // 视频列表右边导航条
    BannerControll                controll;               // 下载界面下导航
    private BannerControll        banner_history;         // 历史记录右导航
    private BannerControll        banner_rank;            // 排行榜右导航
    private BannerControll        banner_localvideo;      // 本地视频右导航
    private BannerControll        banner_manual;          // 手动开打右导航
    private RelativeLayout        layout_videolist;       // 视频列表界面
    private RelativeLayout        layout_openmanual;      // 手动开打界面
    private RelativeLayout        layout_history;         // 历史记录界面
    private RelativeLayout        layout_localvideo;      // 本地视频界面
    private RelativeLayout        layout_ranklist;        // 排行榜界面
    private RelativeLayout        layout_content;         // 视频详细
    private RelativeLayout        layout_search;          // 搜索
    private RelativeLayout        layout_download;        // 下载
    public SearchControll         search;                 // 搜索控件
    private netView               mNetview;               // 视频列表按钮
    private TextView              tv_localfresh;          // 本地视频刷新
    private TextView              streaming;              // 流媒体入口
    private FileBrowser           fileBrowser;            // 文件浏览器
    ListView                      lv_download;            // 下载列表
    MyAdapter                     downloadAdapter;        // 下载适配器
    private ListView              listview;               // 排行榜列表
    private Loc_list              lv_localvideo;          // 本地视频列表
    private PhbAdapter            phbAdapter;             // 排行榜适配器
    private ProgressDialog        pd;                     // 等待网络数据对话框
    /**
     * One page per top tab, indexed like mark; a page whose URL is already set is not requested
     * again, so revisiting a tab reuses that page.
     */
    private PageHandler[]         mJsonpage;              // 视频列表json页面
    private PageHandler[]         mJsonpage_rank;         // 排行榜json页面
    private ContentPage           cp;                     // 视频详细页面

    /**
     * Row i holds the value sent as mark= in the request and the tab label, and the row index
     * equals the banner position passed to selectJson.
     */
    private String[][]            mark;                   // 顶部导航标签
    /**
     * Same shape for the ranking tabs: column 0 is the order= value in the request, column 1 the
     * label shown in banner_rank and on the adapter.
     */
    private String[][]            mark_rank;

    private HistoryTool           ht;                     // 历史记录方案
    private ShowHint              showHint;               // 历史记录方案默认文字
    private UpdateControl         uc;                     // 版本更新
    private Value<String>         isfirst;
    private String                scan;
    private Value<String>         scanpath;               // 默认路径
    private Value<String>         lastopen;               // 上次路径
    private Value<String>         lastscan;               // 上次扫描路径
    private Value<String>         scansub;                // 是否扫描子目录
    private Value<String>         setup_inwhich;          // 开机是进入哪种列表
    /**
     * Applied in onCreate, in onResume and when entering local mode from setup; 0.8 is used when
     * nothing else is set.
     */
    private Value<Float>          setup_brightness       = Value.newValue(
                                                                 "setup_brightness", 0.8F);

    /**
     * Also picks which bottom-bar listener onKeyDown replays for the back key: true uses the
     * online set, false the local set.
     */
    private boolean               netOrLoc       = true; // 从设置或者开机进入网络视频还是本地视频
    /**
     * Passed to FileBrowser and used to choose whether browsing updates lastopen (false) or
     * lastscan (true).
     */
    boolean                       isjustfold     = false; // 目录浏览器|文件浏览器标记（控件）
    // 所有可切换显示的界面
    private ArrayList<Object>     visibles       = new ArrayList<Object>();

    // 主导航点击监听事件
    private SampleListenerBottom        bottomclickListener      = new SampleListenerBottom();
    /**
     * Listeners are kept as single instances in fields so onKeyDown can call onClick on them
     * directly to emulate a tap on the highlighted tab.
     */
    private SampleListenerBottomLoc     bottomclickListenerLoc   = new SampleListenerBottomLoc();
    private SampleListenerHistory       clickListenerHistory     = new SampleListenerHistory();
    private SampleListener_rank         clickListener_rank       = new SampleListener_rank();
    private SampleListener              clickListener            = new SampleListener();

    /**
     * Set by the welcome callback; the update-check thread polls it every 500 ms and only posts
     * its result after it turns true, so update dialogs do not appear over the welcome screen.
     */
    private boolean      isPlayOver = false;    // 启动软件欢迎界面是否结束
    /**
     * Message codes handled by handler must stay distinct from the other codes it also handles:
     * UPGRADE, NOUPGRADE, DOWNLOAD_ERROR, DOWNLOAD_UPDATE_PRO, 1111, PD_START and PD_DISMISS.
     */
    private final int    VIDEODETAILED  = -10;  // 查看一个视频的详细信息
    private final int    NETVIDEO       = 4097; // 点击视频列表之后的处理
    private final int    RANKVIDEO      = 4098; // 点击排行榜之后的处理
    private final int    NETERROR       = 4099; // 视频列表网络未连接 
    private final int    RAK_NETERROR   = 4100; // 排行榜网络未连接 

    /**
     * Written by the NetVideoThread constructor on the calling thread and read by its run method
     * to index mJsonpage and mark.
     */
    private int  netVideoPostion = 0;           // 视频列表记录顶导航条位置
    /**
     * Copied from netVideoPostion when a load starts; GalleryListener uses it to pick the category
     * for the detail page, and the error dialog's retry reloads that tab.
     */
    private int  mposition;                     // 视频列表记录跳转详细页面的按钮位置
    /**
     * Set in selectJson_ranklist before its worker starts; the worker, showInfo and the retry
     * button all index with it.
     */
    private int  iposition;                     // 排行榜记录跳转详细页面的按钮位置

    /**
     * 初始化软件
     */
    public void onCreate(Bundle savedInstanceState) {
        // The database helper is initialised first so later steps that read or write it find it
        // ready; it is initialised again just before HistoryTool is created.
        DateBase.Init(getApplicationContext());
        
        // The HTTP server manager is a static on PlayAction and is built only when absent, so
        // recreating this activity keeps the existing one. If construction throws, the failure is
        // only logged and the field stays null, so the next onCreate tries again.
        if (PlayAction.serverManager == null) {
            
            try
            {
                PrintUtils.print("creating serverManager");
                PlayAction.serverManager = new ServerManager(Main.this);
                PrintUtils.print("creating serverManager OK");
            }
            catch (Exception e1)
            {
                PrintUtils.print("creating serverManager Failed");
            }

  
        }
      

        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Transient focus on the music stream is requested with a null listener, so focus changes
        // are not reported back to this activity.
        audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        
        super.onCreate(savedInstanceState);

        // Applies the stored brightness, 0.8 when unset, before any layout is shown.
        PlayRegulate.setBrightness(this, setup_brightness.get());

        // 设置无标题和全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires requestWindowFeature before setContentView, so the no-title request
        // must stay between the fullscreen flag and the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // 显示启动软件界面
        Welcome welcome = new Welcome(this);
        // When the animation ends the start screen is chosen first and only then is isPlayOver
        // raised, which releases the waiting update-check thread.
        welcome.setOnCompletionListener(new Welcome.OnWelcomeCompletionListener() {
            public void onCompletion() {
                toNetOrLoc();
                isPlayOver = true;
                PrintUtils.print("开启软件动画结束：" + isPlayOver);
            }
        });

        // 获取屏幕的宽度
        Display display = getWindowManager().getDefaultDisplay(); 
        int height = display.getHeight();
        int width  = display.getWidth();  
        // Keeps the larger dimension: a 1280x720 display gives 1280 in portrait and in landscape.
        screenWidth = width > height ? width : height;
        PrintUtils.print("屏幕的宽度为：" + screenWidth);

        // 加载网络内容显示部分
        layout_content = (RelativeLayout) findViewById(R.id.layout_content);
        // The detail page is registered so setVisiblesGone hides it whenever another screen is
        // shown.
        visibles.add(layout_content);
        
        // 添加历史记录
        DateBase.Init(getApplicationContext());
        // HistoryListener turns taps on history rows into player launches; ht is refreshed in
        // onActivityResult after each return.
        ht = new HistoryTool(this, new HistoryListener());
        // The handler is built before isUpdate starts its thread, which later posts UPGRADE or
        // NOUPGRADE to it.
        initHandler();
        
        // 更新全局参数
        LoginAct.UpdateGlobalSettingsFromServer_Threaded(this);
        
        // 检测更新
        isUpdate();
        // 初始化手动开打
        initOpenManual();
    }
    
    /**
     * 从设置进入软件列表
     */
    public void initLocFromSetup()
    {
        PrintUtils.print("---initLocFromSetup()");
        // initLocalVideo refills the bottom bar with local items and listener before everything is
        // hidden and only the local list and bar are shown.
        initLocalVideo();
        setVisiblesGone();
        layout_localvideo.setVisibility(View.VISIBLE);
        control_bottom.setVisibility(View.VISIBLE);
        
        PlayRegulate.setBrightness(this, setup_brightness.get());
    }
    
    /**
     * 处理分页数据handler
     */
    public void initHandler() {
        // Created on the UI thread, so handleMessage runs there and may touch views; background
        // threads only post codes, bundles or text.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Posted by the detail-page completion listener once ContentPage has fetched
                    // its data: every screen is hidden and the detail layout is shown above the
                    // bottom bar.
                    case VIDEODETAILED:
                        setVisiblesGone();
                        layout_content.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                        break;
                        
                    case NETVIDEO:
                        // netVideoPostion holds the tab chosen by the most recent selectJson call.
                        mNetview.SetJsonPage(mJsonpage[netVideoPostion]);
                        break;
                        
                    case RANKVIDEO:
                        // The worker has already pointed the adapter at the chosen rank page with
                        // setJsonPage; setting it on the list again and attaching a fresh item
                        // listener redraws it on the UI thread.
                        listview.setAdapter(phbAdapter); 
                        listview.setOnItemClickListener(new ListViewPhbListener());
                        break;
                        
                    case NETERROR:  // 网络连接不上错误列表
                    case RAK_NETERROR:  // 网络连接不上错误排行榜
                        // Copied into a final local so the retry button, which runs later, still
                        // knows whether the list or the ranking failed.
                        final int error_source = msg.what; // 记录哪里的错误
                        new AlertDialog.Builder(Main.this)
                                .setTitle(R.string.title)
                                .setMessage(R.string.nodatainser)
                                .setIcon(R.drawable.icon)
                                .setPositiveButton(R.string.tryagain, 
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,int which) {
                                                PrintUtils.print("error_source=" + error_source);
                                                // Retry repeats the load for the tab recorded in
                                                // mposition or iposition, showing the wait dialog
                                                // again.
                                                if (error_source == NETERROR)
                                                    selectJson(mposition);
                                                if (error_source == RAK_NETERROR)
                                                    selectJson_ranklist(iposition);
                                            }
                                        })
                                .setNeutralButton(R.string.toloclist, 
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // The neutral button leaves online mode: netOrLoc
                                                // goes false and initLocalVideo rebuilds the bottom
                                                // bar with local items before the local list is
                                                // shown.
                                                netOrLoc = false;
                                                initLocalVideo();
                                                setVisiblesGone();
                                                layout_localvideo
                                                        .setVisibility(View.VISIBLE);
                                                control_bottom
                                                        .setVisibility(View.VISIBLE);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                        break;
                        
                    // uc is created in isUpdate before its thread starts, so it exists whenever
                    // either update code arrives.
                    case IDatas.Messages.NOUPGRADE: // 没有新版本
                        uc.showNoUpgradeMsg(Main.this);
                        break;
                        
                    case IDatas.Messages.UPGRADE: // 有新版本
                        uc.showUpgradeMsg(Main.this);
                        break;
                        
                    case IDatas.Messages.DOWNLOAD_UPDATE_PRO: // 显示下载进度
                        // Bundle from download's progress listener: size is bytes fetched so far,
                        // max the file size reported by the loader, url the key into the parallel
                        // lists.
                        Bundle bundle = msg.getData();
                        Long size = bundle.getLong("size");
                        Long max = bundle.getLong("max");
                        String url = bundle.getString("url");
                        // indexOf finds the row, e.g. a url at index 2 updates downloadSizes[2]
                        // and fileSizes[2]; progress for a url not in the list changes nothing but
                        // still triggers a redraw.
                        if (urls.contains(url)) { // 更新已知文件下载项
                            downloadSizes.set(urls.indexOf(url), size);
                            fileSizes.set(urls.indexOf(url), max);
                        }
                        downloadAdapter.notifyDataSetChanged(); // 通知ListView数据加载
                        break;
                        
                    case IDatas.Messages.DOWNLOAD_ERROR: //下载错误
                        Toast.makeText(Main.this, R.string.downloaderror, Toast.LENGTH_LONG).show();
                        break;
                        
                    case 1111: // 显示下载过程中的异常消息
                        // msg.obj is the text picked in download's callback for a non-zero result
                        // code.
                        Toast.makeText(Main.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        break;
                        
                    case IDatas.Messages.PD_START: // 等待网络数据对话框
                        PrintUtils.print("--------pd start");
                        // pd always holds the most recent dialog, and PD_DISMISS dismisses only
                        // that one.
                        pd = new ProgressDialog(Main.this);
                        pd.setTitle(R.string.title);
                        pd.setMessage(getResources().getString(R.string.getingNetData));
                        pd.show();
                        // Cancelling dismisses whichever dialog pd refers to when the cancel
                        // fires.
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        });
                        break;
                        
                    case IDatas.Messages.PD_DISMISS: // 停止
                        PrintUtils.print("--------pd stop");
                        // The null check covers a dismiss that arrives before any PD_START has
                        // created a dialog.
                        if (pd != null) {
                            pd.dismiss();
                        }
                        break;
                }
            }
        };
    }
    
    /**
     * 检测更新
     */
    public void isUpdate() {
        // uc is assigned on the UI thread before the thread starts, so the handler's UPGRADE and
        // NOUPGRADE branches can use it.
        uc = new UpdateControl();

        new Thread(new Runnable() {
            public void run() {

                WifiState wifiState = new WifiState(Main.this);

                // When isConnected returns false the thread ends without sending any message, so
                // no update dialog appears.
                if (wifiState.isConnected()) {
                    // The check runs at once, in parallel with the welcome animation; only the
                    // message to the handler waits.
                    int isUpdate = new AppUpdate(Main.this).checkUpdate(false);
                    // Polls every 500 ms until the welcome callback sets isPlayOver; an interrupt
                    // is printed and polling goes on.
                    while (!isPlayOver) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The update check's return value is used directly as the message code. Only
                    // UPGRADE and NOUPGRADE are handled; any other value is ignored by the switch.
                    handler.sendEmptyMessage(isUpdate);
                }
            }
        }).start();
    }
    
    /**
     * 初始化开机界面
     */
    public void toNetOrLoc(){
        // Startup mode with default 'first'; the first-run dialog writes 'loc' or 'net' so later
        // launches open that screen directly.
        setup_inwhich = Value.newValue("setup_inwhich", "first");
        
        // On one device model the value is forced to 'loc' so the app always starts on the local
        // list there; the local bottom bar also refuses the online tab on that model.
        if (android.os.Build.MODEL.equals("N103D")) {
            setup_inwhich.set("loc");
        }
        
        // 'loc' and 'net' open the matching screen directly; any other value, including the
        // default 'first', falls through to the choice dialog.
        if ("loc".equals(setup_inwhich.get())) {
            netOrLoc = false;
            initLocalVideo();
            layout_localvideo.setVisibility(View.VISIBLE);
            control_bottom.setVisibility(View.VISIBLE);
            
        } else if ("net".equals(setup_inwhich.get())) {
            netOrLoc = true;
            initNetVideo();
            layout_videolist.setVisibility(View.VISIBLE);
            control_bottom.setVisibility(View.VISIBLE);
        } else {
            // 第一次进入弹出对话框让用户选择
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            // First-run choice: each button stores its answer in setup_inwhich and opens that
            // mode, and cancelling the dialog closes the activity.
            ab.setIcon(R.drawable.icon);
            ab.setTitle(R.string.choice)
              .setMessage(R.string.msg)
              .setPositiveButton(R.string.local, 
                      new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    netOrLoc = false;
                    setup_inwhich.set("loc");
                    initLocalVideo();
                    layout_localvideo.setVisibility(View.VISIBLE);
                    control_bottom.setVisibility(View.VISIBLE);
                }
              })
              .setNegativeButton(R.string.netplay, 
                      new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    netOrLoc = true;
                    setup_inwhich.set("net");
                    initNetVideo();
                    layout_videolist.setVisibility(View.VISIBLE);
                    control_bottom.setVisibility(View.VISIBLE);
                }
              })
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Backing out of the choice leaves no screen to show, so the activity
                        // finishes.
                        finish();
                    }
              })
              .show();
        }
    }

    /**
     * 初始化搜索
     */
    public void initSearch() {
        // Called lazily on the first search tab tap; the layout joins visibles so later screen
        // switches hide it.
        layout_search = (RelativeLayout) findViewById(R.id.layout_search);
        visibles.add(layout_search);
        // onKeyDown reads this control's search_listView and recommendControll fields to step back
        // through the search screen.
        search = new SearchControll(this);
    }

    /**
     * 初始化手动开打
     */
    public void initOpenManual() {
        // Runs once in onCreate, so the manual-open screen and the path values exist before the
        // welcome callback opens either mode.
        layout_openmanual = (RelativeLayout) findViewById(R.id.layout_openmanual);
        visibles.add(layout_openmanual);
        layout_openmanual.setVisibility(View.GONE);
        
        banner_manual = (BannerControll) findViewById(R.id.banner_controll_openmanual);
        banner_manual.setIcon(R.drawable.dockbar_ico_manualopen);
        banner_manual.setTextSize(15);
        banner_manual.clean();
        banner_manual.addIcon();
        banner_manual.addItem(getResources().getString(R.string.manualopen));
        banner_manual.addEndl();

        streaming = (TextView) findViewById(R.id.tv_openmanual);
        streaming.setText(getResources().getString(R.string.inputurl));
        streaming.setOnClickListener(new onrefreshclick());

        // Keyed values with '/mnt' as the starting folder; scansub defaults to the string 'false'.
        scanpath = Value.newValue("scanpath", "/mnt");
        lastopen = Value.newValue("lastopen", "/mnt");
        lastscan = Value.newValue("lastscan", "/mnt");
        scansub = Value.newValue("scansub", "false");

        fileBrowser = (FileBrowser) findViewById(R.id.filebrowser);
        isjustfold = false;
        // Opens the browser at lastopen, '/mnt' until a folder has been recorded, in file mode
        // since isjustfold was just set false.
        fileBrowser.show(lastopen.get(), isjustfold);
        fileBrowser.setOnClickListener(new onlocalfileclick());
        layout_openmanual.setVisibility(View.GONE);
    }

    /**
     * 初始化本地视频
     */
    public void initLocalVideo() {
        // Called on every switch to local mode, so the layout is appended to visibles again each
        // time; a repeated entry is simply hidden twice.
        layout_localvideo = (RelativeLayout) findViewById(R.id.layout_localvideo);
        visibles.add(layout_localvideo);

        lv_localvideo = (Loc_list) findViewById(R.id.lv_localvideo);
        lv_localvideo.getDataFromSqlite();
        
        banner_localvideo = (BannerControll) findViewById(R.id.banner_controll_top_loc);
        banner_localvideo.setIcon(R.drawable.dockbar_ico_local);
        banner_localvideo.setTextSize(15);
        banner_localvideo.clean();
        banner_localvideo.addIcon();
        banner_localvideo.addItem(getResources().getString(R.string.local));
        banner_localvideo.addEndl();

        // Refills the shared bar with six local items whose order gives the cases in
        // SampleListenerBottomLoc: 0 local list, 1 manual open, 2 history, 3 online, 4 setup, 5
        // exit.
        control_bottom = (HorizontalControl) findViewById(R.id.banner_controll_bottom);
        control_bottom.setScreenWidth(screenWidth);
        control_bottom.setTextSize(13);
        control_bottom.clean();
        control_bottom.addItem( getResources().getString(R.string.Update_List), R.drawable.dockbar_ico_local);
        control_bottom.addItem( getResources().getString(R.string.manualopen), R.drawable.dockbar_ico_manualopen);
        control_bottom.addItem( getResources().getString(R.string.history), R.drawable.dockbar_ico_history);
        control_bottom.addItem( getResources().getString(R.string.netplay), R.drawable.dockbar_ico_net);
        control_bottom.addItem( getResources().getString(R.string.setup), R.drawable.dockbar_ico_set, true);
        control_bottom.addItem( getResources().getString(R.string.exit), R.drawable.dockbar_ico_exit, true);
        control_bottom.addEndl();
        // Tab 0 is highlighted because the callers go on to show the local list.
        control_bottom.SetHot(0);
        // Swapping in the local listener is what moves the bar into local mode; netOrLoc is set
        // separately by the callers.
        control_bottom.setOnClickListener(bottomclickListenerLoc);

        lv_localvideo.setOnClickListener(new onlocalvideoclick());

        tv_localfresh = (TextView) findViewById(R.id.tv_localvide_refresh);
        tv_localfresh.setText(getResources().getString(R.string.refreshloc));
        // The refresh text shares onrefreshclick with the manual-open text; the listener tells
        // them apart by view id.
        tv_localfresh.setOnClickListener(new onrefreshclick());
    }

    /**
     * 初始化排行榜
     */
    public void initRankList() {
        layout_ranklist = (RelativeLayout) findViewById(R.id.layout_ranklist);
        visibles.add(layout_ranklist);

        // Four pages, one per ranking order; each is requested only once its URL has not yet been
        // set.
        mJsonpage_rank = new PageHandler[4];
        for (int i = 0; i < mJsonpage_rank.length; i++) {
            mJsonpage_rank[i] = new PageHandler();
        }

        mark_rank = new String[4][2];
        mark_rank[0][0] = "hits";
        mark_rank[0][1] = getString(R.string.hits);
        mark_rank[1][0] = "rating";
        mark_rank[1][1] = getString(R.string.rating);
        mark_rank[2][0] = "time";
        mark_rank[2][1] = getString(R.string.time);
        mark_rank[3][0] = "effect";
        mark_rank[3][1] = getString(R.string.effect);

        // 初始化排行榜右导航条
        banner_rank = (BannerControll) findViewById(R.id.banner_controll_ranklist);
        banner_rank.setIcon(R.drawable.test_icon);
        banner_rank.setTextSize(18);
        banner_rank.clean();
        banner_rank.addIcon();
        for (int i = 0; i < mark_rank.length; i++) {
            banner_rank.addItem(mark_rank[i][1]);
        }
        banner_rank.addEndl();
        banner_rank.setOnClickListener(clickListener_rank);

        // 初始化排行榜视图
        listview = (ListView) findViewById(R.id.listView_ranklist);
        // The adapter starts on page 0 and is switched with setJsonPage by each ranking load.
        phbAdapter = new PhbAdapter(this, mJsonpage_rank[0]);

        // Loads the first ranking straight away, with the wait dialog shown while it runs.
        selectJson_ranklist(0);
    }

    /**
     * 初始化视频列表
     */
    public void initNetVideo() {
        layout_videolist = (RelativeLayout) findViewById(R.id.layout_videolist);
        visibles.add(layout_videolist);

        // Fresh pages are created on every initNetVideo call, so returning to online mode requests
        // each tab again.
        mJsonpage = new PageHandler[4];
        for (int i = 0; i < mJsonpage.length; i++) {
            mJsonpage[i] = new PageHandler();
        }

        mark = new String[4][2];
        mark[0][0] = "video";
        mark[0][1] = getString(R.string.diany);
        mark[1][0] = "trailers";
        mark[1][1] = getString(R.string.pianh);
        mark[2][0] = "short";
        mark[2][1] = getString(R.string.duanp);
        mark[3][0] = "demo";
        mark[3][1] = getString(R.string.yans);

        mNetview = (netView) findViewById(R.id.netView);
        // A tap on a gallery item opens its detail page through GalleryListener.
        mNetview.setOnGalleryClickListener(new GalleryListener());

        // 初始化视频列表右导航条
        banner_top = (BannerControll) findViewById(R.id.banner_controll);
        banner_top.setIcon(R.drawable.test_icon);
        banner_top.setTextSize(18);
        banner_top.clean();
        banner_top.addIcon();
        for (int i = 0; i < mark.length; i++) {
            banner_top.addItem(mark[i][1]);
        }
        banner_top.addEndl();
        banner_top.setOnClickListener(clickListener);
        // Starts loading tab 0 before the bottom bar is rebuilt; the wait dialog is only queued on
        // the handler, so it appears after this method returns.
        selectJson(0);

        // 添加底部导航条
        control_bottom = (HorizontalControl) findViewById(R.id.banner_controll_bottom);
        // Once the bar is in visibles, setVisiblesGone hides it too, which is why every screen
        // switch ends by making control_bottom visible again.
        visibles.add(control_bottom);
        control_bottom.setScreenWidth(screenWidth);
        control_bottom.setTextSize(13);
        control_bottom.clean();
        // Seven online items whose order gives the cases in SampleListenerBottom: 0 list, 1
        // ranking, 2 search, 3 history, 4 local, 5 setup, 6 exit.
        control_bottom.addItem( getResources().getString(R.string.Update_List), R.drawable.dockbar_ico_net);
        control_bottom.addItem( getResources().getString(R.string.top), R.drawable.dockbar_ico_top);
        control_bottom.addItem( getResources().getString(R.string.search), R.drawable.dockbar_ico_search);
        control_bottom.addItem( getResources().getString(R.string.history), R.drawable.dockbar_ico_history);
        control_bottom.addItem( getResources().getString(R.string.local), R.drawable.dockbar_ico_local);
        control_bottom.addItem( getResources().getString(R.string.setup), R.drawable.dockbar_ico_set, true);
        control_bottom.addItem( getResources().getString(R.string.exit), R.drawable.dockbar_ico_exit, true);
        control_bottom.addEndl();
        control_bottom.SetHot(0);
        control_bottom.setOnClickListener(bottomclickListener);
        // Left hidden here; the callers make it visible after this returns.
        layout_videolist.setVisibility(View.GONE);
    }

    /**
     * 初始化历史记录|收藏夹
     */
    public void initHistory() {
        // Runs on every history tab visit, so this layout and showHint are appended to visibles
        // each time.
        layout_history = (RelativeLayout) findViewById(R.id.history);
        visibles.add(layout_history);
        layout_history.setVisibility(View.GONE);

        banner_history = (BannerControll) findViewById(R.id.banner_controll_history);
        banner_history.setIcon(R.drawable.test_icon);
        banner_history.setTextSize(12);
        banner_history.clean();
        banner_history.addIcon();
        banner_history.addItem(getString(R.string.history));
        banner_history.addItem(getString(R.string.mystores));
        // The first tab is highlighted; SampleListenerHistory maps tab 0 to ht.init(true) and tab
        // 1 to ht.init(false).
        banner_history.SetHot(0);
        banner_history.addEndl();
        banner_history.setOnClickListener(clickListenerHistory);
        // Fills the first tab; the bottom-bar handlers call ht.init(true) again after showing the
        // screen.
        ht.init(true);

        showHint = (ShowHint) findViewById(R.id.showhint);
        visibles.add(showHint);
        showHint.setFocusable(true);
        PrintUtils.print("----showhint finish");
    }

    /**
     * 选择视频列表导航标签
     * 
     * @param position
     */
    private void selectJson(int position) {
        // PD_START is queued before the worker starts, and the worker sends PD_DISMISS when it
        // finishes.
        // This keeps the wait dialog open for exactly the span of one load.
        handler.sendEmptyMessage(IDatas.Messages.PD_START);
        // The tab is highlighted before the worker starts, so the banner changes at once even when
        // the load is slow.
        banner_top.SetHot(position);
        NetVideoThread thread = new NetVideoThread(position);
        thread.start();
    }

    /**
     * 选择排行榜标签
     * 
     * @param position
     */
    private void selectJson_ranklist(int position) {
        // The field, not the parameter, is used from here on so the worker thread and the retry
        // button read the same value.
        iposition = position; // 记录点击排行榜标签位置
        banner_rank.SetHot(iposition);

        // The adapter's label and field names are set before the data arrives.
        showInfo(iposition); // 显示相应的排行信息
        handler.sendEmptyMessage(IDatas.Messages.PD_START); // 等待网络对话框

        // 加载排行榜数据
        new Thread(new Runnable() {
            public void run() {
                // The URL, and with it the request, is set only for a page not set before; for
                // index 1 the URL ends with order=rating.
                if (!mJsonpage_rank[iposition].isURLSet()) {
                    String url = IDatas.WebService.API_ROOT_PATH + "mod=movielist&mark=video&order="
                            + mark_rank[iposition][0];

                    if (!mJsonpage_rank[iposition].SetURL(url)) {
                        // On failure the error dialog is queued, yet the adapter is still pointed
                        // at the page and RANKVIDEO and PD_DISMISS still follow.
                        handler.sendEmptyMessage(RAK_NETERROR); // 连接不上网络
                    }
                }
                phbAdapter.setJsonPage(mJsonpage_rank[iposition]);
                handler.sendEmptyMessage(RANKVIDEO); // 适配器和ListView事件监听处理
                handler.sendEmptyMessage(IDatas.Messages.PD_DISMISS);
            }
        }).start();
    }

    /**
     * 显示相应的排行信息
     * 
     * @param position
     */
    private void showInfo(int position) {
        // TextStatus takes the tab label from column 1 of mark_rank.
        phbAdapter.TextStatus = mark_rank[position][1];
        phbAdapter.playPanel = "phb";

        // Each order maps to the field the adapter shows: 0 playtimes, 1 moviegrade, 2 dateline,
        // and every other index, including 3, moviecuble.
        if (position == 0) {
            phbAdapter.playStatus = "playtimes";
        } else if (1 == position) {
             phbAdapter.playStatus = "moviegrade";
        } else if (2 == position) {
            phbAdapter.playStatus = "dateline";
        } else {
            phbAdapter.playStatus = "moviecuble";
        }
    }

    /**
     * 刷新事件处理
     */
    public class onrefreshclick implements View.OnClickListener {
        public void onClick(View v) {
            // The cast holds because this listener is attached only to the two TextViews here; the
            // view id decides between refreshing the local list and opening the URL dialog.
            TextView textView = (TextView) v;

            if (textView.getId() == R.id.tv_localvide_refresh) {
                lv_localvideo.refresh();
            } else if (textView.getId() == R.id.tv_openmanual) { // 弹出对话框
                alertdialog();
            }
        }
    }

    /**
     * 文件浏览器点击事件处理
     */
    public class onlocalfileclick implements FileBrowser.OnClickListener {

        public void onbtnClick(int btnid) {
            // Read before the branch so OK can store the folder the browser is showing.
            String currpath = fileBrowser.getcurrentpath();

            // BTN_OK stores the current folder as the scan path and opens the local list.
            if (FileBrowser.BTN_OK == btnid) {
                // Switches the browser to folder-only mode, stores the folder as scanpath, then
                // rebuilds and shows the local list with its bottom bar.
                fileBrowser.setisjustfold(true);
                scanpath.set(currpath);
                initLocalVideo();
                setVisiblesGone();
                layout_localvideo.setVisibility(View.VISIBLE);
                control_bottom.setVisibility(View.VISIBLE);
            } else if (FileBrowser.BTN_CANCEL == btnid) {
                // Cancel closes the whole activity, not just the browser.
                finish();
            } else if (FileBrowser.BTN_BACK == btnid) {
                // backtoParent returns the folder now shown; it becomes lastopen in file mode,
                // which is where initOpenManual reopens the browser, or lastscan in folder mode.
                String checkback = fileBrowser.backtoParent();
                PrintUtils.print("返回" + checkback);
                if (!isjustfold) {
                    lastopen.set(checkback);
                } else {
                    lastscan.set(checkback);
                }
            }
        }

        public void onlistViewclick(int positon) {
            String clickpath = fileBrowser.getfilepath(positon);

            // Folders open in place and are recorded the same way as BTN_BACK; any other path is
            // handed to the player.
            if (FileBrowserHelper.IsDirectory(clickpath)) {
                fileBrowser.openFolder(clickpath, isjustfold);
                if (!isjustfold) {
                    lastopen.set(clickpath);
                    PrintUtils.print("lastopen.get" + lastopen.get());
                } else {
                    lastscan.set(clickpath);
                    PrintUtils.print("lastscan.get()" + lastscan.get());
                }
            } else {// 调用播放器
                Intent intent = new Intent();
                List<Map<String, String>> videoInfos = new ArrayList<Map<String, String>>();
                Map<String, String> videoInfo = new HashMap<String, String>();
                // The name is the text after the last slash: /mnt/sdcard/clip.mp4 gives clip.mp4.
                String[] strings = clickpath.split("/");
                videoInfo.put("name", strings[strings.length - 1]);
                videoInfo.put("path", clickpath);
                videoInfos.add(videoInfo);
                // A one-item list played from position 0 with isFromNet false; request code 1
                // brings control back to onActivityResult.
                intent.putExtra("position", 0);
                intent.putExtra("isFromNet", false);
                intent.putExtra("videoInfo", (Serializable) videoInfos);
              
                intent.setClass(Main.this, PlayAction.class);
                startActivityForResult(intent, 1);
            }
        }

        public void OnScroll(int scrollState) {

        }

    }

    /**
     * 本地视频列表点击事件处理
     */
    public class onlocalvideoclick implements Loc_list.OnClickListener {
        public void onItemClick(int position) {
            PrintUtils.print("点击播放本地视频："+ position +" "+ lv_localvideo.getList());
            Intent intent = new Intent();
            // The whole local list goes with the tapped index, and isFromList marks that the
            // player was started from this list.
            intent.putExtra("videoInfo", (Serializable) lv_localvideo.getList());
            intent.putExtra("position", position);
            intent.putExtra("isFromList", true);
            intent.putExtra("isFromNet", false);
            intent.setClass(Main.this, PlayAction.class);
            startActivityForResult(intent, 1);
        }

        public void onItemLongClick(int positon) {
        }
    }

    /**
     * 排行榜点击列表跳转视频详细页面
     */
    private class ListViewPhbListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            // Builds a detail page for the tapped ranking row; the page reports through listener,
            // and only a successful fetch shows the detail layout.
            cp = new ContentPage(Main.this, phbAdapter.page.getItem(position),listener);
        }
    }

    /**
     * 视频列表点击一个视频查看视频详细页面
     */
    public class GalleryListener implements netView.GalleryOnClickListener {
        public void onClick(HashMap<String, String> channelinfo) {
            PrintUtils.print("mposition:" + mposition);
            // The category is column 0 of mark for the tab last loaded, e.g. 'trailers' when tab 1
            // was loaded.
            cp = new ContentPage(Main.this, mark[mposition][0], channelinfo,listener);
        }
    }
    
    /**
     * 视频列表顶部导航条点击切换事件
     */
    private class SampleListener implements BannerControll.OnClickListener {

        public void onClick(int position) {
            // Every top-tab tap goes through selectJson and shows the wait dialog; a tab already
            // set skips SetURL.
            selectJson(position);
        }
    }

    /**
     * 排行榜右导航条点击切换事件
     */
    private class SampleListener_rank implements BannerControll.OnClickListener {
        public void onClick(int position) {
            selectJson_ranklist(position);
        }
    }

    /**
     * 首页、排行榜、搜索、历史记录、本地视频、设置、退出导航点击切换事件
     */
    private class SampleListenerBottom implements HorizontalControl.OnClickListener {
        public void onClick(int position) {
            PrintUtils.print("ItemClick id=" + position);
            // Highlight and mode are set before the switch, so setup and exit taps also move the
            // highlight and set netOrLoc true.
            control_bottom.SetHot(position);
            netOrLoc = true;
            
            switch (position) {
                case 0:
                    PrintUtils.print("视频列表");
                    // isQuit opens the exit dialog when the tapped screen is already showing, so a
                    // second tap, or a back press on the current tab, asks to quit instead of
                    // redisplaying it.
                    if (isQuit(layout_videolist) == false) {
                        setVisiblesGone();
                        layout_videolist.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    PrintUtils.print("排行榜");
                    if (isQuit(layout_ranklist) == false) {
                        // Ranking and search are built lazily; a null layout makes isQuit return
                        // false, so the first tap reaches initialisation.
                        if (layout_ranklist == null) {
                            initRankList();
                        }
                        setVisiblesGone();
                        layout_ranklist.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                    }
                    break;
                  
                case 2:
                    PrintUtils.print("搜索");
                    if (isQuit(layout_search) == false) {
                        if (layout_search == null) {
                            initSearch();
                        }
                        setVisiblesGone();
                        layout_search.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    PrintUtils.print("历史记录");
                    if (isQuit(layout_history) == false) {
                        // History is rebuilt on every visit, with its hint shown and its first tab
                        // reset.
                        initHistory();
                        setVisiblesGone();
                        layout_history.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                        showHint.showHint(1);
                        showHint.setVisibility(View.VISIBLE);
                        ht.init(true);
                        banner_history.SetHot(0);
                    }
                    break;
                case 4:
                    PrintUtils.print("本地视频");
                    // Leaves online mode: initLocalVideo installs the local items and listener on
                    // the shared bar, and this case has no isQuit check.
                    netOrLoc = false;
                    initLocalVideo();
                    setVisiblesGone();
                    layout_localvideo.setVisibility(View.VISIBLE);
                    control_bottom.setVisibility(View.VISIBLE);
                    
                    break;
                case 5:
                    PrintUtils.print("设置");
                    // Setup is started with request code 1; its result codes are handled in
                    // onActivityResult.
                    startActivityForResult(new Intent(Main.this, Setup.class),
                            1);
                    break;
                case 6:
                    PrintUtils.print("退出");
                    quit();
                    break;
                default:
                    PrintUtils.print("你点击的哪里？");
                    break;
            }
        }
    }

    /**
     * 本地视频、手动开打、历史记录、网络视频、设置、退出导航点击切换事件
     */
    private class SampleListenerBottomLoc implements HorizontalControl.OnClickListener {
        public void onClick(int position) {
            PrintUtils.print("ItemClick id=" + position);
            // netOrLoc goes false for every tap, including the online tab, whose case sets it back
            // to true.
            netOrLoc = false;
            
            switch (position) {
                case 0:
                    PrintUtils.print("本地视频列表");
                    if (isQuit(layout_localvideo) == false) {
                        setVisiblesGone();
                        layout_localvideo.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                        lv_localvideo.getDataFromSqlite();
                    } else {
                        // Returning here skips the SetHot at the end, so the highlight stays where
                        // it was while the exit dialog is up.
                        return;
                    }
                    break;
                    
                case 1:
                    PrintUtils.print("手动开打");
                    if (isQuit(layout_openmanual) == false) {
                        setVisiblesGone();
                        layout_openmanual.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                    } else {
                    	return;
                    }

                    break;
                    
                case 2:
                    PrintUtils.print("历史记录");
                    if (isQuit(layout_history) == false) {
                        initHistory();
                        setVisiblesGone();
                        layout_history.setVisibility(View.VISIBLE);
                        control_bottom.setVisibility(View.VISIBLE);
                        showHint.showHint(1);
                        showHint.setVisibility(View.VISIBLE);
                        ht.init(true);
                        banner_history.SetHot(0);
                    } else {
                        return;
                    }
                    break;
                case 3:
                    
                    // On that device model the online tab shows a toast and returns before
                    // netOrLoc, the highlight or any screen changes.
                    if (android.os.Build.MODEL.equals("N103D")) {
                        Toast.makeText(Main.this,R.string.online_video_N103D,Toast.LENGTH_SHORT).show();
               
                        return;
                    }
                    netOrLoc = true;
                    // initNetVideo rebuilds the bar with online items and attaches
                    // SampleListenerBottom, so later taps use the online indexes.
                    initNetVideo();
                    setVisiblesGone();
                    layout_videolist.setVisibility(View.VISIBLE);
                    control_bottom.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    PrintUtils.print("设置");

                    startActivityForResult(new Intent(Main.this, Setup.class),
                            1);
                    break;
                case 5:
                    PrintUtils.print("退出");
                    quit();
                    break;
                default:
                    PrintUtils.print("你点击的哪里？");
                    break;
            }
            // Reached by every case that does not return early, including setup and exit.
            control_bottom.SetHot(position);
        }
    }

    /**
     * 历史记录顶部导航点击切换事件
     */
    private class SampleListenerHistory implements BannerControll.OnClickListener {
        public void onClick(int position) {
            PrintUtils.print("ItemClick id=" + position);
            // Tab 0 loads through ht.init(true), tab 1 through ht.init(false); any other position
            // only moves the highlight.
            banner_history.SetHot(position);
         
            switch (position) {
                case 0:
                    ht.init(true);
                    break;
                case 1:
                    ht.init(false);
                    break;
            }
        }
    }
    
    /**
     * 视频列表数据加载线程
     */
    class NetVideoThread extends Thread {
        public NetVideoThread(int position) {
            // Runs on the caller's thread, so netVideoPostion is updated before start is called.
            netVideoPostion = position;
        }

        public void run() {
            // Copied at run time for GalleryListener and the retry button.
            mposition = netVideoPostion;
            if (!mJsonpage[netVideoPostion].isURLSet()) {
                // For tab 2 the request ends mod=movielist&mark=short; the URL is set only once
                // per page.
                boolean isOk = mJsonpage[netVideoPostion].SetURL(IDatas.WebService.API_ROOT_PATH
                        + "mod=movielist&mark=" + mark[netVideoPostion][0]);
                if (!isOk) {
                    handler.sendEmptyMessage(NETERROR);
                }
            }
            // NETVIDEO and PD_DISMISS are sent even after a failed load, so the view is bound and the
            // wait dialog always closes. The error dialog comes from NETERROR.
            handler.sendEmptyMessage(NETVIDEO);
            handler.sendEmptyMessage(IDatas.Messages.PD_DISMISS);
        }
    }

    /**
     * 后退按钮处理事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here only after a bottom bar exists; before that, for example during the
        // first-run dialog, super.onKeyDown handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (control_bottom != null)) {

            boolean b = false;
            
            // Back replays a tap on the highlighted tab: if that screen is showing, isQuit opens
            // the exit dialog; if another layout covers it, the tab's screen returns. Example:
            // online, tab 0 highlighted, detail page open; the list layout is gone, so isQuit is
            // false and the list is shown again.
            if (netOrLoc) { // 记录按什么方式进入软件
                // The search tab steps back through its own levels: detail page to results,
                // results to recommendations, and only then the normal tab replay, which asks to
                // quit.
                if (control_bottom.getHotId() == 2) { // 搜索中的处理
                    if (layout_content != null && layout_content.getVisibility() == android.view.View.VISIBLE) {
                        layout_content.setVisibility(View.GONE);
                        layout_search.setVisibility(View.VISIBLE);
                        search.search_listView.setVisibility(View.VISIBLE);
                        b = false;
                    } else if (search.search_listView != null && search.search_listView.getVisibility() == android.view.View.VISIBLE) {
                        search.search_listView.setVisibility(View.GONE);
                        search.recommendControll.setVisibility(View.VISIBLE);
                        b = false;
                    } else {
                        bottomclickListener.onClick(control_bottom.getHotId());
                        b = false;
                    }

                } else {
                    bottomclickListener.onClick(control_bottom.getHotId());
                    b = false;
                }

            } else {
                bottomclickListenerLoc.onClick(control_bottom.getHotId());
                b = false;
            }
            
            // b is false in every branch above, and super.onKeyDown is not called for back once a
            // bottom bar exists.
            return b;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 恢复时重新设置亮度
     */
    protected void onResume() {
        // Brightness is reapplied on every resume, so a value changed while another activity was
        // in front takes effect on return.
        PlayRegulate.setBrightness(this, setup_brightness.get());
        super.onResume();
        PrintUtils.print("------onResume()");
    }

    /**
     * 退出
     */
    private void quit() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.exit).setMessage(R.string.sureToExit)
          .setIcon(R.drawable.icon)
          .setPositiveButton(R.string.sure, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Confirming ends the whole process with System.exit rather than finishing
                        // the activity.
                        System.exit(0);
                    }
                })
          .setNegativeButton(R.string.cancel, null);
        ab.show();
    }

    /**
     * 设置软件界面上的所有的布局不显示
     */
    private void setVisiblesGone() {
        // Every registered view is hidden, including the bottom bar once initNetVideo has added
        // it; callers then show the screens they want.
        for (int i = 0; i < visibles.size(); i++) {
            ((View) visibles.get(i)).setVisibility(View.GONE);
        }
    }

    /**
     * 判断当前界面是否是要退出的界面
     * 
     * @param rl
     * @return
     */
    private boolean isQuit(RelativeLayout rl) {
        // A null layout means the screen was never built and counts as not current. Example:
        // tapping the ranking tab while ranking is showing opens the exit dialog and returns true,
        // so the caller leaves the screens alone.
        if (rl != null && rl.getVisibility() == View.VISIBLE) {
            quit();
            return true;
            
        } else {
            return false;
        }
    }

    /**
     * 输入播放地址【手动开打】
     */
    public void alertdialog() {
        // The EditText is the dialog body; the positive button reads its text.
        final EditText editText = new EditText(this);

        new AlertDialog.Builder(this)
              .setTitle(getResources().getString(R.string.lableurl))
              .setView(editText)
              .setPositiveButton(
                      getResources().getString(R.string.lableurl),
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,int which) {
                              String playUrl = editText.getText().toString();
                              PrintUtils.print("流媒体播放实现");
                          }
                      })
              .setNegativeButton(
                      getResources().getString(R.string.cancel),
                      new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,
                                  int which) {
                              dialog.dismiss();
                          }
                      }).show();
    }

    /**
     * 下载列表数据
     */
    ArrayList<Long> downloadSizes = new ArrayList<Long>(); // 下载大小
    /**
     * The five lists are parallel: index i in each describes the same download, urls.indexOf finds
     * it, and every add or remove must touch all five at the same index.
     */
    ArrayList<Long> fileSizes = new ArrayList<Long>();     // 文件大小
    ArrayList<String> names = new ArrayList<String>();     // 视频名字
    ArrayList<String> savePaths = new ArrayList<String>(); // 保存地址
    ArrayList<String> urls = new ArrayList<String>();      // 下载链接

    /**
     * ViewHolder静态类
     */
    static class ViewHolder {
        /**
         * Holds the row's child views in the row's tag so getView looks them up only when it
         * inflates a new row.
         */
        TextView tv_download_title;    // 下载视频名称
        TextView tv_download_res;      // 下载文件大小
        TextView tv_download_sp;       //下载进度数值
        ProgressBar  downloadbar;      // 下载进度条
        Button ib_downloadbtn;         // 下载控制
    }

    /**
     * '#0.00' keeps at least one integer digit and two decimals: 0.5 prints 0.50 and 5 prints
     * 5.00.
     */
    DecimalFormat df = new DecimalFormat("#0.00"); // 保留两位小数

    /**
     * 下载ListView数据适配器
     */
    private class MyAdapter extends BaseAdapter {

        public int getCount() {
            // The row count follows urls, so the other four lists must have the same length.
            return urls.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // A null convertView means there is no row to recycle: inflate one and store its
            // holder in the tag; otherwise reuse the stored holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.lv_download_item, null);
                holder.tv_download_title = (TextView) convertView
                        .findViewById(R.id.tv_download_title);
                holder.tv_download_res = (TextView) convertView
                        .findViewById(R.id.tv_download_res);
                holder.downloadbar = (ProgressBar) convertView
                        .findViewById(R.id.downloadbar);
                holder.tv_download_sp = (TextView) convertView
                        .findViewById(R.id.tv_download_sp);
                
                holder.ib_downloadbtn = (Button) convertView
                        .findViewById(R.id.ib_downloadbtn);

                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_download_title.setText(names.get(position));
            // Sizes are bytes shown as MB: 5242880 of 10485760 reads 5.00/10.00MB, and a new row
            // with the placeholders 0 and 100 reads 0.00/0.00MB.
            holder.tv_download_res.setText(df.format(downloadSizes.get(position)
                    / Math.pow(1024, 2))
                    + "/"
                    + df.format(fileSizes.get(position) / Math.pow(1024, 2))
                    + "MB");

            // A zero file size skips the bar and percentage so nothing divides by zero. Otherwise,
            // for 3 of 7 bytes, the bar gets 300/7 = 42 by long division and the text reads
            // 42.86%.
            if (fileSizes.get(position) != 0) {
                holder.downloadbar.setProgress((int) (downloadSizes.get(position) * 100 / fileSizes
                        .get(position)));
                holder.tv_download_sp.setText(df.format(100.0f * downloadSizes.get(position)
                        / fileSizes.get(position))
                        + "%");
            }

            // The icon follows DownloadEngine.isDownload for this url: true shows pause, while
            // false or no entry shows run.
            if (DownloadEngine.isDownload.get(urls.get(position)) != null
                    && DownloadEngine.isDownload.get(urls.get(position))) {
                holder.ib_downloadbtn.setBackgroundResource(R.drawable.download_pause);
            } else {
                holder.ib_downloadbtn.setBackgroundResource(R.drawable.download_run);
            }

            holder.ib_downloadbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles: a running download is paused and marked false; otherwise an
                    // existing loader resumes, or a new download starts with the row's save path
                    // and current login state, and the url is marked true.
                    if (DownloadEngine.isDownload.get(urls.get(position)) != null
                            && DownloadEngine.isDownload.get(urls.get(position))) {
                        DownloadEngine.downloadUrl.get(urls.get(position)).pauseDownload();
                        DownloadEngine.isDownload.put(urls.get(position), false);
                        v.setBackgroundResource(R.drawable.download_run);
                    } else {
                        if (DownloadEngine.downloadUrl.get(urls.get(position)) != null) {
                            DownloadEngine.downloadUrl.get(urls.get(position)).continueDownload(); // 继续下载
                        } else {
                            download(urls.get(position), savePaths.get(position), LoginAct.isLogin());
                        }
                        DownloadEngine.isDownload.put(urls.get(position), true);
                        v.setBackgroundResource(R.drawable.download_pause);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * 视频详细页面当点击下载标签时启动下载任务
     * 
     * @param url 视频下载地址
     * @param info 所携带的参数
     */
    public void initDownload(String url, HashMap<String, String> info, boolean islogined) {
    
        // On the first call layout_download is null and absent from visibles, so this setup runs
        // once; afterwards the layout is in visibles and the block is skipped.
        if (!visibles.contains(layout_download)) {
            // The download table is created if missing before initData reads it.
            DateBase.getDb().execSQL("create table if not exists download(taskState char(10),fileSize Long,downloadSize long,url varchar(100),savePath varchar(100),date varchar(20))");
            initData();
            layout_download = (RelativeLayout) findViewById(R.id.layout_download);
            visibles.add(layout_download);

            controll = (BannerControll) findViewById(R.id.banner_controll_top_download);
            controll.setIcon(R.drawable.test_icon);
            controll.setTextSize(18);
            controll.clean();
            controll.addIcon();
            controll.addItem(getString(R.string.download));
            controll.addEndl();

            lv_download = (ListView) findViewById(R.id.lv_download);
            downloadAdapter = new MyAdapter();
            lv_download.setAdapter(downloadAdapter);
            // A long press opens the delete dialog for that row; returning false reports the long
            // click as not consumed.
            lv_download.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
                    PrintUtils.print("onItemLongClick()触发");
                    delete(position);
                    return false;
                }
            });
        }

        // With a url and info this starts or resumes a download from the detail page; with nulls,
        // as from onActivityResult, it only shows the download screen.
        if (url != null && info != null) { // 正常启动下载
            // A url already listed keeps its row; a new one gets placeholders 0 and 100 until
            // progress messages replace them, and the save path DIRECTORY_VIDEO/name.3dv.
            if (!urls.contains(url)) {
                PrintUtils.print("addurls:");
                downloadSizes.add(0L);
                fileSizes.add(100L);
                names.add(info.get("name")); // 设置name
                savePaths.add(IDatas.FileMsg.DIRECTORY_VIDEO + "/" + info.get("name") + ".3dv"); // 设置保存路径
                urls.add(url);
            }

            // A fresh download starts when either map lacks the url; when both hold it and the
            // task is paused it resumes; a running task is left alone.
            if (DownloadEngine.isDownload.get(url) == null || DownloadEngine.downloadUrl.get(url) == null) {
                download(url, IDatas.FileMsg.DIRECTORY_VIDEO + "/" + info.get("name") + ".3dv",islogined);
            } else if (!DownloadEngine.isDownload.get(url)) {
                DownloadEngine.downloadUrl.get(url).continueDownload(); // 继续下载
            }

            // Only the detail page is hidden before the download list is shown.
            layout_content.setVisibility(View.GONE);
            layout_download.setVisibility(View.VISIBLE);
        } else { // 加载数据下载界面

            setVisiblesGone();
            layout_download.setVisibility(View.VISIBLE);// 显示"正在下载"
            control_bottom.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化数据库数据
     */
    private void initData() {
        // Any exception while reading ends the load quietly; rows already read stay in the lists.
        try {
            Cursor cs = DateBase
                    .getDb()
                    .rawQuery(
                            "select url, savePath,fileSize, downloadSize,date from download ",
                            null);
            // Each row appends to all five lists. The name is the save path between the last
            // separator and the last dot: /sdcard/video/Film.3dv gives Film.
            while (cs.moveToNext()) {
                PrintUtils.print("url?????" + cs.getString(0));
                String str = cs.getString(1);
                savePaths.add(str);
                fileSizes.add(cs.getLong(2));
                downloadSizes.add(cs.getLong(3));
                names.add(str.substring(str.lastIndexOf(File.separator) + 1,
                        str.lastIndexOf(".")));
                urls.add(cs.getString(0));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 视频下载
     * 
     * @param url
     * @param name
     */
    public void download(final String url, final String name, final boolean islogined) {
        PrintUtils.print("download:");
        // Each download gets its own thread at minimum priority so it yields to the UI thread.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The second parameter of download is the save path built by its callers.
                    final FileDownload loader = new FileDownload(url, name, islogined);
                    // Marked running before the blocking download call; the catch and a non-zero
                    // result code reset it to false.
                    DownloadEngine.isDownload.put(url, true);
                    loader.download(new DownloadProgressListener() {
                        public void onDownloadSize(long size) {
                            // On each progress callback the loader stored for this url in
                            // DownloadEngine.downloadUrl is asked for its result code; a non-zero
                            // code ends the task with the reason below and clears the url from
                            // both maps.
                            int result = DownloadEngine.downloadUrl.get(url).getExceptionStr();
                            if (result != 0) {
                                Message msg1 = new Message();
                                msg1.what = 1111;
                                switch (result) {
                                case -4444: // 网络未连接
                                    msg1.obj = getString(R.string.noconnection);
                                    break;
                                case -3333: // 服务器无响应
                                    msg1.obj = getString(R.string.norespond);
                                    break;
                                case -2222: // SD卡空间不足
                                    msg1.obj = getString(R.string.sdcardoom);
                                    break;
                                case -1111: // 未知文件大小
                                    msg1.obj = getString(R.string.unknowfilesize);
                                    break;
                                case 1111: // 下载已停止
                                    msg1.obj = getString(R.string.downloadstoped);
                                    break;
                                case 2222: // 下载成功
                                    msg1.obj = getString(R.string.downloadsuccess);
                                    break;
                                }
                                // The text reaches the handler's 1111 case and is shown as a
                                // toast.
                                handler.sendMessage(msg1);
                                DownloadEngine.downloadUrl.put(url, null);
                                DownloadEngine.isDownload.put(url, false);
                            }
                            // Progress is posted on every callback, also after a result code, so
                            // the row shows the last size.
                            Message msg = new Message();
                            msg.what = IDatas.Messages.DOWNLOAD_UPDATE_PRO;
                            msg.getData().putLong("size", size);
                            msg.getData().putLong("max", loader.getFileSize());
                            msg.getData().putString("url", url);
                            handler.sendMessage(msg);
                        }
                    });

                } catch (Exception e) {
                    // An exception while creating or running the loader posts DOWNLOAD_ERROR and
                    // clears the url from both maps, so the row's button starts a fresh download
                    // next time.
                    PrintUtils.printError(e);
                    Message msg = new Message();
                    msg.what = IDatas.Messages.DOWNLOAD_ERROR;
                    handler.sendMessage(msg);
                    DownloadEngine.downloadUrl.put(url, null);
                    DownloadEngine.isDownload.put(url, false);
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * 提供删除功能
     * 
     * @param position
     */
    public void delete(final int position) {
        // The positive button removes only the record, the neutral one also deletes the saved file
        // first if it exists, and cancel does nothing.
        new AlertDialog.Builder(this).setTitle(R.string.title)
                .setMessage(R.string.deletedownload)
                .setPositiveButton(R.string.deleterecord,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTasks(position);
                        }
                    })
                .setNeutralButton(R.string.deleteall,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File delFile = new File(savePaths.get(position));
                            if (delFile.exists()) {
                                delFile.delete();
                            }
                            deleteTasks(position);
                        }
                    })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
    
    /**
     * 删除下载任务
     * @param position
     */
    public void deleteTasks(int position) {
        // 删除数据库里的数据
        DateBase.getDb().execSQL("delete from download where url =? ",
                new String[] { urls.get(position) });
        // The database row has been deleted by url; a live loader is now stopped and dropped, and
        // the url is marked not running.
        if ((DownloadEngine.downloadUrl.get(urls.get(position))) != null) {
            DownloadEngine.downloadUrl.get(urls.get(position)).stopDownload();
            DownloadEngine.downloadUrl.put(urls.get(position), null);
        }
        if (DownloadEngine.isDownload.get(urls.get(position)) != null) {
            DownloadEngine.isDownload.put(urls.get(position), false);
        }
        // 删除内存里的数据
        downloadSizes.remove(position);
        // All five lists lose the same index so they stay aligned; urls goes last because the
        // steps above still read it.
        fileSizes.remove(position);
        names.remove(position);
        savePaths.remove(position);
        urls.remove(position);

        // The adapter exists only after initDownload has run once.
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 历史记录点击处理
     */
    private class HistoryListener implements HistoryTool.Callback {

        public void onItemClick(Map<String, String> videoInfo) {

            PrintUtils.print("历史记录点击信息：" + videoInfo);
            String url = videoInfo.get("path");
            // isFromNet is true only when the record's netloc is exactly 'net'.
            boolean isFromNet = "net".equals(videoInfo.get("netloc"));
            Intent i = new Intent();
            i.putExtra("position", 0);
            i.putExtra("isFromNet", isFromNet);
            ArrayList<Map<String, String>> videoInfoList = new ArrayList<Map<String, String>>();
            videoInfo.put("path", url);
            videoInfoList.add(videoInfo);
            i.putExtra("videoInfo", (Serializable) videoInfoList);
            i.setClass(Main.this, PlayAction.class);
            // Request code 1, as for every player and setup launch here, so onActivityResult runs
            // on return.
            startActivityForResult(i, 1);
        }
    }

    /**
     * 返回时刷新历史记录并处理返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // History is refreshed on every return, whatever the request and result codes.
        if (ht != null)
            ht.refresh();

        // Result 111 from request 1 makes the local list run setfold on Loc_list.scanpath with the
        // flag 'true'.
        if (requestCode == 1 && resultCode == 111) { // 目录全覆盖一次
            ((Loc_list) findViewById(R.id.lv_localvideo)).setfold(Loc_list.scanpath.get(), "true");
        }

        // Result 222 opens the download screen without starting a task, by calling initDownload
        // with nulls.
        if (requestCode == 1 && resultCode == 222) {// 更新添加全局
            initDownload(null, null, false);
        }

    }

    /**
     * 视频详细页面加载完成监听器
     */
    ContentPage.OnCompletionListener listener = new ContentPage.OnCompletionListener() {
        public void onCompletion() {
            // cp is the page created by the latest ranking or gallery tap; the detail layout is
            // shown only when that page fetched its data.
            if (cp.isGetNetData) {    // 正常获取到数据
               handler.sendEmptyMessage(VIDEODETAILED);
            }
        }
    };
}
