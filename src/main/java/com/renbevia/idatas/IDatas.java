/*
 * Gathers app-wide constants as static classes nested in one interface, reached as
 * IDatas.Group.NAME from any class. Messages holds distinct int event codes; WebService builds
 * request URLs by appending query parameters to one root; NewVersions, Database and FileMsg hold
 * upgrade file names, table names and storage paths; the rest hold option strings, file
 * extensions, text sizes and server reply codes. Classes nested in an interface are implicitly
 * public and static, so no instance of IDatas is needed.
 */
package com.renbevia.idatas;

import android.os.Environment;

import java.io.File;

public interface IDatas {
	/**
	 * Every value here is distinct, with gaps left unused (for example 11, 14, 22, 24), so a new
	 * code may take a gap or a higher number as long as no existing constant holds it.
	 */
	class Messages {
		public static final int UPDATE_LIST_FIRST = 0;
		public static final int UPDATE_LIST = 1;
		public static final int DISMISS = 3;
		public static final int GET_VERSION_FAILURE = 4;
		public static final int GET_JSON_SUCCESS_YS = 5;
		public static final int GET_JSON_FAILURE_YS = 6;
		public static final int UPDATE_SEEKBAR = 7;
		public static final int NO_PLAYING = 8;
		public static final int DISMISS_HIS_GUIDE = 9 ;
		public static final int CLEAR_FINISHED = 10 ;	
		public static final int SET_SYS_TIME = 12 ;	
		public static final int SET_VIDEO_TIME = 13 ;
		/**
		 * PD_START and PD_DISMISS sit far outside the 0 to 104 range of the others and are
		 * separate from SHOW_PD (87) and DISMISS_PD (88).
		 */
		public static final int PD_START = 0x3001;
		public static final int PD_DISMISS = 0x3002;	
		public static final int GET_JSON_FAILURE_DP = 2 ;		
		public static final int GET_JSON_SUCCESS = 15 ;
		public static final int GET_JSON_FAILURE = 16 ;
		/**
		 * NOSDCARD (17) and NO_SDCARD (92) are two separate codes; a handler that tests one does
		 * not catch a message sent with the other.
		 */
		public static final int NOSDCARD = 17 ;	
		public static final int SHOWPD = 18 ;	
		public static final int REFRESH_LOC = 19 ;		
		public static final int CHANGE_VOICE_SEEKBAR = 20 ;
		public static final int DISMISS_WEB_PRO = 21 ;
		public static final int DISMISS_NETPLAY_PRO = 23 ;
		public static final int START_SERVICE = 25 ;
		public static final int PINGFENS = 26 ;
		public static final int PINGFENF = 27 ;
		public static final int SHOW_PD_NET_LOC = 28 ;
		public static final int NET_FAILURE = 29 ;
		public static final int SEARCH_SUCCESS = 30 ;
		public static final int SEARCH_FAILURE = 31 ;		
		public static final int LATEST_OK = 32 ;
		public static final int STORE_OK = 33 ;
		public static final int HISTORY_OK = 34 ;
		public static final int BACKSEND_OK = 35 ;
		public static final int GET_JSON_FAILURE_YP = 36 ;
		public static final int PHBNEWPLAY_GET_DONE = 37 ;
		public static final int PHBSCORE_GET_DONE = 38;
		public static final int PHBNEWIN_GET_DONE = 39 ;
		public static final int UPGRADE = 41;
		public static final int NONETWORKNET=42;
		public static final int NOUPGRADE=43;
		public static final int GETNETVERSIONFAILURE=44;
		public static final int UPMSGSENDED=45;
		public static final int PREVIOUS=46;
		public static final int GET_JSON_SUCCESS_REC = 47;// 推荐页面
		public static final int GET_JSON_SUCCESS_YP = 48;// 影屏页面
		public static final int UPDATELIST=49;
		public static final int UPDATESTORE=50;
		public static final int UPDATELATEST=51;		
		public static final int SETDOWNLOADSPEED=53;	
		public static final int PHBCUBEST_GET_DONE=54 ;
		public static final int PLAY_FAILURE=55 ;	
		public static final int SHOW_LOC_NET=57;
		public static final int SHOW_NET_DT=58;
		public static final int GETTINGNETDATA=59;//正在从网络获取数据中		
		public static final int UPDATE_PIC_NEWPLAY=60;
		public static final int UPDATE_PIC_SCORE=61;
		public static final int UPDATE_PIC_NEWIN=62;
		public static final int UPDATE_PIC_CUBE=63;		
		public static final int GET_JSON_SUCCESS_PH = 65 ;
		public static final int GET_JSON_FAILURE_PH = 66 ;
		public static final int SHOW_NET_DT_PH = 67 ;
		public static final int SHOW_NET_DT_DP = 68 ;
		public static final int SHOW_NET_DT_YS = 69 ;
		public static final int GET_JSON_SUCCESS_DP = 70 ;
		public static final int NO_SRT_FOUND = 71 ;
		public static final int SRT_FOUND = 72 ;
		public static final int FAILURE_AUTO_DOWNSRT = 73 ;
		public static final int SUCCESS_AUTO_DOWNSRT = 74 ;
		/**
		 * These codes share names with the reply strings in ServerMsg but not their values.
		 */
		public static final int REGISTER_WRONG_NAME = 75;
		public static final int REGISTER_NO_PERMITED = 76;
		public static final int REGISTER_EXIST_NAME = 77;
		public static final int REGISTER_TEN_MIN = 78;
		public static final int REGISTER_NULL = 79;
		public static final int LOGIN_WRONG_NAME = 80 ;
		public static final int LOGIN_WRONG_PWD = 81 ;
		public static final int LOGIN_MORE_TIME = 82 ;
		public static final int LOGIN_NULL = 83; 
		public static final int TIMEOUT = 84; 
		public static final int LOGIN_SUCCESS = 85;
		public static final int REGISTER_SUCCESS = 86;
		public static final int SHOW_PD = 87;
		public static final int DISMISS_PD = 88;
		public static final int LOADING_SRT_FAILED = 89;
		public static final int LOADING_SRT= 90;
		public static final int NOT_LOGIN = 91;
		public static final int NO_SDCARD= 92;
		public static final int PLAYER_LIST_DATA_OK= 93;
		public static final int AUTO_LOGIN= 94;
		public static final int DOWNLOAD_ERROR=95;
		
