/*
 * Screen for sending a feedback message with a category to a web service. The radio group sets the
 * static category code which (1 to 4, default 1); the send button checks the text, shows a
 * progress dialog and posts model, content and category on a background thread. That thread stores
 * the result in isSendSuccess and signals handler, which dismisses the dialog and shows a success
 * or failure alert on the main thread. Leaving the screen finishes it.
 */
package com.renbevia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.player.R;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.NetUtils;
import com.renbevia.tools.PlayRegulate;
import com.renbevia.tools.Value;

import java.util.HashMap;
import java.util.Map;

public class Feedback extends Activity {
	private Button btn_back_send_msg_sure;
	private Button btn_back_send_msg_cancel;
	private EditText et_backsendmsg;
	private ProgressDialog pd;
	private Boolean isSendSuccess = null;
	private RadioGroup rg_choseback;
	/**
	 * Static, so the last chosen category carries over to the next time this screen opens in the
	 * same process.
	 */
	static int which=1;
	private RadioButton rb_gs,rb_nr,rb_wt,rb_xs;
	private String msg = "";
	/**
	 * Shared setting under the key setup_brightness; onCreate and onResume both apply it to this
	 * window.
	 */
	private Value<Float> setup_brightness = Value.newValue("setup_brightness", 0.8f);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayRegulate.setBrightness(this, setup_brightness.get());	
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.backsendmsg);
		init();
		setListener();
	}

	private void init() {
		btn_back_send_msg_sure = (Button) findViewById(R.id.btn_back_send_msg_sure);
		btn_back_send_msg_cancel = (Button) findViewById(R.id.btn_back_send_msg_cancel);
		et_backsendmsg = (EditText) findViewById(R.id.et_backsendmsg);
		rg_choseback=(RadioGroup) findViewById(R.id.rg_choseback);
		rb_gs=(RadioButton) findViewById(R.id.rb_gs);
		rb_wt=(RadioButton) findViewById(R.id.rb_wt);
		rb_xs=(RadioButton) findViewById(R.id.rb_xs);
		rb_nr=(RadioButton) findViewById(R.id.rb_nr);
		//监听选中RadioButton
		rg_choseback.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(rb_gs.getId()==checkedId){
					which=1;
				}else if(rb_wt.getId()==checkedId){
					rb_gs.setChecked(false);
					which=2;
				}else if(rb_xs.getId()==checkedId){
					rb_gs.setChecked(false);
					which=3;
				}else if(rb_nr.getId()==checkedId){
					rb_gs.setChecked(false);
					which=4;
				}
			}
		});

	}

	private void setListener() {
		btn_back_send_msg_sure.setOnClickListener(new BtnListener());
		btn_back_send_msg_cancel.setOnClickListener(new BtnListener());

	}
	
	private class BtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back_send_msg_sure:
				msg = et_backsendmsg.getText().toString();
				
				// Whitespace-only text counts as empty, and no request is sent.
				if ("".equals(msg.trim())) {
					Toast.makeText(
							Feedback.this,
							R.string.baksendNoMsg,
							Toast.LENGTH_SHORT).show();
					return; // 消息内容为空返回
				}

				// Indeterminate and cancelable; cancelling hides the dialog but does not stop the
				// request thread.
				pd = ProgressDialog
						.show(Feedback.this,
								Feedback.this.getResources().getString(
										R.string.title),
								Feedback.this.getResources().getString(
										R.string.baksending), true, true);
				
				final String model = android.os.Build.MODEL;
				final Map<String, String> parmas = new HashMap<String, String>();
				parmas.put("model", model);
				parmas.put("content", msg);
		 new Thread() {

					@Override
					public void run() {
						parmas.put("category", "" + which);
						String string = NetUtils.dopost(
								IDatas.WebService.WEB_BACK_MSG, parmas);
						// Only a trimmed reply of exactly "1" counts as success; any other reply
						// leads to the failure alert.
						if ("1".equals(string.trim())) {
							isSendSuccess = true;
						} else {
							isSendSuccess = false;
						}
						// Posts to handler, which runs on the main thread because the Handler was
						// created while this Activity was constructed there.
						handler.sendEmptyMessage(0);

					}
				}.start(); 
				break;
			case R.id.btn_back_send_msg_cancel:
				Feedback.this.finish();
				break;
			default:
				break;
			}
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After onPause has finished and destroyed this screen, its dialog's window is gone
				// already, and dismissing it would throw.
				if (pd != null && !isDestroyed()) {
					pd.dismiss();
				}
				// Any exception from unboxing isSendSuccess or showing the alert is caught and
				// ignored, so no alert appears in that case.
				try {
					if (isSendSuccess) {
						et_backsendmsg.setText("");
						AlertBuilder.alert(Feedback.this,
								R.string.baksendSuccess);
					}else{
						AlertBuilder.alert(Feedback.this,
								R.string.baksendFailure);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	
	
	protected void onResume() {
		super.onResume();		
		PlayRegulate.setBrightness(this, setup_brightness.get());		
	};
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means switching away closes the screen and discards the typed text.
		finish();
	}

}
