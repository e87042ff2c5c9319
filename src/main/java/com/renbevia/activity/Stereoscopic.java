/*
 * Shows the comment list for one item, named by the mid and mark passed in the intent, and lets
 * the user post a new comment to it. Rows come from a PageMerger whose URL getResponse sets on a
 * worker thread, and GvAdapter reads each row's fields from that same merger. Posting runs on a
 * second worker thread. Both threads report back only through handler messages, so list refreshes,
 * dialog dismissal and alerts all happen on the UI thread. A successful post calls getResponse
 * again, so the new comment shows once that reload's PD_DISMISS arrives.
 */
package com.renbevia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.player.R;
import com.renbevia.business.PageMerger;
import com.renbevia.idatas.IDatas;
import com.renbevia.tools.AlertBuilder;
import com.renbevia.tools.NetUtils;
import com.renbevia.tools.PlayRegulate;
import com.renbevia.tools.PrintUtils;
import com.renbevia.tools.SendMsg;
import com.renbevia.tools.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Stereoscopic extends Activity {
	private ListView lv_stere;
	private Handler handler;
	// 是否有下一页标志
	private boolean inext;
	private Boolean isSendSuccess;
	private ProgressDialog pd;
	private String mid = "";
	private String mark = "";
	/**
	 * uid and username hold "-1" when no user is logged in; the send thread then sends uid "0" and
	 * leaves username out.
	 */
	private String uid = "-1";
	private String username = "-1";
	/**
	 * Last row count reported by getCount; stays -1 until the adapter is first asked.
	 */
	private int count = -1;
	/**
	 * Set on the UI thread by the click, then overwritten by the send thread with the filtered
	 * text.
	 */
	private String msg = "";
	private GvAdapter adapter;
	private String url = IDatas.WebService.API_ROOT_PATH + "mod=commentlist";
	private EditText bottom_edit;
	private Button bottom_tx;
	// 供分页调用
	private PageMerger pageMerger;
	/**
	 * Stored brightness setting with a default of 0.8, applied in both onCreate and onResume.
	 */
	private Value<Float> setup_brightness = Value.newValue(
			"setup_brightness", 0.8f);
	private final int UPDATE = 0x9001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PlayRegulate.setBrightness(Stereoscopic.this, setup_brightness.get());
		PrintUtils.print("onCreate");
		// Android requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stereoscopic);
		// The extra must be a list holding mid at index 0 and mark at index 1; a shorter list
		// throws here.
		@SuppressWarnings("unchecked")
		ArrayList<String> datas = (ArrayList<String>) getIntent()
				.getSerializableExtra("object");
		mid = datas.get(0);
		uid = LoginAct.getUid();
		mark = datas.get(1);
		username = LoginAct.getUsername();
		if (null == pageMerger) {
			pageMerger = new PageMerger();
		}
		lv_stere = (ListView) findViewById(R.id.lv_stere);
		// Rows are display only: item listeners are cleared here, and clicking and focus are
		// turned off before the adapter is set.
		lv_stere.setOnItemClickListener(null);
		lv_stere.setOnItemLongClickListener(null);
		lv_stere.setOnItemSelectedListener(null);
		bottom_edit = (EditText) findViewById(R.id.bottom_edit);
		bottom_tx = (Button) findViewById(R.id.bottom_tx);
		// BACKSEND_OK is posted by the send thread one second after the post, carrying its result.
		// PD_DISMISS is posted by getResponse's loader thread once the list page is in.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case IDatas.Messages.BACKSEND_OK:
					// The result comes with the message: a reload of an earlier post resets the field.
					isSendSuccess = (Boolean) msg.obj;
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					try {
						// Success reloads the first page, which opens its own progress dialog;
						// failure only shows an alert.
						if (isSendSuccess) {
							getResponse();
							AlertBuilder.alert(Stereoscopic.this,
									R.string.sendSuccess);
						} else {
							AlertBuilder.alert(Stereoscopic.this,
									R.string.baksendFailure);
						}
					} catch (Exception e) {
					}
					break;
				case IDatas.Messages.PD_DISMISS:
					// notifyDataSetChanged makes the list call getCount again and re-read rows
					// from pageMerger; the edit box is cleared on every load, including the first
					// one from onCreate.
					adapter.notifyDataSetChanged();
					bottom_edit.setText("");
					if (pd != null) {
						pd.dismiss();
					}
					isSendSuccess = null;
					break;
				default:
					break;
				}
			}
		};

		// 设置底栏发表按钮监听事件
		bottom_tx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg = bottom_edit.getText().toString();
				PrintUtils.print("your edit:" + msg);
				if ("".equals(msg.trim())) {
					Toast.makeText(Stereoscopic.this, R.string.inputcofirst, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Repeated taps reuse a dialog that is still showing, but each tap starts its
					// own send thread.
					if (pd == null || !pd.isShowing()) {
						pd = ProgressDialog
								.show(
										Stereoscopic.this,
										getResources().getString(R.string.title),
										getResources().getString(
												R.string.baksending), true,
										true);
					}
					new Thread() {
						public void run() {
							msg = NetUtils.filter(msg);
							Map<String, String> parmas = new HashMap<String, String>();
							parmas.put("mid", mid);
							parmas.put("mark", mark);
							// uid "-1" or null is sent as "0".
							if (!"-1".equals(uid) && uid != null) {
								parmas.put("uid", uid);
							} else {
								parmas.put("uid", "0");
							}
							if (!"-1".equals(username) && username != null) {
								parmas.put("username", username);
							}
							// The device model goes with each post; rows show a "model" field as
							// their title.
							parmas.put("model", Build.MODEL);
							parmas.put("content", msg);
							Boolean sent = new SendMsg().dopost(
									IDatas.WebService.WEB_LITI_YINGPING,
									parmas);
							// The post's Boolean result travels in the message, and the handler
							// acts on it one second later.
							handler.sendMessageDelayed(handler.obtainMessage(IDatas.Messages.BACKSEND_OK, sent), 1000);
						}
					}.start();
				}
			}
		});

		adapter = new GvAdapter(Stereoscopic.this);
		lv_stere.setClickable(false);
		lv_stere.setFocusable(false);
		lv_stere.setFocusableInTouchMode(false);
		lv_stere.setAdapter(adapter);
		getResponse();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PlayRegulate.setBrightness(Stereoscopic.this, setup_brightness.get());
	}

	/**
	 * 加载第一页数据
	 */
	private void getResponse() {

		// Sets the list source to this item's comments and scrolls to the top. For example, mid
		// "12" and mark "a" append "&id=12&mark=a". The page loads on its own thread, and the
		// refresh itself runs on PD_DISMISS once it is in.
		pd = ProgressDialog.show(Stereoscopic.this, getResources().getString(
				R.string.title), getResources().getString(R.string.baksending),
				true, true);
		new Thread() {
			public void run() {
				pageMerger.SetURL(url + "&id=" + mid + "&mark=" + mark);
				handler.sendEmptyMessage(IDatas.Messages.PD_DISMISS);
			}
		}.start();
		// Runs at once, before the worker thread has loaded anything.
		lv_stere.setSelection(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 从栈内移除自身
		finish();
	}

	class GvAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public GvAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Caches the size in the count field each time the list asks.
			count = pageMerger.getItemCount();
			return count;
		}

		@Override
		public Object getItem(int position) {
			// The item object is the row's "model" string.
			return pageMerger.getItemData(position, "model");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflate and look up views only for a fresh row; recycled rows reuse the holder kept
			// in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gv_left_item, null);
				holder = new ViewHolder();
				holder.tv_model = (TextView) convertView
						.findViewById(R.id.tv_model);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_floor = (TextView) convertView
						.findViewById(R.id.tv_floor);
				holder.ev_modelcontent = (TextView) convertView
						.findViewById(R.id.ev_modelcontent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String tmp = pageMerger.getItemData(position, "username");
			String show = pageMerger.getItemData(position, "model");
			// A username that is not null, empty or "-1" is masked and appended: model "X" with
			// username "13812345678" shows "X / 138****5678".
			if (tmp != null && !"".equals(tmp) && !"-1".equals(tmp)) {
				tmp = filterMobileNum(tmp);
				show += " / " + tmp;
			}
			holder.tv_model.setText(show);
			holder.tv_date.setText(pageMerger.getItemData(position, "dateline"));
			// Floor label is the row's listid, a space, then the localized floor word.
			holder.tv_floor.setText(pageMerger.getItemData(position, "listid")
					+ " " + getResources().getString(R.string.floor));
			String temp = pageMerger.getItemData(position, "content");
			// Only the first matching form is replaced. "&nbsp;" is checked first so it is not
			// left half-replaced by the shorter forms.
			if (temp.contains("&nbsp;")) {
				temp = temp.replace("&nbsp;", " ");
			} else if (temp.contains("&nbsp")) {
				temp = temp.replace("&nbsp", " ");
			} else if (temp.contains("nbsp;")) {
				temp = temp.replace("nbsp;", " ");
			}
			// Trimmed content over 150 characters is cut: a 200-character comment shows its first
			// 150 followed by "...".
			if (temp != null && temp.trim().length() > 150) {
				temp = temp.trim().substring(0, 150) + "...";
			}
			// Four leading spaces indent the comment text.
			holder.ev_modelcontent.setText("    " + temp);
			return convertView;
		}

		class ViewHolder {
			TextView tv_model;
			TextView tv_date;
			TextView tv_floor;
			TextView ev_modelcontent;
		}
	}

	/**
	 * 电话号码格式时隐藏中间四位
	 */
	private static String filterMobileNum(String num) {
		// The patterns test the original num, but the masking applies to result, which has "+86"
		// removed. Accepted forms are 11 digits, "0" plus 11, "86" plus 11, "+86" plus 11, or
		// exactly 10 digits. The first three and last four characters are kept: "+8613812345678"
		// gives "138****5678", but "8613812345678" gives "861****5678" because only "+86" is
		// removed. A non-matching value comes back unchanged apart from the "+86" removal.
		String result = num;
		if (result.startsWith("+86")) {
			result = result.replace("+86", "");
		}
		Pattern p = Pattern.compile("^\\d{3}\\d{8}$");
		Matcher m = p.matcher(num);

		Pattern p1 = Pattern.compile("^0\\d{11}$");
		Matcher m1 = p1.matcher(num);

		Pattern p3 = Pattern.compile("^86\\d{11}$");
		Matcher m3 = p3.matcher(num);

		Pattern p4 = Pattern.compile("^\\+86\\d{11}$");
		Matcher m4 = p4.matcher(num);

		Pattern p5 = Pattern.compile("\\d{10}");
		Matcher m5 = p5.matcher(num);

		if (m.matches() || m1.matches() || m3.matches() || m4.matches()
				|| m5.matches()) {
			result = result.substring(0, 3) + "****"
					+ result.substring(result.length() - 4);
		}
		return result;
	}
}