		public static final int DOWNLOAD_UPDATE_PRO=96;
		public static final int GET_SCORE_SHOWPD=97;
		public static final int GET_SCORE_FINISH=98;
		public static final int REGISTER_TOO_SHORT=99;
		public static final int LOGIN_SHOW_PD=100;
		public static final int LOGIN_DISMISS_PD=101;
		public static final int PLAYER_LIST_DATA_LOADING= 102;
		public static final int GUEST_LOGIN_SUCCESS= 103;
		public static final int LOADING_SRT_OK =104;

	}

	/**
	 * All fields except WEB_LOGIN, WEB_REGISTER and WEB_PLAY_TIMES are non-final and can be
	 * reassigned; the URLs built from API_ROOT_PATH copy its value once, when this class
	 * initializes, so a later change to API_ROOT_PATH reaches none of them.
	 */
	class WebService {

		public static String MAINTAN_MESSAGE = "";
		public static String PIC_PATH = "http://www.media-portal.example/uploadfile/";// 推荐页面所有图片
		/**
		 * THUMB_PATH starts with the same value as PIC_PATH but is a separate field, so
		 * reassigning one leaves the other unchanged.
		 */
		public static String THUMB_PATH = "http://www.media-portal.example/uploadfile/";// 推荐页面所有图片
		public static String SUBTITLE_PATH = "http://www.media-portal.example/uploadfile/subtitle/";
		public static String DUMMY_VIDEO_PATH = "DUMMY_VIDEO_PATH";// 推荐页面所有视频流
		public static String VIDEO_PATH = "http://v.media-portal.example/";// 视频流
		/**
		 * 正式版用的地址
		 **/
		public static String API_ROOT_PATH = "http://api.player-service.example/p/ver=33&";
	
		/**
		 * API_ROOT_PATH ends in '&', so each suffix such as mod=feedback is added as one more
		 * query parameter.
		 */
		public static String WEB_BACK_MSG = API_ROOT_PATH + "mod=feedback";// 用户反馈信息
		public static String WEB_BACK_GRADE = API_ROOT_PATH + "mod=mark";
		public static String WEB_LITI_YINGPING = API_ROOT_PATH
				+ "mod=comment";// /获取影屏

		// 联网获取详细信息
		public static String WEB_DETAILS = API_ROOT_PATH
				+ "mod=movie&product=player&mid=";
		
		
		public static String WEB_SRT = API_ROOT_PATH + "mod=subtitle&json=1";//网络自动下载字幕
		
		/**
		 * Login and register use a fixed base of their own, not API_ROOT_PATH.
		 */
		public static final String WEB_LOGIN="http://www.media-portal.example/api/member.php?mod=login";
		public static final String WEB_REGISTER="http://www.media-portal.example/api/member.php?mod=register";
		
		/**
		 * Though final, it copies API_ROOT_PATH at initialization just like the non-final URLs
		 * above.
		 */
		public static final String WEB_PLAY_TIMES=API_ROOT_PATH + "mod=click";//用于请求每次点击+1
		
		
		public static int SPEED_LIMIT = 300;// 网络限制的速度

	}
	
