/*
 * Android screen for logging in, registering and entering as a guest, plus static helpers that
 * other screens use to read the login state and rebuild the server settings. A caller launches it
 * through one of the static login methods, which first set the shared static fields (next screen,
 * guest flag, payload). onCreate then wires the one click listener and a handler. Login and
 * register taps go to a background request whose numeric reply is turned into handler messages,
 * and the handler shows the matching dialogs on the UI thread. A successful login stores the uid,
 * username and optionally the password in the Value entries and refreshes the global server
 * settings, so later URLs carry the new uid.
 */
package com.renbevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.player.R;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.GetJson;
import com.renbevia.tools.MobileMng;
import com.renbevia.tools.NetUtils;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.Value;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginAct extends Activity {

	/**
	 * Only one of these two panels is visible at a time; the back key and the cancel and register
	 * taps switch between them.
	 */
	private RelativeLayout layout_login , layout_regist;
	
	private EditText et_username_login ,et_username_regist;
	private EditText et_password_login ,et_password_regist;
	
	private ImageButton btn_login;
	/**
	 * Starts true and is flipped by the save-password icon; it is read on the request thread after
	 * a successful login to decide whether the password is kept.
	 */
	private boolean isSavePwd = true;
	private ImageView iv_savepwd , iv_login_regist , iv_login_guest , iv_login_cancel, iv_regist_regist , iv_regist_cancel;
	
	private Listener listener;
	AlertDialog.Builder adb;
	
	private ProgressDialog pd;
	
	private Handler handler;
	
	/**
	 * These three statics are filled by login() before the screen starts and read later by init()
	 * and by the success dialog, so they outlive the activity instance.
	 */
	private  static Object object = null;
	private  static boolean isGuest = false;
	private static Class nextActivity;
	
	/**
	 * Login counts as active only when this entry holds exactly the string "true"; quit() sets it
	 * to "false" but leaves uid and username in place.
	 */
	private static Value<String> isLogin_SQL = Value.newValue("IsLogin", "");
	/**
	 * Unlike the other entries this one is an instance field, created again with each LoginAct.
	 */
	private Value<String> password_SQL = Value.newValue("password", "");
	private static Value<String> username_SQL = Value.newValue("username", "");
	private static Value<String> uid_SQL = Value.newValue("uid", "");
	
	public static boolean isLogin(){
		return "true".equals(isLogin_SQL.get());
	}
	
	/**
	 * Returns "" whenever the login flag is not "true", even if a uid is still stored, e.g. after
	 * quit() or after a guest entry that wrote uid "-1".
	 */
	public static String getUid(){
		String ret = "";
		if(isLogin()){
			ret = uid_SQL.get();
		}
		return ret;
	}
	
	public static String getUsername(){
		return username_SQL.get();
	}

	/**
	 * Blocks the calling thread for up to ten attempts with growing sleeps, so it should not run
	 * on the UI thread; the threaded variant below exists for that.
	 */
	public static void UpdateGlobalSettingsFromServer(Context context){
		final int maxretry = 10;
		int     retry_latency = 5*1000;
		int     retry_count = maxretry;
		while(retry_count > 0){
			try{
				MobileMng modelAndMac = new MobileMng(context);
				String mac = modelAndMac.getMac();
				String apkVerStr = context.getPackageManager().getPackageInfo("com.player", 0).versionCode+"";
				
				// The root URL ends in "&" so each endpoint can append "mod=..." directly; the uid
				// part is empty when no one is logged in.
				IDatas.WebService.API_ROOT_PATH = "http://api.vendor.example/p/"+
						"ver="+apkVerStr+
						"&mac="+Uri.encode(mac)+
						"&model="+Uri.encode(Build.MODEL)+
						"&uid="+Uri.encode(getUid())+"&";
				
				IDatas.WebService.WEB_BACK_MSG = IDatas.WebService.API_ROOT_PATH + "mod=feedback";
				IDatas.WebService.WEB_BACK_GRADE = IDatas.WebService.API_ROOT_PATH + "mod=mark";
				IDatas.WebService.WEB_LITI_YINGPING = IDatas.WebService.API_ROOT_PATH + "mod=comment";
				IDatas.WebService.WEB_DETAILS = IDatas.WebService.API_ROOT_PATH + "mod=movie&product=player&mid=";
				IDatas.WebService.WEB_SRT = IDatas.WebService.API_ROOT_PATH + "mod=subtitle&json=1";				
				
				GetJson getJson = new GetJson();
				// An attempt counts as done only if the first reply has a "server" field; then it
				// returns even if the second, version-signed request fails.
				if((getJson.getNetData(IDatas.WebService.API_ROOT_PATH)) && (getJson.getStr(0 , "server")!=null)){
					IDatas.WebService.VIDEO_PATH = getJson.getStr(0 , "server");
					//Download the Status json
					if(getJson.getNetData(IDatas.WebService.API_ROOT_PATH+"sign="+getJson.getStr(0 , "version"))){
						String maintain = getJson.getStr(0 , "maintain");
						String picPath = getJson.getStr(0 , "picPath");
						String thumbPath = getJson.getStr(0 , "thumbPath");
						String subtitlePath = getJson.getStr(0 , "subtitlePath");
						// Each field below overwrites its global only when present in the reply,
						// so missing fields keep their earlier values.
						String speedLimit = getJson.getStr(0 , "limitspeed");
						
						if(maintain != null)
							IDatas.WebService.MAINTAN_MESSAGE = maintain;
						if(picPath != null)
							IDatas.WebService.PIC_PATH = picPath;
						if(thumbPath != null)
							IDatas.WebService.THUMB_PATH = thumbPath;
						if(subtitlePath != null)
							IDatas.WebService.SUBTITLE_PATH = subtitlePath;
						if(speedLimit != null)
						{
							// A non-numeric limitspeed throws into the catch below, which counts
							// as a failed attempt even though VIDEO_PATH was already set.
							IDatas.WebService.SPEED_LIMIT = Integer.parseInt(speedLimit);
						}
					}
					return;
				}
				//no video server returned, retry after a delay
			}catch(Exception exp){
				exp.printStackTrace();
				// This message is not cleared by a later successful attempt unless that reply
				// carries a "maintain" field.
				IDatas.WebService.MAINTAN_MESSAGE = "Error requesting root config.";
			}
			retry_count--;
			// The delay grows by half before each sleep: 7500 ms after the first failure, then
			// 11250, then 16875, and so on; integer division drops fractions.
			retry_latency = (retry_latency*3/2);//set the duration lantency
			try {
				Thread.sleep(retry_latency);
			} catch (InterruptedException iexp) {
				//ignore
			}
		}
	}
	
	/**
	 * Runs the blocking retry loop on a fresh thread so callers such as the handler or quit()
	 * return at once.
	 */
	public static void UpdateGlobalSettingsFromServer_Threaded(final Context context){
		new Thread(){
			public void run() {
				UpdateGlobalSettingsFromServer(context);
			};
		}.start();
	}
	/**
	 * Plain entry: clearing the statics means a successful login just closes this screen without
	 * opening another.
	 */
	public static void login(final Activity activity){
		isGuest = false;
		nextActivity = null;
		object = null;
		Intent intent = new Intent();
		intent.setClass(activity, LoginAct.class);
		activity.startActivity(intent);
	}
	
	/**
	 * The payload o is passed on to the next screen only when is_guest is true, as the "object"
	 * extra.
	 */
	public static void login(Activity activity ,  Class c, boolean is_guest, Object o){
		object = o;
		isGuest = is_guest;
		nextActivity = c; // set the next jump Activiy
		
		Intent intent = new Intent();	
		intent.setClass(activity, LoginAct.class);
		activity.startActivity(intent);
	}
	 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (layout_login.getVisibility() != View.VISIBLE) {
				layout_login.setVisibility(View.VISIBLE);
				layout_regist.setVisibility(View.GONE);
			} else {
				finish();
				
			}
		}
		return false;
	}
	
	/**
	 * The title and fullscreen flags are set before setContentView, as the window requires.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                          
	              WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.login);
		init();
		
		
	}
	
	/**
	 * The guest button gets a listener only when the caller asked for guest mode; otherwise it is
	 * hidden. The login fields are then prefilled from the stored username and password.
	 */
	private void init(){

		//getting the displayed objects
		layout_login = (RelativeLayout)findViewById(R.id.layout_login);
		layout_regist = (RelativeLayout)findViewById(R.id.layout_regist);
		
		et_username_login = (EditText)findViewById(R.id.et_login_username);
		et_password_login = (EditText)findViewById(R.id.et_login_password);
		et_username_regist = (EditText)findViewById(R.id.et_regist_username);
		et_password_regist = (EditText)findViewById(R.id.et_regist_password);
		
		
		
		btn_login = (ImageButton)findViewById(R.id.btn_login);
		iv_savepwd = (ImageView)findViewById(R.id.iv_savepwd);
		iv_login_regist = (ImageView)findViewById(R.id.iv_login_regist);
		iv_login_guest = (ImageView)findViewById(R.id.iv_login_guest);
		iv_login_cancel = (ImageView)findViewById(R.id.iv_login_cancel);
		iv_regist_regist = (ImageView)findViewById(R.id.iv_regist_regist);
		iv_regist_cancel = (ImageView)findViewById(R.id.iv_regist_cancel);
		
		listener = new Listener();
		
		//setting up listener
		btn_login.setOnClickListener(listener);
		iv_login_regist.setOnClickListener(listener);
		if (isGuest) {
			iv_login_guest.setOnClickListener(listener);
		}else{
			iv_login_guest.setVisibility(View.GONE);
		}
		iv_login_cancel.setOnClickListener(listener);
		iv_regist_regist.setOnClickListener(listener);
		iv_regist_cancel.setOnClickListener(listener);
		iv_savepwd.setOnClickListener(listener);
		
		initHandler();
		adb = new AlertDialog.Builder(this);
		////from SQL the default setting up of login editText and password editText
		setLoginEdittextUsername(username_SQL.get());
		if(!"".equals(password_SQL.get()))  {//不为空，密码自动记住作为密码输入框默认值
			setLoginEdittextPassword(password_SQL.get());
		}
	}
	
	/**
	 * The handler is built on the UI thread, so messages sent from the request threads run their
	 * dialogs on the main thread.
	 */
	private void initHandler(){//handler define
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			    // A reply that comes after the screen was left shows no window on it (that throws);
			    // the wait dialog is still closed, and a login still refreshes the settings.
			    if (isFinishing() && msg.what != IDatas.Messages.LOGIN_DISMISS_PD && msg.what != IDatas.Messages.LOGIN_SUCCESS)
			        return;
				switch (msg.what) {
					case IDatas.Messages.REGISTER_WRONG_NAME:{
						AlertBuilder.alert(LoginAct.this, R.string.illegalityname);
						break;
					}
					case IDatas.Messages.REGISTER_NO_PERMITED:{
						AlertBuilder.alert(LoginAct.this, R.string.illegalityword);
						break;
					}
					case IDatas.Messages.REGISTER_EXIST_NAME:{
						AlertBuilder.alert(LoginAct.this, R.string.existname);
						break;
					}
					case IDatas.Messages.REGISTER_TEN_MIN:{
						AlertBuilder.alert(LoginAct.this, R.string.onetenmin);
						break;
					}
					case IDatas.Messages.REGISTER_NULL:{
						AlertBuilder.alert(LoginAct.this, R.string.nullwrong);
						break;
					}
					case IDatas.Messages.LOGIN_WRONG_NAME:{
						AlertBuilder.alert(LoginAct.this, R.string.notexistname);
						break;
					}
					case IDatas.Messages.LOGIN_WRONG_PWD:{
						AlertBuilder.alert(LoginAct.this, R.string.wrongpwd);
						break;
					}
					case IDatas.Messages.TIMEOUT:{
						AlertBuilder.alert(LoginAct.this, R.string.toutorwrong);
						break;
					}
					// The settings refresh runs even when the screen is finishing, so the root URL
					// picks up the newly stored uid.
					case IDatas.Messages.LOGIN_SUCCESS:{//login successfully
						if (!isFinishing())
							loginSuccessMessage(R.string.loginsuccesshint);

						UpdateGlobalSettingsFromServer_Threaded(LoginAct.this);
						break;
					}
					// The dialog button copies the register fields into the login panel and shows
					// it; registration alone does not log the user in.
					case IDatas.Messages.REGISTER_SUCCESS:{
						adb.setIcon(R.drawable.icon).setTitle(R.string.title)
						.setMessage(R.string.registersuccessnologin)
						.setPositiveButton(R.string.sure , new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								layout_login.setVisibility(View.VISIBLE);
								layout_regist.setVisibility(View.GONE);
								setLoginEdittextUsername(getRegistEdittextUsername());
								setLoginEdittextPassword(getRegistEdittextPassword());
							}
						}).create().show();
						break;
					}
					case IDatas.Messages.REGISTER_TOO_SHORT:{
						AlertBuilder.alert(LoginAct.this, R.string.tooshort);
						break;
					}
					// The progress dialog is indeterminate and cancelable by the user.
					case IDatas.Messages.LOGIN_SHOW_PD:{
						pd = ProgressDialog.show(LoginAct.this, getResources().getString(R.string.title), getResources().getString(R.string.loading) , true , true);
						break;
					}
					// Any exception here, such as pd being null because no show message was
					// handled, is swallowed.
					case IDatas.Messages.LOGIN_DISMISS_PD:{
						try {
							pd.dismiss();
						} catch (Exception e) {
							
						}
						break;
					}
					case IDatas.Messages.GUEST_LOGIN_SUCCESS:{//guest login successfully
						loginSuccessMessage(R.string.guestloginsuccess);
						break;
					}
				}
			}
		};
		
	}


	/**
	 * adb is shared with the register dialog, so icon, title, message and button are all set again
	 * each time. The button opens nextActivity if one was given, clears it and the guest flag,
	 * then closes this screen.
	 */
	private void loginSuccessMessage(int ResStr_ID){
		adb.setIcon(R.drawable.icon);
		adb.setTitle(R.string.title);
		adb.setMessage(ResStr_ID);
		adb.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(nextActivity != null){
					Intent intent = new Intent();
					
					if (isGuest) {
						// The cast requires the payload to implement Serializable.
						intent.putExtra("object", (Serializable)object);
					}
					intent.setClass(LoginAct.this, nextActivity);
					
					startActivity(intent);
					nextActivity = null;
				}
				isGuest = false;
				finish();
			}
		}).create();
		adb.show();
	}

	/**
	 * Only flips the login flag; the stored uid and username stay, and the refresh rebuilds the
	 * URL with an empty uid because getUid() now returns "".
	 */
	public static void quit(Context context){
		
		if("true".equals(isLogin_SQL.get())){
			isLogin_SQL.set("false");
			AlertBuilder.alert(context, context.getString(R.string.quitsuccess));
		}else{
			AlertBuilder.alert(context, context.getString(R.string.quitfailed));
		}
		
		UpdateGlobalSettingsFromServer_Threaded(context);
	}
	
	/**
	 * Finishes the screen passed in; context must be an Activity or the cast throws.
	 */
	public static void quit(Context context,boolean isQuit){
		((Activity) context).finish();
	}
	
	/**
	 * Guest entry stores uid "-1" and the device model as username but leaves the login flag
	 * untouched, so getUid() still returns "" unless someone was already logged in.
	 */
	private void doGuestLogin(){
		if(isGuest){
			uid_SQL.set("-1");
			username_SQL.set(new MobileMng(getApplicationContext()).getModel());
			
			handler.sendEmptyMessage(IDatas.Messages.GUEST_LOGIN_SUCCESS);
		}
	}
	
	/**
	 * Both fields are checked after trimming; only the case of the same user already logged in is
	 * refused locally, and any other name or state sends a login request.
	 */
	private void doLogin(){
		if(getLoginEdittextUsername().equals(""))
			AlertBuilder.alert(this, R.string.noname);
		else if(getLoginEdittextPassword().equals(""))
			AlertBuilder.alert(this, R.string.nopwd);
		else {
			boolean uenameeql = getLoginEdittextUsername().equals(username_SQL.get());
			boolean  islogined = "true".equals(isLogin_SQL.get());
			if(islogined && uenameeql)
				AlertBuilder.alert(this, R.string.loginedalready);
			else if(!islogined && uenameeql ){
				PrintUtils.print("---login thread");
				registOrLoginThread(getLoginEdittextUsername(), getLoginEdittextPassword() , true);
			}else{
				registOrLoginThread(getLoginEdittextUsername(), getLoginEdittextPassword() , true);
			}
		}
	}
	
	/**
	 * Register needs non-empty trimmed username and password before a request is sent.
	 */
	private void doRegist(){
			if (getRegistEdittextUsername().equals("")) {
				AlertBuilder.alert(this, R.string.noname);
			}else if (getRegistEdittextPassword().equals("")) {
				AlertBuilder.alert(this, R.string.nopwd);
			}else{
				registOrLoginThread(getRegistEdittextUsername() , getRegistEdittextPassword() , false);
		}
	}
	
	/**
	 * The outer thread polls every 500 ms until the inner thread stores the POST reply, then maps
	 * the reply string to a handler message. For login, "-1" means unknown name, "-2" wrong
	 * password, "" a timeout, and a positive number is the new uid, e.g. "42" stores uid 42. "0"
	 * or "-5" falls through to REGISTER_NULL because it is not a positive run of digits.
	 */
	private void registOrLoginThread(final String username , final String password,final boolean loginOrRegist){
		new Thread(){
			public void run() {
				final Map<String,String> parmas = new HashMap<String, String>();
				// Each request keeps its own reply, so two taps in a row do not read or clear each other's.
				final String[] reply = new String[1];
				parmas.put("username", username);
				parmas.put("password", password);
				
				new Thread(){
					public void run() {
						String url = null;
						if (loginOrRegist) {
							url = "https://www.vendor.example/api/member.php?mod=login";
						}else{
							url = "https://www.vendor.example/api/member.php?mod=register";
						}
						// The wait dialog is requested from the request thread through the
						// handler, just before the blocking POST.
						handler.sendEmptyMessage(IDatas.Messages.LOGIN_SHOW_PD);
						reply[0] = NetUtils.dopost(url, parmas);
					}
				}.start();
				
				while(reply[0] == null ){
					if (reply[0] != null) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				String result = reply[0];
				PrintUtils.print("result: "+result);
				// Dismiss is queued before the result message, so the wait dialog closes before
				// the result dialog opens.
				handler.sendEmptyMessage(IDatas.Messages.LOGIN_DISMISS_PD);
				if (loginOrRegist) {
					if (result.equals("-1")) {
						handler.sendEmptyMessage(IDatas.Messages.LOGIN_WRONG_NAME);
					}else if(result.equals("-2")){
						handler.sendEmptyMessage(IDatas.Messages.LOGIN_WRONG_PWD);
					}else if (result.equals("")) {
						handler.sendEmptyMessage(IDatas.Messages.TIMEOUT);
					}
					else if(result.matches("\\d+") && Integer.parseInt(result) > 0){
						PrintUtils.print("---login success");
						// All values are stored before LOGIN_SUCCESS is sent, so the settings
						// refresh it triggers already sees the new uid.
						isLogin_SQL.set("true");
						uid_SQL.set(result);
						username_SQL.set(username);
						if (isSavePwd)
							password_SQL.set(password);
						else
							password_SQL.set("");
						handler.sendEmptyMessage(IDatas.Messages.LOGIN_SUCCESS);
					}else{
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_NULL);
					}
				}else{
					// Register codes: "-1" bad name, "-2" forbidden, "-3" name taken, "-7" too
					// soon, "-8" too short, "" timeout, positive number success; anything else
					// gives REGISTER_NULL.
					if (result.equals("-1")) {
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_WRONG_NAME);
					}else if(result.equals("-2")){
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_NO_PERMITED);
					}else if (result.equals("-3")) {
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_EXIST_NAME);
					}else if(result.equals("-7")){
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_TEN_MIN);
					}else if(result.equals("-8")){
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_TOO_SHORT);
					}else if(result.equals("")){
						handler.sendEmptyMessage(IDatas.Messages.TIMEOUT);
					}
					else if(result.matches("\\d+") && Integer.parseInt(result) > 0){
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_SUCCESS);
					}else{
						handler.sendEmptyMessage(IDatas.Messages.REGISTER_NULL);
					}
				}
				result = null;
			}
		}.start();
	}
	
	/**
	 * An empty value leaves the field as it is instead of clearing it.
	 */
	private void setLoginEdittextUsername(String uname){
		if (!"".equals(uname)) {//如果用户名有值，用户名自动
			et_username_login.setText(uname);
		}
	}
	
	private void setLoginEdittextPassword(String pwd){
		if (!"".equals(pwd)) {
			et_password_login.setText(pwd);
		}
	}
	
	private String getLoginEdittextUsername(){
		return et_username_login != null ? et_username_login.getText().toString().trim() : "";
   }
	private String getLoginEdittextPassword(){
		return et_password_login != null ? et_password_login.getText().toString().trim() : "";
   }
	
	/**
	 * An empty value fills the field with the phone number from MobileMng; opening the register
	 * panel passes "" to both setters, so both fields start with that number.
	 */
	private void setRegistEdittextUsername(String uname){
			if(!"".equals(uname)){
				et_username_regist.setText(uname);
			}else{
				String num = new MobileMng(this).getPhoneNum();
				PrintUtils.print(et_username_regist == null);
				et_username_regist.setText(num);
			}
	}
	
	private void setRegistEdittextPassword(String pwd){
	
		if(!"".equals(pwd)){
			et_password_regist.setText(pwd);
		}else{
			String num = new MobileMng(this).getPhoneNum();
			et_password_regist.setText(num);
		}
	}
	
	/**
	 * Guards against a null Editable and trims, so callers compare against "" for empty input.
	 */
	private String getRegistEdittextUsername(){
			Editable ori =  et_username_regist.getText();
			return ori == null ? "" : ori.toString().trim();
	   }
	
	private String getRegistEdittextPassword(){
			Editable ori =  et_password_regist.getText();
			return ori == null ? "" : ori.toString().trim();
	   }
	
	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private class Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_login:{//login button
					
					doLogin();
					break;
				}
				// The icon shows the save mark only while saving is on; turning it off clears the
				// image.
				case R.id.iv_savepwd:{
					isSavePwd = !isSavePwd;
					if(isSavePwd){
						iv_savepwd.setImageResource(R.drawable.savepwd);
					}else{
						iv_savepwd.setImageDrawable(null);
					}
					break;
				}
				// Switching to the register panel prefills both register fields through the
				// empty-string branch of their setters.
				case R.id.iv_login_regist:{
					layout_login.setVisibility(View.GONE);
					layout_regist.setVisibility(View.VISIBLE);
					setRegistEdittextUsername("");
					setRegistEdittextPassword("");
					break;
				}
				case R.id.iv_login_guest:{
					
					doGuestLogin();
					break;
				}
				// Cancel closes this screen without changing any stored login state.
				case R.id.iv_login_cancel:{
					quit(LoginAct.this,true);
					break;
				}
				case R.id.iv_regist_regist:{
					doRegist();
					break;
				}
				case R.id.iv_regist_cancel:{
					layout_login.setVisibility(View.VISIBLE);
					layout_regist.setVisibility(View.GONE);
					break;
				}
			}
		}
		
	}

}