	//自动升级使用
	class NewVersions{
		/**
		 * UPDATE_APKNAME and UPDATE_SAVENAME hold the same name for the remote and the local file,
		 * kept as separate constants so either can change alone.
		 */
		public static final String UPDATE_SERVER="http://www.player-service.example/attachment/";//升级主路径
		public static final String UPDATE_APKNAME="3dvplayer.apk";//网络文件名
		public static final String UPDATE_VERJSON="ver.js";//记录版本信息
		public static final String UPDATE_SAVENAME="3dvplayer.apk";//本地保存名		
	}

	class Definition {
		public static final String NORMAL = "normal";
		public static final String HIGH = "high";
		public static final String LOW = "low";
	}

	class Language {
		public static final String ZH = "zh";
		public static final String EN = "en";
		
	}

	/**
	 * The string values, not the field names, are what comparisons see, and they differ: DY holds
	 * "vedio" and YS holds "demo".
	 */
	class Kind {
		public static final String YS = "demo";
		public static final String DY = "vedio";
		public static final String PH = "trailers";
		public static final String DP = "short";
	}

	class NetOrLoc {
		public static final String NET = "net";
		public static final String LOC = "loc";
	}

	/**
	 * DB_NAME names the database; every TABLE_ constant names a table with a t_ prefix.
	 */
	class Database {
		// 数据库
		public static final String DB_NAME = "dvplayer";
		public static final String TABLE_VIDEO_LATEST = "t_movie_latest";
		public static final String TABLE_VIDEOS = "t_video_msg";
		// 播放路径信息
		public static final String TABLE_LOAD_NETSRT_NETPLAY = "t_load_netsrt_netplay";// 在线播放下载字幕
		public static final String TABLE_LOAD_SRT = "t_load_srt";// 下载的字幕路径
		public static final String TABLE_SCAN_SUB = "t_scan_sub";// 本地播放时扫描的字幕

		public static final String TABLE_LOAD_NETSRT = "t_load_netsrt";

		public static final String TABLE_IS_LOGINED = "t_is_logined";// 登陆
		public static final String TABLE_UID_PWD = "t_uid_pwd";// 用户名和密码
		public static final String TABLE_IS_SAVEPWD = "t_is_savepwd";// 勾选保存密码
		public static final String TABLE_IN_LOC_NET = "t_in_loc_net";// 用影屏标志
		public static final String TABLE_DOWNLOAD_HINT = "t_download_hint";// 布局提醒

		public static final String TABLE_FLOW_HINT = "t_flow_hint";// 流量提醒
		public static final String TABLE_HIS_HINT = "t_his_hint";// 历史指南信息
		public static final String TABLE_PLAY_HINT = "t_play_hint";// 播放优化指南
	}

	class FileMsg {
		// 文件相关信息
		public static final String SDCARD = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED) ? Environment
						.getExternalStorageDirectory().getAbsolutePath() : "";
		/**
		 * Unlike DIRECTORY_VIDEO, this path has no SDCARD prefix, so it is relative to whatever
		 * base a caller joins it to.
		 */
		public static final String DIRECTORY_SRT = "3dvplayer"
				+ File.separator + "srt";
		public static final String DIRECTORY_VIDEO = SDCARD + File.separator
				+ "3dvplayer" + File.separator + "video";
	}

	class SysPlayPri {
		/**
		 * TRUE is 1 and FALSE is -1, leaving 0 as neither.
		 */
		public static final int TRUE = 1;
		public static final int FALSE = -1;
	}

	// 支持文件类型
	class SupportFile {
		/**
		 * Extensions are lowercase and carry no leading dot.
		 */
		public static final String[] ENDS = { "3gp", "mp4", "avi", "mpge",
				"mpg", "3dv", "rmvb", "rm", "wmv", "mkv", "ts", "mov", "flv" };
	}

	class Text {
		/**
		 * NORMAL (24) lies midway between MIN (20) and MAX (28).
		 */
		public static final int MAX = 28;
		public static final int MIN = 20;
		public static final int NORMAL = 24;
	}
	
	// 用户信息
	class ServerMsg {
		//注册
		public static final String REGISTER_WRONG_NAME = "-1";// 用户名错误
		/**
		 * Register and login replies reuse codes: "-1" is a wrong name for both, but "-2" means no
		 * permission for register and a wrong password for login, so a reply must be read against
		 * the request it answers.
		 */
		public static final String REGISTER_NO_PERMITED = "-2";//暂无权限
		public static final String REGISTER_EXIST_NAME = "-3";//用户名重复
		public static final String LOGIN_MORE_TIME="-4";//登录超时
		/**
		 * LOGIN_NULL and REGISTER_NULL are the four-letter text "null", matched as a string rather
		 * than a Java null.
		 */
		public static final String LOGIN_NULL="null";
		public static final String REGISTER_NULL="null";
		public static final String REGISTER_TEN_MIN="-7";
		
		public static final String LOGIN_WRONG_NAME="-1";//用户名问题
		public static final String LOGIN_WRONG_PWD="-2";//密码错误
	}
}
